/*
 * Rx error consumer that logs every throwable it receives through MLog.
 */
package com.drarezo.web

import com.drarezo.log.MLog

import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MLog.e(error)
    }
}
