/*
 * Fetches an image from a URL on a new background thread per call, decodes it into a
 * BitmapDrawable and posts it to the main thread for the callback. loadImage wraps this to fill an
 * ImageView. Nothing is cached between calls.
 */
package com.syvonix.lib.applet.modules.imageloader

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.syvonix.lib.applet.utils.e0

import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

/**
 * 在后台线程读取图片（http、https、file），在主线程交给回调；读不到时不回调
 */
class ImageLoader private constructor(private val context: Context) {

    fun load(url: String?, callback: DrawableCallback) {
        // A null or empty URL returns without any callback, so the view keeps whatever it showed.
        if (url.isNullOrEmpty()) {
            return
        }
        thread {
            val bitmap = try {
                // use closes the stream. decodeStream returns null for data it cannot decode,
                // which ends the thread without a callback, as an IOException does.
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            } ?: return@thread
            e0.a().post { callback.onLoadSuccess(BitmapDrawable(context.resources, bitmap)) }
        }
    }

    companion object {
        /**
         * Each call builds a new loader on the application context rather than the caller's.
         */
        fun get(context: Context) = ImageLoader(context.applicationContext)
    }
}

abstract class DrawableCallback(val context: Context) {
    abstract fun onLoadSuccess(r: Drawable)
}

/**
 * 把 url 的图片设到 imageView 上
 */
fun loadImage(context: Context, imageView: ImageView, url: String?) {
    ImageLoader.get(context).load(url, object : DrawableCallback(context) {
        override fun onLoadSuccess(r: Drawable) {
            imageView.setImageDrawable(r)
        }
    })
}
