/*
 * Outcome of an operation: succeeded, failed, or still loading.
 */
package com.dalrato.newgenpsa.vo

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
