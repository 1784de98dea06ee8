/*
 * Failure case of ApiResponse, carrying only a readable error message.
 */
package com.dalrato.newgenpsa.ws

data class ApiErrorResponse<T>(val errorMessage: String) : ApiResponse<T>()
