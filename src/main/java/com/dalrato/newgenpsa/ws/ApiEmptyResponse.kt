package com.dalrato.newgenpsa.ws

/**
 * Response without a body (HTTP 204 or null body).
 */
class ApiEmptyResponse<T> : ApiResponse<T>()
