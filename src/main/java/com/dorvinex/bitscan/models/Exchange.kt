/*
 * Plain record of one exchange with its id, name and two flags.
 */
package com.dorvinex.bitscan.models

data class Exchange(
    val id: Int,
    val name: String,
    val unknown: Boolean,
    val socket: Boolean
)
