/*
 * Stand-in for Google Mobile Ads, an ad service that no registry here serves. It lets the app's
 * AdsManager run: every load gives a blank ad through its callback on the main thread, and showing
 * one calls its full-screen callback as a shown and then dismissed ad would. No ad is fetched.
 */
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.google.android.gms.ads.rewarded.RewardItem

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    fun toBuilder() = Builder().setTestDeviceIds(testDeviceIds)

    class Builder {
        private var testDeviceIds = emptyList<String>()
        fun setTestDeviceIds(ids: List<String>) = apply { testDeviceIds = ids }
        fun build() = RequestConfiguration(testDeviceIds)
    }
}

object MobileAds {
    private var requestConfiguration = RequestConfiguration.Builder().build()

    @JvmStatic
    fun getRequestConfiguration() = requestConfiguration

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    @JvmStatic
    fun initialize(context: Context) {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: RewardItem)
}

/**
 * What the rewarded, interstitial and app-open ads share. [shown] lists, in order, the ads shown
 * and the activity each was shown over, as a person would have seen them; [loaded], the ads that
 * loads gave.
 */
abstract class FullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    protected fun present(activity: Activity, whileShown: () -> Unit = {}) {
        shown += this to activity
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        whileShown()
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        @JvmStatic
        val shown = mutableListOf<Pair<FullScreenAd, Activity>>()

        @JvmStatic
        val loaded = mutableListOf<FullScreenAd>()

        internal fun <T : FullScreenAd> deliver(callback: AdLoadCallback<T>, ad: T) {
            loaded += ad
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(ad) }
        }
    }
}

/**
 * The banner: a plain grey strip where the ad would be.
 */
class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun loadAd(request: AdRequest) {}
}
