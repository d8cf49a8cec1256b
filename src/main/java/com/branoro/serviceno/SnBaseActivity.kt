/*
 * Base activity for service-number screens that meets the SnContext contract by passing every call
 * on to the application context.
 */
package com.branoro.serviceno

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.request.RequestListener
import com.drarezo.base.BaseActivity
import com.drarezo.base.BaseApplication

abstract class SnBaseActivity: BaseActivity<BaseApplication>(), SnContext {
    /**
     * The cast happens on each call, so an application that does not implement SnContext fails
     * with ClassCastException on the first use, not at startup.
     */
    override fun getAccessToken(): String = (appContext as SnContext).accessToken
    override fun getBaseAppKey(): String  = (appContext as SnContext).baseAppKey
    override fun getLastUid(): String  = (appContext as SnContext).lastUid

    /**
     * The return type is inferred from the application's own getServiceRecMode.
     */
    override fun getServiceRecMode(sid: String, clientFlag: Int)
        = (appContext as SnContext).getServiceRecMode(sid, clientFlag)
    override fun getSnHost(): String  = (appContext as SnContext).snHost
    override fun getSnImgTextDetailUrl(): String  = (appContext as SnContext).snImgTextDetailUrl
    /**
     * Forwards the nullable view, uid and listener unchanged, so the application decides how to
     * handle nulls.
     */
    override fun loadProfilePicture(imageView: ImageView?, uid: String?, listener: RequestListener<Drawable>?) {
        (appContext as SnContext).loadProfilePicture(imageView, uid, listener)
    }
    override fun reportException(e: Throwable?) {
        (appContext as SnContext).reportException(e)
    }
}
