package com.branoro.luckymoney.presenter

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

// No-op hook run when the sent statistics request is subscribed.
object SentDisposeConsumer : Consumer<Disposable> {
    /**
     * Does nothing with the disposable; it is neither kept nor disposed.
     */
    override fun accept(t: Disposable?) {

    }

}
