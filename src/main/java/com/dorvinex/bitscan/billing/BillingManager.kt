/*
 * Tracks Google Play subscription state for two products and runs their purchase flow. It builds a
 * BillingClient from the last started AppCompatActivity, connects it, lists the subscriptions the
 * user owns and confirms each one with the app's server. It then publishes either the confirmed
 * purchase or null through LiveEvent-backed LiveData. Activity start callbacks trigger that check
 * until both products are resolved. Buying runs querySkuDetails, launchBillingFlow,
 * onPurchasesUpdated, acknowledgePurchase and then queryPurchase, with billingIsInProgress raised
 * when a flow begins and lowered on its failure paths or after a new purchase's server check.
 */
package com.dorvinex.bitscan.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.google.gson.Gson
import com.hadilq.liveevent.LiveEvent
import com.dorvinex.bitscan.App
import com.dorvinex.bitscan.Webservice
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.getResponseErrorResult
import com.dorvinex.bitscan.utils.log
import com.dorvinex.bitscan.utils.toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** BillingManager — Wraps the BillingClient */
class BillingManager @Inject constructor(
    private val gson: Gson,
    private val webservice: Webservice,
) : PurchasesUpdatedListener, Application.ActivityLifecycleCallbacks {

    /**
     * These values are compared with the productId parsed from each purchase's JSON, and purchases
     * with any other id are skipped by queryPurchases and queryPurchase.
     */
    enum class SubscriptionId(val value: String) {
        REMOVE_ADS("remove_ads"),
        NEW_OPPORTUNITIES("new_opportunities")
    }

    // Reference to the last started AppCompatActivity, set in onActivityStarted
    private var mActivity: Activity? = null
    /**
     * Becomes true once a product is resolved: its server check succeeded, it was absent from the
     * owned list, or billing was unavailable. onActivityStarted keeps calling queryPurchases until
     * both flags are true.
     */
    var newOpsPurchaseQueried = false
    var removeAdsPurchaseQueried = false
    /**
     * Created lazily by build(), so it stays null until some activity has started.
     */
    internal var billingClient: BillingClient? = null
    /**
     * Serialises connect() so that calls from queryPurchases and querySkuDetails never run
     * startConnection at the same time.
     */
    private val billingConnectionMutex = Mutex()

    /**
     * A posted null means no active remove_ads subscription was found or the check failed. A
     * SubPurchase value carries the expiry time returned by the server.
     */
    private val _removeAdsSubPurchase = LiveEvent<SubPurchase?>()
    val removeAdsSubPurchase: LiveData<SubPurchase?> get() = _removeAdsSubPurchase

    private val _newOpsSubPurchase = LiveEvent<SubPurchase?>()
    val newOpsSubPurchase: LiveData<SubPurchase?> get() = _newOpsSubPurchase

    /**
     * Uses setValue in several places, so those callers must run on the main thread.
     */
    private val _billingIsInProgress = LiveEvent<Boolean>()
    val billingIsInProgress: LiveData<Boolean> get() = _billingIsInProgress

    /**
     * Registering on the application makes onActivityStarted fire for every activity, which is
     * where mActivity is captured and the first purchase query starts.
     */
    init {
        (App.context as App).registerActivityLifecycleCallbacks(this)
    }

    // Use mutex to avoid race conditions when connecting
    private suspend fun connect(client: BillingClient): BillingResult {
        // The lock is held until onBillingSetupFinished resumes the continuation, so a second
        // caller waits for the first setup result before starting its own connection.
        return billingConnectionMutex.withLock {
            withContext(Dispatchers.IO) {
                suspendCoroutine { continuation ->
                    client.startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            continuation.resume(billingResult)
                        }

                        // A disconnect is not reported here, and every later connect() call starts
                        // a fresh connection anyway.
                        override fun onBillingServiceDisconnected() {}
                    })
                }
            }

        }
    }

    // Queries the owned subscriptions and checks each one not yet queried with the server
    fun queryPurchases() {
        // build() only creates a client when an activity has already been captured.
        if (billingClient == null) {
            build()
        }
        (mActivity as LifecycleOwner).lifecycleScope.launch {
            val client = billingClient!!

            val result = connect(client)
            if (result.responseCode == BillingResponseCode.OK) {
            } else {
                // Posting null lets observers stop waiting. BILLING_UNAVAILABLE marks both
                // products as resolved so later activity starts stop retrying, while any other
                // error leaves the flags false so the next started activity retries.
                _removeAdsSubPurchase.postValue(null)
                _newOpsSubPurchase.postValue(null)

                when (result.responseCode) {
                    BillingResponseCode.BILLING_UNAVAILABLE -> {
                        removeAdsPurchaseQueried = true
                        newOpsPurchaseQueried = true
                        log(getConnectErrorMessage(result))
                    }

                    else -> logError(getConnectErrorMessage(result))
                }
                return@launch
            }

            // queryPurchasesAsync is the billing-ktx suspend extension, and its result bundles a
            // BillingResult with the purchase list.
            val purchasesResult = withContext(Dispatchers.IO) {
                client.queryPurchasesAsync(BillingClient.SkuType.SUBS)
            }

            if (purchasesResult.billingResult.responseCode == BillingResponseCode.OK) {
            } else {
                _removeAdsSubPurchase.postValue(null)
                _newOpsSubPurchase.postValue(null)

                logError(
                    errorMessage(
                        purchasesResult.billingResult,
                        "Failed to get purchases"
                    )
                )
                return@launch
            }

            var removeAdsFound = false
            var newOpsFound = false

            // Each owned purchase is parsed from its raw JSON and marked as not new, so its server
            // check will not lower billingIsInProgress. Products already confirmed in this session
            // count as found but are not sent to the server again.
            for (purchase in purchasesResult.purchasesList) {
                val subPurchase = gson.fromJson(purchase.originalJson, SubPurchase::class.java)
                subPurchase.new = false
                when (subPurchase.productId) {
                    SubscriptionId.REMOVE_ADS.value -> {
                        if (!removeAdsPurchaseQueried) {
                            queryPurchase(subPurchase)
                        }
                        removeAdsFound = true
                    }

                    SubscriptionId.NEW_OPPORTUNITIES.value -> {
                        if (!newOpsPurchaseQueried) {
                            queryPurchase(subPurchase)
                        }
                        newOpsFound = true
                    }
                }
            }

            // A product missing from the owned list resolves straight to null. For example, owning
            // only remove_ads posts null to newOpsSubPurchase and sets newOpsPurchaseQueried.
            if (!removeAdsFound) {
                _removeAdsSubPurchase.postValue(null)
                removeAdsPurchaseQueried = true
            }
            if (!newOpsFound) {
                _newOpsSubPurchase.postValue(null)
                newOpsPurchaseQueried = true
            }
        }
    }

    /**
     * Uses the current activity as the context and this object as the purchases listener, so
     * results from launchBillingFlow arrive in onPurchasesUpdated.
     */
    private fun build() {
        mActivity?.let {
            billingClient =
                BillingClient.newBuilder(it)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }
    }

    /**
     * Builds a request for a single subscription id of type SUBS.
     */
    internal fun buildSkuDetailsParams(subId: String) = SkuDetailsParams.newBuilder()
        .setSkusList(listOf(subId))
        .setType(BillingClient.SkuType.SUBS)
        .build()

    /**
     * Returns the first SkuDetails found for subId, or a Result.Error carrying the billing
     * message. When billingFlow is true it also launches the purchase, and each failure branch in
     * this method lowers billingIsInProgress again.
     */
    suspend fun querySkuDetails(
        subId: String,
        // If true, the billing flow is launched with the queried details
        billingFlow: Boolean = false
    ): Result<SkuDetails> {
        if (billingFlow) {
            _billingIsInProgress.value = true
        }
        if (billingClient == null) {
            build()
        }
        val client = billingClient!!

        val result = connect(client)
        if (result.responseCode == BillingResponseCode.OK) {
        } else {
            logError(getConnectErrorMessage(result))
            if (billingFlow) {
                _billingIsInProgress.value = false
            }
            // The error text is built without a prefix, while the logged and toasted text carries
            // the connect-failure prefix.
            return Result.Error(errorMessage(result), null)
        }

        val skuDetailsResult = withContext(Dispatchers.IO) {
            client.querySkuDetails(buildSkuDetailsParams(subId))
        }

        return if (skuDetailsResult.billingResult.responseCode == BillingResponseCode.OK) {
            val skuDetailsList = skuDetailsResult.skuDetailsList
            // An OK response can still hold no details, for example for an id the store does not
            // know, and that case is treated as a failure.
            if (!skuDetailsList.isNullOrEmpty()) {
                val skuDetails = skuDetailsList.first()
                if (billingFlow) {
                    launchBillingFlow(skuDetails)
                }
                Result.Success(skuDetails)
            } else {
                if (billingFlow) {
                    _billingIsInProgress.value = false
                }
                // logError returns its message, so the same text is shown to the user and stored
                // in the Result.
                Result.Error(logError(errorMessage(skuDetailsResult.billingResult, "Failed to get sku details")), null)
            }
        } else {
            if (billingFlow) {
                _billingIsInProgress.value = false
            }
            Result.Error(logError(errorMessage(skuDetailsResult.billingResult, "Failed to get sku details")), null)
        }
    }

    /**
     * Raises billingIsInProgress even when called directly. The outcome of a successful launch is
     * delivered later to onPurchasesUpdated, not returned here.
     */
    fun launchBillingFlow(skuDetails: SkuDetails) {
        _billingIsInProgress.value = true

        // Creating the parameters of the purchase
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()

        // Starting the purchase flow
        mActivity?.let { activity ->
            billingClient?.launchBillingFlow(activity, flowParams)?.let { result ->
                if (result.responseCode != BillingResponseCode.OK) {
                    logError(errorMessage(result, "Failed to launch billing flow"))
                    _billingIsInProgress.value = false
                }
            }
        }
    }

    // Called automatically by Google Play in response to launchBillingFlow
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // On success billingIsInProgress stays true, and it is lowered only once a new purchase
        // has been acknowledged and checked with the server.
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                acknowledgePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            log("Purchase cancelled by user")
            _billingIsInProgress.value = false
        } else {
            logError(errorMessage(billingResult, "An unexpected purchase error occurred"))
            _billingIsInProgress.value = false
        }
    }

    // Acknowledges a purchased, not yet acknowledged item and then checks it with the server
    private fun acknowledgePurchase(purchase: Purchase) {
        // Pending purchases and purchases that are already acknowledged are not processed here.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED ||
            purchase.isAcknowledged
        ) {
            return
        }
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // The acknowledge callback marks the purchase as new, so the queryPurchase that follows
        // ends the in-progress state.
        billingClient?.acknowledgePurchase(acknowledgePurchaseParams) { result ->
            if (result.responseCode == BillingResponseCode.OK) {
                val subPurchase = gson.fromJson(purchase.originalJson, SubPurchase::class.java)
                subPurchase.new = true
                (mActivity as LifecycleOwner).lifecycleScope.launch {
                    queryPurchase(subPurchase)
                }
            } else {
                logError(errorMessage(result, "Failed to acknowledge purchase"))
                _billingIsInProgress.value = false
            }
        }
    }

    /**
     * Sends the package name, product id and token to the server. The purchase counts as active
     * only when the returned expiryTimeMillis is later than the current time.
     */
    internal suspend fun queryPurchase(subPurchase: SubPurchase) {
        val result = withContext(Dispatchers.IO) {
            try {
                val response = webservice.getSubPurchase(
                    mapOf("packageName" to subPurchase.packageName,
                        "subscriptionId" to subPurchase.productId,
                        "token" to subPurchase.purchaseToken)
                ).awaitResponse()
                if (response.isSuccessful) {
                    Result.Success(response.body()!!)
                } else {
                    getResponseErrorResult(response)
                }
            } catch (e: Exception) {
                // Any exception thrown by the call becomes a Result.Error, with an empty message
                // when the exception has none.
                Result.Error(e.message ?: "", e)
            }
        }

        var _subPurchase: SubPurchase? = null
        if (result is Result.Success) {
            val expiryTimeMillis = result.data.expiryTimeMillis
            val currentTimeMillis = System.currentTimeMillis()
            // For example, an expiry one hour ahead copies the expiry onto subPurchase and posts
            // it. An expiry already in the past posts null but still marks the product as
            // resolved.
            if (expiryTimeMillis > currentTimeMillis) {
                subPurchase.expiryTimeMillis = expiryTimeMillis
                _subPurchase = subPurchase
            }
            when (subPurchase.productId) {
                SubscriptionId.REMOVE_ADS.value -> {
                    _removeAdsSubPurchase.postValue(_subPurchase)
                    removeAdsPurchaseQueried = true
                }

                SubscriptionId.NEW_OPPORTUNITIES.value -> {
                    _newOpsSubPurchase.postValue(_subPurchase)
                    newOpsPurchaseQueried = true
                }
            }
        } else if (result is Result.Error) {
            toast(result.message)
            log(result.message)
        }

        // Only purchases coming from acknowledgePurchase are new, so only they end
        // billingIsInProgress. The restore path in queryPurchases leaves it unchanged.
        if (subPurchase.new) {
            _billingIsInProgress.value = false
        }
    }

    // region UTILITIES
    private fun errorMessage(result: BillingResult, msg: String = ""): String {
        // With msg "Failed" and response code 3 the result is "Failed: " followed by the debug
        // message and " (code 3)". An empty msg drops the prefix and the colon.
        var msgV = msg
        if (msgV.isNotEmpty()) msgV += ": "
        return msgV + result.debugMessage + " (code " + result.responseCode + ')'
    }

    private fun getConnectErrorMessage(connectErrorMessage: BillingResult): String =
        errorMessage(connectErrorMessage, "Failed to connect billing client")

    /**
     * Logs the message and shows it as a toast, then returns it so callers can reuse it as the
     * error text.
     */
    private fun logError(msg: String): String {
        log(msg)
        toast(msg)
        return msg
    }
    // endregion

    // region APPLICATION LIFECYCLE CALLBACKS
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    /**
     * Only AppCompatActivity instances are kept, because later code casts mActivity to
     * LifecycleOwner to reach its lifecycleScope.
     */
    override fun onActivityStarted(activity: Activity) {
        if (activity is AppCompatActivity) {
            mActivity = activity
            if (!removeAdsPurchaseQueried || !newOpsPurchaseQueried) {
                queryPurchases()
            }
        }
    }

    /**
     * Only start events matter here; the other lifecycle callbacks do nothing.
     */
    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
    // endregion
}
