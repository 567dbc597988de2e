/*
 * Stand-in for Google Mobile Ads' interstitial ad (see com.google.android.gms.ads.Ads.kt).
 */
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd

class InterstitialAd private constructor() : FullScreenAd() {
    fun show(activity: Activity) = present(activity)

    companion object {
        // Unlike the library, ignores context, unit id and request when loading.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            deliver(callback, InterstitialAd())
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
