/*
 * Glide request listener that puts a loaded cover drawable into an SNCoverView by hand and starts
 * GIF animation, leaving failures to Glide's usual handling.
 */
package com.branoro.serviceno.adapter.helper

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.branoro.serviceno.widget.SNCoverView

/**
 * Shows the loaded cover image itself and starts it when it is a GIF.
 */
class CoverLoadListener(
        private val view: SNCoverView
) : RequestListener<Drawable> {
    override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
    ): Boolean {
        if (resource is GifDrawable) {
            resource.start()
        }
        view.setImageDrawable(resource)
        // Returning true tells Glide the resource was handled, so the target does not set it a
        // second time.
        return true
    }

    override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide carry on with its usual failure handling on the target.
        return false
    }
}
