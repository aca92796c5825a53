package com.syvonix.lib.applet.rest.model

import java.io.Serializable

/**
 * 小程序的隐私设置
 */
class PrivacySetting(val userMessageType: UserMessageType? = null) : Serializable {

    /**
     * 各权限的用途说明
     */
    class UserMessageType(
        val userMes: String? = null,
        val locationMes: String? = null,
        val camera: String? = null,
        val microphone: String? = null,
        val photoAlbum: String? = null,
        val addressBook: String? = null,
        val bluetooth: String? = null,
    ) : Serializable
}
