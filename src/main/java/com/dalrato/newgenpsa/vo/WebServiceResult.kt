package com.dalrato.newgenpsa.vo

/**
 * Body of the web service answers: code, arm state, banner, panic state and the room to open.
 */
data class WebServiceResult(
    var code: Int? = null,
    var arm: String? = null,
    var ban: String? = null,
    var panic: String? = null,
    var room: String? = null
)
