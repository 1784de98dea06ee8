package com.dalrato.newgenpsa.vo

/**
 * The phone's stored state, and the body of the register answer.
 */
data class PsaParameters(
    val code: Int,
    val message: String?,
    var phone: String,
    val hasBanner: String,
    val assemblyDisarm: String,
    val panic: String,
    val bluetoothDeviceConnected: String?,
    val lastButtonPresses: Long,
    val requiresTermsAcceptance: String?,
    val textEs: String?,
    val textEn: String?,
    val status: String? = null
)
