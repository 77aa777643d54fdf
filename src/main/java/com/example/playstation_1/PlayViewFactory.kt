/*
 * Builds Flutter platform views for ads: each create call reads codeId and revealCodeId from the
 * creation arguments and returns an AdPlatformView on the application's current activity, sharing
 * one MethodChannel.
 */
package com.example.playstation_1

import android.app.Activity
import android.content.Context
import platformview.AdPlatformView
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class PlayViewFactory(
    private val methodChannel: MethodChannel
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val creationParams = args as Map<String?, Any?>?
        val isShowMod = creationParams?.get("isShowMod") as Boolean?
        val codeId = creationParams?.get("codeId") as String?
        val revealCodeId = creationParams?.get("revealCodeId") as String?
        System.out.print("code: $codeId  show: $isShowMod")
        // Absent ids become empty strings; isShowMod is only logged. A null currentActivity makes
        // the cast throw.
        return AdPlatformView(
            PSApplication.application.currentActivity as Activity,
            methodChannel,
            codeId ?: "",
            revealCodeId ?: "",
        )
    }
}
