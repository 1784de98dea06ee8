package com.dalrato.newgenpsa.vo

/**
 * Body returned by PsaWebService.getDeviceWhitelist; equality compares both code and devices.
 */
data class Whitelist (
        val code: Int, // Webservice response code
        val devices: List<WhitelistedDevice> // Whitelisted devices
        )
