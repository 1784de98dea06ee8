/*
 * Turns a Retrofit Response or a thrown error into one of three ApiResponse cases: empty, success
 * with the body and link header, or error with a message.
 */
package com.dalrato.newgenpsa.ws

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Common class used by API responses.
 * @param <T> the type of the response object
 */
sealed class ApiResponse<T> {
    companion object {
        val TAG: String = ApiResponse::class.java.simpleName

        fun <T> create(error: Throwable): ApiErrorResponse<T> {
            return ApiErrorResponse(error.message ?: "unknown error")
        }

        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // Empty response
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    ApiSuccessResponse(
                        body = body,

                        linkHeader = response.headers()["link"]
                    )
                }
            } else {
                val msg = response.errorBody()?.string()
                // Error text falls back from the raw error body to the HTTP reason phrase, then to
                // "unknown error"; for example, a 500 with an empty error body yields its reason
                // phrase.
                val errorMsg : String? = if (msg.isNullOrEmpty()) {
                    response.message()
                } else {
                    msg
                }
                val errorMessage : String = errorMsg ?: "unknown error"
                ApiErrorResponse(errorMessage)
            }
        }
    }
}
