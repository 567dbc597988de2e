/*
 * Runs the app's rewarded, interstitial and app-open ads, and turns them all off while a
 * remove-ads subscription or an earned reward is active. Each time an AppCompatActivity starts, it
 * becomes the current activity, and an observer on the billing manager's remove-ads purchase
 * decides the state. An active purchase, or an unexpired reward stored in shared preferences,
 * hides ads for the time left; otherwise ads are enabled and all three formats start loading. Each
 * format holds one loaded ad, reloads after dismissal and, when a load fails, retries after one
 * minute. A watched rewarded ad stores an expiry two hours ahead, and a timer clears it when that
 * time runs out and has billing query purchases again.
 */
package com.dorvinex.bitscan.ads

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.dorvinex.bitscan.App
import com.dorvinex.bitscan.R
import com.dorvinex.bitscan.billing.BillingManager
import com.dorvinex.bitscan.billing.SubPurchase
import com.dorvinex.bitscan.dagger.PREFS_KEY_DISCLAIMER
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.log
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Registers itself in init as both activity callback and process lifecycle observer, and
 * initializes the Mobile Ads SDK, so constructing an instance has these side effects.
 */
class AdsManager @Inject constructor(
    private val sharedPrefs: SharedPreferences
) : LifecycleObserver, Application.ActivityLifecycleCallbacks {
    companion object {
        private const val PREFS_KEY_REWARD = "reward"
        /**
         * Reward length in seconds: 7200 s is two hours, or 7,200,000 ms once converted when a
         * reward is granted.
         */
        const val REWARD_TIMER = 7200L
        /**
         * Seconds to wait after a failed load, giving retryDelay of 60,000 ms.
         */
        private const val RETRY_TIMER = 60L
        /**
         * The counter is pre-incremented, so calls one to four return early and the fifth call
         * reaches show.
         */
        private const val SKIP_COUNT = 5
    }

    /**
     * Set to false in init, and becomes true only when the observer finds neither an active
     * purchase nor an unexpired reward.
     */
    private val _isAdsEnabled = MutableLiveData<Boolean>()
    val isAdsEnabled: LiveData<Boolean>
        get() = _isAdsEnabled

    /**
     * Null means no result yet or a cleared one, Success means a rewarded ad is loaded, and Error
     * carries a user-facing message after a failed load.
     */
    private val _rewardedAdLoadResult = MutableLiveData<Result<Boolean>?>(null)
    val rewardedAdLoadResult: LiveData<Result<Boolean>?>
        get() = _rewardedAdLoadResult

    /**
     * init assigns a value before any caller can get here, so the assertion holds after
     * construction.
     */
    fun getAdsEnabled() = _isAdsEnabled.value!!

    private val retryDelay = TimeUnit.SECONDS.toMillis(RETRY_TIMER)

    private var mRewardedAd: RewardedAd? = null
    private var mIntAd: InterstitialAd? = null
    private var mAppOpenAd: AppOpenAd? = null
    /**
     * Last started AppCompatActivity. Every show call and the reward dialog need it, and it is
     * cleared only when that same activity is destroyed.
     */
    private var mActivity: Activity? = null
    /**
     * Kept so the previous observer can be removed before the next activity start adds a new one.
     */
    private var removeAdsObserver: Observer<SubPurchase?>? = null
    /**
     * Counts down the time ads stay hidden after a purchase or a reward.
     */
    private var timer: CountDownTimer? = null

    private var rewardedAdRetryTimer: CountDownTimer? = null
    private var intAdRetryTimer: CountDownTimer? = null
    private var appOpenAdRetryTimer: CountDownTimer? = null

    /**
     * Lets loadRewardedAd skip while a load is in flight. Retries call tryLoadRewardedAd directly
     * and pass around this check.
     */
    private var rewardedAdIsLoading = false

    /**
     * Counts interstitial requests since the last dismissed interstitial.
     */
    private var intAdSkipCounter = 0

    private val mApp = App.context as App

    private val rewardedAdId: String
    private val intAdId: String
    private val appOpenAdId: String

    val adRequest: AdRequest = AdRequest.Builder().build()

    init {
        mApp.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        val requestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTestDeviceIds(
                listOf(
                    "39686EC42914BEF7DA2E56C6F6837180",
                    "5A2474E7EA48DF4C36BDE57AFF6877E8",
                )
            )
            .build()

        MobileAds.setRequestConfiguration(requestConfiguration)
        MobileAds.initialize(App.context)

        rewardedAdId = App.context.getString(R.string.rewarded_ad_unit_id)
        intAdId = App.context.getString(R.string.interstitial_ad_unit_id)
        appOpenAdId = App.context.getString(R.string.appopen_ad_unit_id)

        // Ads stay off until the first started activity's observer decides.
        _isAdsEnabled.value = false
    }

    /***********
     * Rewarded Ad
     ***********/

    fun loadRewardedAd() {
        // Returns when an ad is already loaded or a load is running, so repeated UI calls start at
        // most one load.
        if (_rewardedAdLoadResult.value is Result.Success || rewardedAdIsLoading)
            return

        // Cancels a pending retry, so the immediate load is not followed by a second one when the
        // timer fires.
        rewardedAdRetryTimer?.cancel()
        tryLoadRewardedAd()
    }

    private fun tryLoadRewardedAd() {
        rewardedAdIsLoading = true
        RewardedAd.load(
            App.context, rewardedAdId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    mRewardedAd = rewardedAd
                    rewardedAdIsLoading = false
                    // Observers of rewardedAdLoadResult see Success and can offer the ad.
                    _rewardedAdLoadResult.value = Result.Success(true)
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log(errorMessage(adError, "Failed to load RewardedAd"))
                    mRewardedAd = null
                    rewardedAdIsLoading = false
                    _rewardedAdLoadResult.value = Result.Error(
                        App.context.getString(R.string.msg_error_loading_reward)
                    )
                    // Each failure schedules one more attempt 60 s later, so attempts go on until
                    // one succeeds or hideAds cancels the timer.
                    retryLoadRewardedAd()
                }
            }
        )
    }

    private fun retryLoadRewardedAd() {
        // onTick does nothing; only the finish after retryDelay matters.
        rewardedAdRetryTimer = object : CountDownTimer(retryDelay, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                tryLoadRewardedAd()
            }
        }.apply { start() }
    }

    /**
     * Lets the UI reset the result after it has handled a Success or an Error.
     */
    fun clearRewardedAdLoadResult() {
        _rewardedAdLoadResult.value = null
    }

    /**
     * Returns silently when there is no current activity or no loaded ad.
     */
    fun showRewardedAd() {
        val currentActivity = mActivity ?: return

        if (mRewardedAd == null)
            return

        mRewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            // The ad can be shown once. Clearing the result lets loadRewardedAd run again, and a
            // new ad is loaded at once only while ads are enabled.
            override fun onAdDismissedFullScreenContent() {
                mRewardedAd = null

                _rewardedAdLoadResult.value = null
                if (getAdsEnabled())
                    tryLoadRewardedAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                log(errorMessage(adError, "Failed to show RewardedAd"))
            }
        }

        // The lambda runs when the user earns the reward.
        mRewardedAd?.show(currentActivity) {
            // With 7200 s the reward is 7,200,000 ms, so expiresAt is now plus two hours. It is
            // stored so the observer can still find it at a later activity start.
            val remainingReward = TimeUnit.SECONDS.toMillis(REWARD_TIMER)
            val expiresAt = System.currentTimeMillis() + remainingReward
            sharedPrefs.edit().putLong(PREFS_KEY_REWARD, expiresAt).apply()

            hideAds(remainingReward)
        }
    }

    /**
     * postValue sets the flag on the main thread later. Cancelling all three retry timers stops
     * reloads while ads are hidden, and then the countdown starts for the remaining milliseconds.
     */
    private fun hideAds(remainingTime: Long) {
        _isAdsEnabled.postValue(false)

        rewardedAdRetryTimer?.cancel()
        intAdRetryTimer?.cancel()
        appOpenAdRetryTimer?.cancel()

        startRewardTimer(remainingTime)
    }

    /***********
     * Interstitial Ad
     ***********/
    private fun tryLoadIntAd() {
        // Success only stores the ad. No loading flag is kept for interstitials.
        InterstitialAd.load(
            App.context, intAdId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mIntAd = interstitialAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log(errorMessage(adError, "Failed to load InterstitialAd"))
                    mIntAd = null
                    retryLoadIntAd()
                }
            }
        )
    }

    private fun retryLoadIntAd() {
        intAdRetryTimer = object : CountDownTimer(retryDelay, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                tryLoadIntAd()
            }
        }.apply { start() }
    }

    fun showInterstitialAd() {
        // Requests count only while ads are enabled.
        if (!getAdsEnabled())
            return

        // The counter goes on rising past SKIP_COUNT when there is no activity or no ad loaded, so
        // every later call tries to show again until one is dismissed.
        if (++intAdSkipCounter < SKIP_COUNT)
            return

        val currentActivity = mActivity ?: return

        if (mIntAd == null)
            return

        mIntAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Resetting to zero makes the next four requests skip again.
                intAdSkipCounter = 0
                mIntAd = null
                tryLoadIntAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                log(errorMessage(adError, "Failed to show InterstitialAd"))
            }
        }

        mIntAd?.show(currentActivity)
    }

    /***********
     * App Open Ad
     ***********/
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Runs when the app process comes to the foreground, including first launch. The
        // disclaimer key only has to exist; its value is not read.
        if (!getAdsEnabled() || !sharedPrefs.contains(PREFS_KEY_DISCLAIMER))
            return

        showAppOpenAd()
    }

    private fun showAppOpenAd() {
        val currentActivity = mActivity ?: return

        // Nothing is shown when no app-open ad has loaded yet.
        if (mAppOpenAd == null)
            return

        mAppOpenAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // The ad can be shown once, so the next one loads for the next foreground.
                mAppOpenAd = null
                tryLoadAppOpenAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                log(errorMessage(adError, "Failed to show AppOpenAd"))
            }
        }

        mAppOpenAd?.show(currentActivity)
    }

    fun tryLoadAppOpenAd() {
        // Uses the application as context and requests portrait orientation.
        AppOpenAd.load(
            mApp, appOpenAdId,
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: AppOpenAd) {
                    mAppOpenAd = appOpenAd
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    log(errorMessage(adError, "Failed to load AppOpenAd"))
                    // Schedules another try 60 s later through appOpenAdRetryTimer, which hideAds
                    // cancels.
                    retryLoadAppOpenAd()
                }
            }
        )
    }

    private fun retryLoadAppOpenAd() {
        appOpenAdRetryTimer = object : CountDownTimer(retryDelay, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                tryLoadAppOpenAd()
            }
        }.apply { start() }
    }

    private fun startRewardTimer(remainingTime: Long) {
        // Cancels any earlier countdown, so a new purchase or reward replaces it and only one
        // timer runs.
        timer?.cancel()
        timer = object : CountDownTimer(remainingTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // When the hidden time ends, the reward key is removed, and the billing flag is
                // reset before queryPurchases is called.
                sharedPrefs.edit().remove(PREFS_KEY_REWARD).apply()

                App.billingManager.apply {
                    removeAdsPurchaseQueried = false
                    queryPurchases()
                }
            }
        }.apply { start() }
    }

    fun showRewardDialog() {
        // Launches in the activity's lifecycleScope, so the query and dialog are tied to that
        // activity. mActivity is only ever set to an AppCompatActivity, so both casts hold while
        // it is set.
        val currentActivity = mActivity as LifecycleOwner
        currentActivity.lifecycleScope.launch {
            val skuDetailsResult = App.billingManager.querySkuDetails(
                BillingManager.SubscriptionId.REMOVE_ADS.value
            )

            // An Error still shows the dialog, just with null details.
            val skuDetailsJson = when (skuDetailsResult) {
                is Result.Success -> skuDetailsResult.data.originalJson
                is Result.Error -> null
            }

            RewardDialog.newInstance(skuDetailsJson)
                .show(
                    (mActivity as FragmentActivity).supportFragmentManager,
                    RewardDialog.TAG
                )
        }
    }

    /**
     * Example: "Failed to load InterstitialAd: <message> (code 3)".
     */
    private fun errorMessage(adError: AdError, msg: String) =
        "$msg: ${adError.message} (code ${adError.code})"

    override fun onActivityStarted(activity: Activity) {
        // Other activities are ignored, because the casts below need a LifecycleOwner and a
        // FragmentActivity.
        if (activity !is AppCompatActivity)
            return

        mActivity = activity

        // The observer is tied to the started activity's lifecycle. The one that an earlier start
        // added is removed first, so one observer acts on each purchase.
        removeAdsObserver?.let { App.billingManager.removeAdsSubPurchase.removeObserver(it) }
        // Bound to the activity's lifecycle, so the observer gets the current value once that
        // activity is started.
        App.billingManager.removeAdsSubPurchase.observe((mActivity as LifecycleOwner), Observer<SubPurchase?> { purchase ->
            if (purchase != null) {
                // Example: an expiry one hour ahead gives 3,600,000 ms of hidden ads.
                val timeRemaining = purchase.expiryTimeMillis - System.currentTimeMillis()
                hideAds(timeRemaining)
            } else {
                // With no stored reward the default 0 makes the remaining time negative, so ads
                // are enabled.
                val reward = sharedPrefs.getLong(PREFS_KEY_REWARD, 0)
                val timeRemaining =
                    reward.toLong() - System.currentTimeMillis()
                if (timeRemaining > 0) {
                    hideAds(timeRemaining)
                } else {
                    // Each delivery of null with no reward left posts true and starts all three
                    // loads again.
                    _isAdsEnabled.postValue(true)

                    tryLoadRewardedAd()
                    tryLoadIntAd()
                    tryLoadAppOpenAd()
                }
            }
        }.also { removeAdsObserver = it })
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the current activity itself is destroyed, so a newer
        // activity's reference is kept.
        if (mActivity == activity) mActivity = null
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

}
