/*
 * A mutable settings object that is passed to FinAppClient.init. It holds the word that replaces
 * 小程序 in UI text, whether to follow the system dark mode, and the sizes, colours, drawables and
 * button styles of the scope authorization dialog. Every field has a default, so a bare
 * FinAppConfig() gives the stock look. Callers change only the fields they need after
 * construction.
 */
package com.syvonix.lib.applet.client

import com.syvonix.lib.applet.R

/**
 * SDK 的配置
 */
class FinAppConfig {

    /**
     * 界面文字中代替“小程序”的叫法
     */
    var appletText = "小程序"

    /**
     * Replacing this object swaps every UI setting at once; FinAppClient.uiConfig reads it.
     */
    var uiConfig = UIConfig()

    class UIConfig {

        /**
         * 是否跟随系统的深色模式，关闭时总用浅色
         */
        var isAutoAdaptDarkMode = true

        // The tests compare the dialog title colour under night mode with appletNameDarkColor from
        // here.
        var authViewConfig = AuthViewConfig()

        /**
         * 权限授权弹窗的样式，字号单位为 sp
         */
        class AuthViewConfig {
            // Text sizes in sp, as the class comment states.
            var appletNameTextSize = 14f
            var authorizeTitleTextSize = 17f
            var authorizeDescriptionTextSize = 14f
            var agreementTitleTextSize = 17f
            var agreementDescriptionTextSize = 14f

            // 0xFF222222 does not fit in an Int, so Kotlin reads it as a Long. toInt() keeps its
            // low 32 bits, which gives the same ARGB colour as a negative Int. Each colour comes
            // as a Light and Dark pair.
            var appletNameLightColor = 0xFF222222.toInt()
            var appletNameDarkColor = 0xFFD6D6D6.toInt()
            var authorizeTitleLightColor = 0xFF222222.toInt()
            var authorizeTitleDarkColor = 0xFFD6D6D6.toInt()
            var authorizeDescriptionLightColor = 0xFF808080.toInt()
            var authorizeDescriptionDarkColor = 0xFF9A9A9A.toInt()
            var agreementTitleLightColor = 0xFF222222.toInt()
            var agreementTitleDarkColor = 0xFFD6D6D6.toInt()
            var agreementDescriptionLightColor = 0xFF555555.toInt()
            var agreementDescriptionDarkColor = 0xFFB0B0B0.toInt()

            // Drawable resource ids, again split into light and dark variants.
            var agreementLightImage = R.drawable.fin_applet_ic_auth_info_light
            var agreementDarkImage = R.drawable.fin_applet_ic_auth_info_dark
            var authorizeSelectedLightImage = R.drawable.fin_applet_ic_selected_light
            var authorizeSelectedDarkImage = R.drawable.fin_applet_ic_selected_dark

            // Arguments follow AuthButtonConfig's order: corner radius, then normal and pressed
            // background, border and text colours. In each default the border colours repeat the
            // background colours, and the reject light text uses the allow light background
            // colours.
            var rejectButtonLightConfig = AuthButtonConfig(
                4f, 0xFFF2F2F2.toInt(), 0xFFD9D9D9.toInt(), 0xFFF2F2F2.toInt(), 0xFFD9D9D9.toInt(),
                0xFF07A050.toInt(), 0xFF05803F.toInt()
            )
            var rejectButtonDarkConfig = AuthButtonConfig(
                4f, 0xFF3A3A3A.toInt(), 0xFF2A2A2A.toInt(), 0xFF3A3A3A.toInt(), 0xFF2A2A2A.toInt(),
                0xFF2FD27A.toInt(), 0xFF20A860.toInt()
            )
            var allowButtonLightConfig = AuthButtonConfig(
                4f, 0xFF07A050.toInt(), 0xFF05803F.toInt(), 0xFF07A050.toInt(), 0xFF05803F.toInt(),
                0xFFFFFFFF.toInt(), 0xFFDDDDDD.toInt()
            )
            var allowButtonDarkConfig = AuthButtonConfig(
                4f, 0xFF06914A.toInt(), 0xFF056E38.toInt(), 0xFF06914A.toInt(), 0xFF056E38.toInt(),
                0xFFF0F0F0.toInt(), 0xFFC8C8C8.toInt()
            )

            /**
             * 按钮的样式
             * @param cornerRadius 圆角，单位为 dp
             */
            class AuthButtonConfig(
                var cornerRadius: Float,
                var normalBackgroundColor: Int,
                var pressedBackgroundColor: Int,
                var normalBorderColor: Int,
                var pressedBorderColor: Int,
                var normalTextColor: Int,
                var pressedTextColor: Int,
            )
        }
    }
}
