/*
 * Configures the app-wide Glide instance. Default requests decode to RGB_565 with hardware bitmaps
 * disallowed and all variants cached on disk, the memory cache is capped at 30 MB, and
 * ChannelsSource supplies the disk cache. It also adds SVG support: an InputStream to SVG decoder
 * is appended to the registry, and ProgramGuideUtil is registered as the SVG to PictureDrawable
 * transcoder. Finally, the GlideUrl network loader is swapped for one backed by OkHttp.
 */
package com.albevo.wave_iptv

import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import app.epg.ProgramGuideUtil
import app.epg.SvgResourceDecoder
import java.io.InputStream
import app.cloudsync.ChannelsSource
import okhttp3.OkHttpClient

/**
 * The annotation lets Glide's annotation processor find this module and generate the code that
 * applies it.
 */
@GlideModule
@Suppress("unused")
class MyAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Réduction de l'usage mémoire et optimisation du cache
        val requestOptions = RequestOptions()
            .format(DecodeFormat.PREFER_RGB_565)
            .disallowHardwareConfig()
            .diskCacheStrategy(DiskCacheStrategy.ALL)

        // Réduction du cache mémoire et disque
        builder.setDefaultRequestOptions(requestOptions)
        builder.setLogLevel(Log.ERROR)
        // 30L * 1024 * 1024 gives 31,457,280 bytes, and the Long literal keeps the product in Long
        // arithmetic.
        builder.setMemoryCache(LruResourceCache(30L * 1024 * 1024)) // 30MB
        builder.setDiskCache(ChannelsSource(context, 8))
    }

    override fun registerComponents(
        context: Context, glide: Glide, registry: Registry
    ) {
        registry.register(
            SVG::class.java, PictureDrawable::class.java, ProgramGuideUtil
        )
        registry.append(
            InputStream::class.java,
            SVG::class.java,
            SvgResourceDecoder()
        )

        // Client OkHttp avec la validation SSL par défaut de la plateforme
        try {
            // Create OkHttpClient with the platform's default SSL configuration
            val clientBuilder = OkHttpClient.Builder()
            val okHttpClient = clientBuilder.build()
            // replace removes the existing GlideUrl to InputStream loaders, so every URL load goes
            // through this client. If building it fails, Glide keeps its default loader and the
            // failure is only logged.
            registry.replace(
                GlideUrl::class.java, InputStream::class.java,
                OkHttpUrlLoader.Factory(
                    okHttpClient
                )
            ) // Replace default GlideUrl loader with our custom one
        } catch (e: Exception) {
            Log.e("MyAppGlideModule", "Failed to create custom SSL context", e)
        }
    }

}
