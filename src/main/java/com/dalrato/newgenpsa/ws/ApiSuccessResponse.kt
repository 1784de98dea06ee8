package com.dalrato.newgenpsa.ws

/**
 * Successful response with a body; linkHeader is the raw "link" header, if any.
 */
data class ApiSuccessResponse<T>(val body: T, val linkHeader: String?) : ApiResponse<T>()
