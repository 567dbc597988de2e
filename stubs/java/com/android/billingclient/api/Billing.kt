/*
 * Stand-in for Google Play Billing, a billing service that these machines lack. It connects and
 * answers unpaid: it owns no purchase, knows no product and a launched flow ends cancelled, unless a
 * test's own call sets them on [PlayBilling]. Acknowledging answers OK.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import org.json.JSONObject

/**
 * The stand-in's side of the store: what it owns, knows and answers. Only tests set it.
 */
object PlayBilling {
    /** The answer to startConnection. */
    var connectResponse = BillingClient.BillingResponseCode.OK

    /** How a launched billing flow ends: OK buys the product, anything else is that error. */
    var flowResponse = BillingClient.BillingResponseCode.USER_CANCELED

    /** The token of the purchase that the next flow makes; a new random one when null. */
    var nextPurchaseToken: String? = null

    /** Product details as Play sends them (JSON with productId and price), by product id. */
    val products = mutableMapOf<String, String>()

    /** The purchases that this account owns. */
    val purchases = mutableListOf<Purchase>()

    fun reset() {
        connectResponse = BillingClient.BillingResponseCode.OK
        flowResponse = BillingClient.BillingResponseCode.USER_CANCELED
        nextPurchaseToken = null
        products.clear()
        purchases.clear()
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String = json.getString("productId")
    val price: String = json.optString("price")
}

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val purchaseToken: String = json.getString("purchaseToken")
    val skus: List<String> = listOf(json.getString("productId"))
    val purchaseState: Int = json.optInt("purchaseState", PurchaseState.PURCHASED)
    var isAcknowledged: Boolean = json.optBoolean("acknowledged")
        internal set

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetailsParams private constructor(val skusList: List<String>, val skuType: String) {
    class Builder {
        private var skus = emptyList<String>()
        private var type = BillingClient.SkuType.SUBS
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var purchaseToken: String? = null
        fun setPurchaseToken(token: String) = apply { purchaseToken = token }
        fun build() = AcknowledgePurchaseParams(purchaseToken!!)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

class BillingClient private constructor(
    private val context: Context,
    private val listener: PurchasesUpdatedListener
) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(context, listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(PlayBilling.connectResponse))
    }

    /**
     * Buys the product when the flow is to end OK: the new purchase is owned at once and, as from
     * Play, reported to the listener on the main thread.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        if (sku !in PlayBilling.products) {
            return BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Unknown product $sku")
        }
        val response = PlayBilling.flowResponse
        val bought = if (response == BillingResponseCode.OK) {
            val json = JSONObject()
                .put("packageName", context.packageName)
                .put("productId", sku)
                .put("purchaseToken", PlayBilling.nextPurchaseToken ?: UUID.randomUUID().toString())
                .put("purchaseTime", System.currentTimeMillis())
                .put("acknowledged", false)
            mutableListOf(Purchase(json.toString(), "")).also { PlayBilling.purchases += it }
        } else {
            null
        }
        Handler(Looper.getMainLooper()).post {
            listener.onPurchasesUpdated(BillingResult(response), bought)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        PlayBilling.purchases.filter { it.purchaseToken == params.purchaseToken }
            .forEach { it.isAcknowledged = true }
        listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}

/** Every purchase that the account owns: this stand-in's store sells subscriptions only. */
suspend fun BillingClient.queryPurchasesAsync(skuType: String) =
    PurchasesResult(BillingResult(BillingClient.BillingResponseCode.OK), PlayBilling.purchases.toList())

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams) = SkuDetailsResult(
    BillingResult(BillingClient.BillingResponseCode.OK),
    params.skusList.mapNotNull { PlayBilling.products[it] }.map { SkuDetails(it) }
)
