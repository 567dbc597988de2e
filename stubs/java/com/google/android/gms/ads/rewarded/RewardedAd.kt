/*
 * Stand-in for Google Mobile Ads' rewarded ad (see com.google.android.gms.ads.Ads.kt): showing it
 * earns its reward through the listener that show is given.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardItem(val amount: Int, val type: String)

class RewardedAd private constructor() : FullScreenAd() {
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        present(activity) { listener.onUserEarnedReward(RewardItem(1, "reward")) }

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) =
            deliver(callback, RewardedAd())
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()
