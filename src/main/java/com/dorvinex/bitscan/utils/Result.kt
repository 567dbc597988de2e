package com.dorvinex.bitscan.utils

/**
 * The outcome of a request: its data, or an error message to show, with the exception behind it
 * when there is one.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val message: String, val exception: Exception? = null) : Result<Nothing>()
}
