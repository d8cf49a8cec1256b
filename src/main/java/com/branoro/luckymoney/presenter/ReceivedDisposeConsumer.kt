package com.branoro.luckymoney.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

// No-op hook run when the received statistics request is subscribed.
object ReceivedDisposeConsumer : Consumer<Disposable> {
    /**
     * Ignores the disposable it gets; it is neither stored nor disposed.
     */
    override fun accept(t: Disposable?) {

    }
}
