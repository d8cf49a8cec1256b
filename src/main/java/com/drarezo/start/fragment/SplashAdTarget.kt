/*
 * Glide target that runs when the splash ad image loads or is cleared. It sets the image as the
 * window background and wires up m, s and n on the owning SplashFragment. It reads and writes the
 * fragment's binding and duration and calls its goTo to leave the splash screen. Both Glide
 * callbacks call refreshAdUI inside runCatching, so any exception raised there is discarded.
 */
package com.drarezo.start.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.Window
import app.chat.common.WebLinkOpener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.branoro.bean.SplashAdBean
import com.branoro.connect.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class SplashAdTarget(private val splashFragment: SplashFragment) :
    CustomTarget<Drawable>() {
    @SuppressLint("StringFormatInvalid")
    private fun refreshAdUI(resource: Drawable?) {
        // Returns early when the host activity is already finishing, so a late image load changes
        // nothing.
        if (splashFragment.requireActivity().isFinishing) {
            return
        }
        val window: Window = splashFragment.requireActivity().window
        val decorView: View = window.decorView
        // Receives null from onLoadCleared, which removes the decor background.
        decorView.background = resource
        val canSkip: Boolean = SplashAdBean.canSkip()
        if (splashFragment.binding?.m != null) {
            splashFragment.binding?.m!!.visibility = View.VISIBLE
        }
        // m is made visible in every case, but the click listener that calls goTo is set only when
        // the ad can be skipped.
        if (canSkip) {
            if (splashFragment.binding?.m != null) {
                splashFragment.binding?.m!!.setOnClickListener {
                    splashFragment.goTo()
                }
            }
        }
        // The click listener on s is attached only when the ad has a non-empty link.
        if (!TextUtils.isEmpty(SplashAdBean.link())) {
            if (splashFragment.binding?.s != null) {
                splashFragment.binding?.s!!.setOnClickListener {
                    // Everything in the listener is caught and printed, so if opening the link
                    // fails, the activity is not finished.
                    try {
                        if (splashFragment.binding?.n != null) {
                            splashFragment.binding?.n!!.visibility = View.GONE
                        }
                        val adUrl: String = SplashAdBean.link()
                        WebLinkOpener.openUrlWithAdFlag(adUrl, splashFragment.requireActivity(), SplashAdBean.title(), 2021)
                        splashFragment.duration = -1
                        splashFragment.requireActivity().finish()
                    }catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
        // Using duration + 1 ticks shows both the starting value and zero. For example, a duration
        // of 3 emits 0..3, which map to 3, 2, 1, 0. A duration of 0 or less gives zero ticks, so
        // the stream ends at once.
        val downTime = (if (splashFragment.duration > 0) splashFragment.duration + 1 else 0).toLong()
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(downTime)
            // seconds left until the ad ends
            .map { splashFragment.duration - it }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate {
                    // Runs when the countdown completes or errors, which moves the user on without
                    // a tap.
                    if (splashFragment.duration >= 0) splashFragment.goTo()
            }
            .compose(splashFragment.bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { it.printStackTrace() }
            .subscribe(Consumer { aLong ->
                if (splashFragment.binding?.n == null || splashFragment.duration < 0) return@Consumer
                // When skipping is allowed, n shows the seconds left inside the skip format;
                // otherwise it shows the bare number.
                if (canSkip) {
                    splashFragment.binding?.n!!.text =
                        splashFragment.getString(R.string.mc_skip_tips_format, aLong)
                } else {
                    splashFragment.binding?.n!!.text = aLong.toString()
                }
                splashFragment.binding?.n!!.visibility = View.VISIBLE
            })
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        // requireActivity throws IllegalStateException once the fragment is detached, and
        // runCatching drops that exception here.
        runCatching {
            refreshAdUI(null)
        }
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        runCatching {
            splashFragment.goTo()
        }
    }

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        runCatching {
            refreshAdUI(resource)
        }
    }
}
