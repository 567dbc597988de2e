/*
 * Holds one subscription purchase, with a changeable new flag and expiry time.
 */
package com.dorvinex.bitscan.billing

data class SubPurchase(
    val packageName: String,
    val productId: String,
    var new: Boolean,
    var expiryTimeMillis: Long,
    val purchaseToken: String
)
