/*
 * Pairs a scope key with its Status and maps each known key to name and description string
 * resources through SCOPES. getCombineLocationScopeStatus merges the foreground and background
 * location scopes into one status. A decided background scope takes over from the foreground one.
 */
package com.syvonix.lib.applet.modules.applet_scope.bean

import android.content.Context

import com.syvonix.lib.applet.R

/**
 * 小程序的一项权限及其授权状态
 */
class AppletScopeBean(val scope: String, var status: Status) {

    /**
     * AppletScopeManager persists the constant names and reads them back with valueOf, so renaming
     * a constant makes valueOf throw on values stored earlier.
     */
    enum class Status {
        UNSET, ALLOW, ALLOW_WHEN_USING, DISALLOW;

        /**
         * 只有 ALLOW 算作允许，仅在使用时允许的不算
         */
        val isAllow: Boolean
            get() = this == ALLOW
    }

    /**
     * This delegates to Status, so a scope granted only while in use reports false.
     */
    val isAllow: Boolean
        get() = status.isAllow

    val isLocationBackgroundScope: Boolean
        get() = scope == SCOPE_USER_LOCATION_BACKGROUND

    /**
     * getValue throws NoSuchElementException for a scope that is not in SCOPES.
     */
    fun getScopeName(context: Context): String = context.getString(SCOPES.getValue(scope).first)

    fun getDesc(context: Context): String = context.getString(SCOPES.getValue(scope).second)

    companion object {
        private const val SCOPE_USER_LOCATION = "scope.userLocation"
        private const val SCOPE_USER_LOCATION_BACKGROUND = "scope.userLocationBackground"

        /**
         * 已知的权限，及其名称与说明
         */
        val SCOPES = linkedMapOf(
            "scope.bluetooth" to (R.string.fin_applet_scope_bluetooth to R.string.fin_applet_scope_bluetooth_desc),
            "scope.getPhoneNumber" to (R.string.fin_applet_scope_phone_number to R.string.fin_applet_scope_phone_number_desc),
            "scope.userInfo" to (R.string.fin_applet_scope_user_info to R.string.fin_applet_scope_user_info_desc),
            SCOPE_USER_LOCATION to (R.string.fin_applet_scope_location to R.string.fin_applet_scope_location_desc),
            SCOPE_USER_LOCATION_BACKGROUND to (R.string.fin_applet_scope_location_background to R.string.fin_applet_scope_location_background_desc),
            "scope.camera" to (R.string.fin_applet_scope_camera to R.string.fin_applet_scope_camera_desc),
            "scope.record" to (R.string.fin_applet_scope_record to R.string.fin_applet_scope_record_desc),
            "scope.writePhotosAlbum" to (R.string.fin_applet_scope_photos_album to R.string.fin_applet_scope_photos_album_desc),
            "scope.addPhoneContact" to (R.string.fin_applet_scope_phone_contact to R.string.fin_applet_scope_phone_contact_desc),
        )

        /**
         * 后台定位已有决定时取其状态，否则取定位的状态
         */
        fun getCombineLocationScopeStatus(list: List<AppletScopeBean>): Status {
            // Background UNSET with location ALLOW yields ALLOW; background ALLOW_WHEN_USING
            // yields ALLOW_WHEN_USING whatever location holds.
            val background = list.firstOrNull { it.isLocationBackgroundScope }?.status ?: Status.UNSET
            if (background != Status.UNSET) {
                return background
            }
            // With neither scope decided, or with location absent from the list, the result is
            // UNSET.
            return list.firstOrNull { it.scope == SCOPE_USER_LOCATION }?.status ?: Status.UNSET
        }
    }
}
