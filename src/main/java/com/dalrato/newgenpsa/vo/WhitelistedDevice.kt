/*
 * Value type for one whitelist entry: id, name and signature.
 */
package com.dalrato.newgenpsa.vo

data class WhitelistedDevice(val id: Int, val name: String, val signature: String)
