package com.dalrato.newgenpsa.repo

/**
 * Result of a call made without LiveData.
 */
interface EventResponse<T> {
    fun onSuccess(item: T)
    fun onFailure(error: String)
}
