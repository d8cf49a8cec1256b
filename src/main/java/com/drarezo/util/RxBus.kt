/*
 * Event bus built on one serialized PublishSubject. post pushes any object to current subscribers,
 * and toObservable filters that stream by type. Sticky events are also kept, one per exact runtime
 * class, in a map locked on itself. Subscribers who arrive later can use toObservableSticky to
 * first receive the last stored event of that class.
 */
package com.drarezo.util

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap

class RxBus private constructor() : Serializable {

    private object Inner {

        val rxBus = RxBus()
    }

    companion object {

        @JvmStatic
        fun getDefault() = Inner.rxBus
    }

    private val mBus: Subject<Any>

    private val mStickyEventMap: MutableMap<Class<*>, Any> = ConcurrentHashMap()

    init {
        // toSerialized lets post be called from several threads without breaking the subject's
        // ordering rules.
        mBus = PublishSubject.create<Any>().toSerialized()
    }

    fun <T> getStickyEvent(eventType: Class<T>): T {
        synchronized(mStickyEventMap) {
            // Precondition: a sticky event of exactly this class is stored, otherwise the !!
            // throws.
            return eventType.cast(mStickyEventMap[eventType])!!
        }
    }

    fun hasObservers(): Boolean {
        return mBus.hasObservers()
    }

    fun post(event: Any) {
        mBus.onNext(event)
    }

    fun postSticky(event: Any) {
        synchronized(mStickyEventMap) {
            // Replaces any earlier sticky event of the same runtime class before current
            // subscribers receive it.
            mStickyEventMap[event.javaClass] = event as Any
        }
        post(event)
    }

    fun removeAllStickyEvents() {
        synchronized(mStickyEventMap) {
            mStickyEventMap.clear()
        }
    }

    fun <T> removeStickyEvent(eventType: Class<T>): T {
        synchronized(mStickyEventMap) {
            return eventType.cast(mStickyEventMap.remove(eventType))!!
        }
    }

    fun <T> toObservable(eventType: Class<T>): Observable<T> {
        return mBus.ofType(eventType)
    }

    fun <T> toObservableSticky(eventType: Class<T>): Observable<T> {
        synchronized(mStickyEventMap) {
            val observable = mBus.ofType(eventType)
            val event = mStickyEventMap[eventType]

            return if (event != null) {
                // The stored event is read when this method runs, not at subscription, and it is
                // emitted alongside the live stream.
                observable.mergeWith(Observable.just(eventType.cast(event)))
            } else {
                observable
            }
        }
    }
}
