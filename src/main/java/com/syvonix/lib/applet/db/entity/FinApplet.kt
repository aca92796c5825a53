package com.syvonix.lib.applet.db.entity

/**
 * 用过的小程序
 * @param id 小程序的 appId
 */
class FinApplet(val id: String, val name: String, val icon: String)
