package com.albevo.wave_iptv

import android.content.Context
import android.graphics.drawable.PictureDrawable
import android.util.Log
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.f_2
import com.bumptech.glide.l_2
import e5.r_2
import app.epg.ProgramGuideUtil
import app.epg.SvgResourceDecoder
import i5.h_2
import java.io.InputStream
import app.tagged.TaggedHolder
import m5.g_2
import q9.c0_2
import app.cloudsync.ChannelsSource
import s5.r1_2
import v4.b_2
import wc.v_2
import wc.w_2
import x4.j
import z4.c_2

@GlideModule
@Suppress("unused")
class MyAppGlideModule : c0_2() {
    override fun a(context: Context, builder: f_2) {
        // Réduction de l'usage mémoire et optimisation du cache
        val requestOptions = g_2()
            .s(r_2.f, b_2.PREFER_RGB_565)
            .s(h_2.a, b_2.PREFER_RGB_565)
            .s(r_2.i, false)
            .d(j.b)

        // Réduction du cache mémoire et disque
        builder.m =
            TaggedHolder(requestOptions, 6)
        builder.l =
            6
        // 30L × 1024 × 1024 = 31,457,280 bytes. The Long literal keeps the whole product in Long.
        builder.f = c_2(30L * 1024 * 1024) // 30MB
        builder.i = ChannelsSource(context, 8)
    }

    override fun t(
        context: Context, glide: com.bumptech.glide.c_2, registry: l_2
    ) {
        registry.i(
            r1_2::class.java, PictureDrawable::class.java, ProgramGuideUtil()
        )
        registry.d(
            "legacy_append",
            InputStream::class.java,
            r1_2::class.java,
            SvgResourceDecoder()
        )

        // Client OkHttp avec la validation SSL par défaut de la plateforme
        try {
            // Create OkHttpClient with the platform's default SSL configuration
            val clientBuilder = v_2()
            // Any exception while building the client only skips this registration. It is logged,
            // and the rest of the setup stays in place.
            val okHttpClient = w_2(clientBuilder)
            registry.j(
                t4.b_2(
                    okHttpClient
                )
            ) // Replace default GlideUrl loader with our custom one
        } catch (e: Exception) {
            Log.e("MyAppGlideModule", "Failed to create custom SSL context", e)
        }
    }

}
