package com.syvonix.lib.applet.main

import android.content.Context

import com.syvonix.lib.applet.R
import com.syvonix.lib.applet.rest.model.PrivacySetting

import java.io.Serializable

/**
 * 打开一个小程序所需的信息
 * @param appType release（正式版）、trial（体验版）或 development（开发版）
 * @param privacySettingType 为 2 时授权弹窗提供用户授权说明
 */
class FinAppInfo(
    val appId: String? = null,
    val appTitle: String? = null,
    val appAvatar: String? = null,
    val appType: String? = null,
    val privacySettingType: Int = 0,
    val privacySetting: PrivacySetting? = null,
) : Serializable {

    /**
     * 体验版与开发版的标签，其他为 null
     */
    fun getAppTypeText(context: Context): String? = when (appType) {
        "trial" -> context.getString(R.string.fin_applet_app_type_trial)
        "development" -> context.getString(R.string.fin_applet_app_type_development)
        else -> null
    }
}
