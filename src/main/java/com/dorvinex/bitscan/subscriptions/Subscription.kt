/*
 * Subscription state sent as JSON to the web service and saved in preferences; expiryTime and
 * purchaseToken use snake_case keys.
 */
package com.dorvinex.bitscan.subscriptions

import com.google.gson.annotations.SerializedName
import com.dorvinex.bitscan.models.Filter
import java.util.Date

data class Subscription(
        var id: Int? = null,
        var enabled: Boolean = false,
        @SerializedName("expiry_time")
        var expiryTime: Date? = null,
        var filter: Filter? = null,
        var token: String? = null,
        @SerializedName("purchase_token")
        var purchaseToken: String? = null
)
