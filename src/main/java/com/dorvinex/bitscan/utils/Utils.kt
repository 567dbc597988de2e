package com.dorvinex.bitscan.utils

import android.util.Log
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.dorvinex.bitscan.App
import java.math.RoundingMode
import retrofit2.Response

private const val LOG_TAG = "bitscan"

fun log(message: String) {
    Log.d(LOG_TAG, message)
}

/**
 * Uses the application context, so classes that are no Context can call it too. Call it on the
 * main thread.
 */
fun toast(message: String) {
    Toast.makeText(App.context, message, Toast.LENGTH_LONG).show()
}

/**
 * The server's error text when it sent one, else the status line, e.g. "404 Not Found".
 */
fun <T> getResponseErrorResult(response: Response<T>): Result<T> {
    val body = response.errorBody()?.string()
    return Result.Error(if (body.isNullOrBlank()) "${response.code()} ${response.message()}" else body)
}

/**
 * Hands the first non-null value to the observer, then stops observing. A null value, such as a
 * cleared result, is passed over.
 */
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<T>) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            if (value != null) {
                removeObserver(this)
                observer.onChanged(value)
            }
        }
    })
}

/**
 * Without a precision the shortest exact form, e.g. 0.1 or 100; with one, rounded half up to that
 * many decimals. Never in scientific notation.
 */
fun Double.toPlainString(precision: Int? = null): String {
    val decimal = toBigDecimal()
    return if (precision == null) {
        decimal.stripTrailingZeros().toPlainString()
    } else {
        decimal.setScale(precision, RoundingMode.HALF_UP).toPlainString()
    }
}

/**
 * The buy and sell price, in this order, both at the given precision.
 */
fun formatPrices(buy: Double, sell: Double, precision: Int): List<String> =
    listOf(buy.toPlainString(precision), sell.toPlainString(precision))
