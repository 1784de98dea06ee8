package com.dalrato.newgenpsa.vo

/**
 * The "parameters" of a push message.
 */
data class RemoteNotification(
    val title: String?,
    val message: String?,
    val action: Int,
    val url: String?
)
