/*
 * Drives MainActivity and FilterActivity under Robolectric to check ads and purchases: the banner,
 * the interstitial after repeated list loads, the app-open ad on return to the foreground, the
 * two-hour reward stored under the "reward" preference, and the remove_ads subscription bought
 * through PlayBilling and verified with the server. Each test puts PlayBilling's products,
 * responses and purchases in place before the activity starts. It then runs the main looper with
 * waitFor until the ad or billing state settles. FullScreenAd.shown and FullScreenAd.loaded record
 * ads, so tests count shown and loaded ads through them.
 */
package com.dorvinex.bitscan

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.PlayBilling
import com.dorvinex.bitscan.ads.RewardDialog
import com.dorvinex.bitscan.utils.ProgressDialog
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J8 ads, J9 the reward dialog and J10 purchases, through the managers that App creates. */
class AdsTest : AppTest() {
    /**
     * Milliseconds in one hour; the reward and purchase expiries below are set this far from the
     * current time.
     */
    private val hour = 3_600_000L

    /**
     * Counts as shown only when the view is VISIBLE, so GONE and INVISIBLE both read as hidden.
     */
    private fun MainActivity.bannerShown() = findViewById<View>(R.id.adView).visibility == View.VISIBLE

    private fun offerRemoveAds() {
        // Offers the remove_ads subscription at €1.99, which is the price the reward dialog's
        // subscribe text quotes.
        PlayBilling.products["remove_ads"] = """{"productId":"remove_ads","type":"subs","price":"€1.99"}"""
    }

    private fun MainActivity.openRewardDialog(): RewardDialog {
        // The menu click only commits a fragment transaction, so the loop waits until the fragment
        // tagged RewardDialog exists and its dialog is showing.
        shadowOf(this).clickMenuItem(R.id.action_remove_ads)
        var dialog: RewardDialog? = null
        waitFor {
            dialog = supportFragmentManager.findFragmentByTag("RewardDialog") as RewardDialog?
            dialog?.dialog?.isShowing == true
        }
        return dialog!!
    }

    private fun RewardDialog.view(id: Int) = requireDialog().findViewById<View>(id)

    @Test
    fun unpaidAppShowsBannerMenuItemAndEveryFifthLoadAnInterstitial() {
        val main = startMain()
        waitFor { main.bannerShown() }
        assertTrue(main.menuItemVisible(R.id.action_remove_ads))

        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // Each pass first checks that no interstitial has shown, then waits until the count of
        // list requests equals the pass number and the spinner has stopped, and then pulls again.
        // After five passes, the first load plus five pulls have been requested.
        for (load in 1..5) {
            assertTrue(FullScreenAd.shown.none { it.first is InterstitialAd })
            waitFor { server.requests.count { it.startsWith("GET data?") } == load && !swipe.isRefreshing }
            swipe.pull()
        }
        // The interstitial must be shown over this activity, not merely loaded.
        waitFor { FullScreenAd.shown.any { it.first is InterstitialAd && it.second == main } }
    }

    @Test
    fun restartedActivityLoadsEachAdOnceWhenPurchasesAreCheckedAgain() {
        acceptDisclaimer()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { controller.get().bannerShown() }
        controller.pause().stop()
        // Clearing the flag and the loaded list before the restart means that the count below
        // covers only what follows the renewed purchase query.
        App.billingManager.removeAdsPurchaseQueried = false
        FullScreenAd.loaded.clear()

        controller.restart().resume()
        waitFor { App.billingManager.removeAdsPurchaseQueried }
        // Runs whatever the finished query posted, so all ad loads are recorded before counting;
        // exactly one interstitial load means the restart did not load it twice.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(1, FullScreenAd.loaded.count { it is InterstitialAd })
    }

    @Test
    fun appOpenAdShowsWhenTheAppComesBackToTheForeground() {
        // Sets up the process lifecycle so it follows this activity's start and stop, which the
        // app-open ad depends on.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        acceptDisclaimer()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { controller.get().bannerShown() }
        controller.pause().stop()
        // The process lifecycle reports the background only after a short delay once the last
        // activity stops, so a second of looper time is needed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Going to the background alone must not show an app-open ad.
        assertTrue(FullScreenAd.shown.none { it.first is AppOpenAd && it.second == controller.get() })

        controller.restart().resume()
        waitFor { FullScreenAd.shown.any { it.first is AppOpenAd && it.second == controller.get() } }
        // The process lifecycle outlives this test's app: leave it in the background as found.
        controller.pause().stop()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun watchingTheRewardedAdHidesAdsForTwoHours() {
        val main = startMain()
        waitFor { main.bannerShown() }
        val dialog = main.openRewardDialog()
        assertEquals("Watch a short ad to hide ads for 2 hours.", (dialog.view(R.id.watchTextView) as TextView).text)
        // No product is offered in this test, so the billing part of the dialog stays hidden.
        assertEquals(View.GONE, dialog.view(R.id.billingLayout).visibility)

        dialog.view(R.id.watchButton).performClick()
        waitFor { !main.bannerShown() }
        assertFalse(main.menuItemVisible(R.id.action_remove_ads))
        // The stored reward end should lie two hours ahead. The one-minute margin covers the time
        // between the click and this read.
        val expiry = prefs.getLong("reward", 0) - System.currentTimeMillis()
        assertTrue("$expiry", expiry in 2 * hour - 60_000..2 * hour)
    }

    @Test
    fun storedRewardKeepsAdsHiddenAfterARestartUntilItPasses() {
        // A reward ending one hour from now is written before the start, so ads must stay hidden
        // from the start.
        prefs.edit().putLong("reward", System.currentTimeMillis() + hour).commit()
        val main = startMain()
        waitFor { App.billingManager.removeAdsPurchaseQueried }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(main.bannerShown())

        // Advancing the looper clock past the hour runs what the app posted for the reward's end.
        // The banner returns and the reward key is removed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(hour + 1000))
        waitFor { main.bannerShown() }
        assertFalse(prefs.contains("reward"))
    }

    @Test
    fun productOffersItsPriceAndACancelledPurchaseEndsTheProgress() {
        offerRemoveAds()
        val main = startMain()
        waitFor { main.bannerShown() }
        val dialog = main.openRewardDialog()
        assertEquals("Or remove ads with a subscription for €1.99.", (dialog.view(R.id.subscribeTextView) as TextView).text)

        // Proceeding shows a ProgressDialog at once. The flow response is left at its reset value,
        // so the flow ends with no purchase, the progress closes and the banner stays.
        dialog.view(R.id.proceedButton).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(PlayBilling.purchases.isEmpty())
        assertTrue(main.bannerShown())
    }

    @Test
    fun purchaseIsAcknowledgedCheckedWithTheServerAndHidesAds() {
        offerRemoveAds()
        PlayBilling.flowResponse = BillingResponseCode.OK
        PlayBilling.nextPurchaseToken = "bought"
        // An OK flow, a known token and a server record with an expiry one hour ahead let the
        // purchase pass the server check.
        server.registerPurchase(app.packageName, "remove_ads", "bought", System.currentTimeMillis() + hour)
        val main = startMain()
        waitFor { main.bannerShown() }
        main.openRewardDialog().view(R.id.proceedButton).performClick()

        // single() fails if the flow produced no purchase or more than one.
        val purchase = PlayBilling.purchases.single()
        waitFor { !main.bannerShown() }
        assertTrue(purchase.isAcknowledged)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The server must have been asked about this token, so the acknowledgement alone is not
        // enough to hide ads.
        assertTrue(server.requests.any { it.contains("token=${purchase.purchaseToken}") })
    }

    @Test
    fun ownedPurchaseHidesAdsUntilItExpires() {
        // The purchase is owned before the start, so the purchase query at startup finds it and
        // turns ads off once it has been handled.
        val token = ownPurchase("remove_ads", System.currentTimeMillis() + hour)
        val main = startMain()
        waitFor { App.billingManager.removeAdsPurchaseQueried }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(App.adsManager.getAdsEnabled())

        // Registering the same token again with an expiry in the past, then advancing an hour,
        // lets the next check find it expired and show the banner again.
        server.registerPurchase(app.packageName, "remove_ads", token, System.currentTimeMillis() - 1)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(hour + 1000))
        waitFor { main.bannerShown() }
    }

    @Test
    fun unavailableBillingIsSettledWhileOtherConnectErrorsToastAndRetryOnTheNextStart() {
        // BILLING_UNAVAILABLE counts as settled: both queries are marked done and no toast
        // appears.
        PlayBilling.connectResponse = BillingResponseCode.BILLING_UNAVAILABLE
        val main = startMain()
        waitFor { main.bannerShown() }
        assertTrue(App.billingManager.removeAdsPurchaseQueried && App.billingManager.newOpsPurchaseQueried)
        assertEquals(null, ShadowToast.getLatestToast())

        App.billingManager.removeAdsPurchaseQueried = false
        // SERVICE_UNAVAILABLE is a connect error. A new activity connects again, the error is
        // shown as a toast with its code, and the flag stays false so the next start retries.
        PlayBilling.connectResponse = BillingResponseCode.SERVICE_UNAVAILABLE
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("Failed to connect billing client:  (code 2)", ShadowToast.getTextOfLatestToast())
        assertFalse(App.billingManager.removeAdsPurchaseQueried)
    }

    @Test
    fun failedConnectionEndsTheBillingFlowWithTheError() {
        val main = startMain()
        waitFor { App.billingManager.newOpsPurchaseQueried }
        // The error is set only after the startup queries are done, so only the billing flow that
        // the notifications switch starts meets it.
        PlayBilling.connectResponse = BillingResponseCode.ERROR
        shadowOf(main).clickMenuItem(R.id.action_filter)
        val filter = Robolectric.buildActivity(FilterActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent).setup().get()

        val switch = filter.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.notificationsSwitch)
        switch.performClick()
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals("Failed to connect billing client:  (code 6)", ShadowToast.getTextOfLatestToast())
        // After the failure the progress dialog is closed and the switch is turned back off.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress is ProgressDialog && !progress.isShowing)
        assertFalse(switch.isChecked)
    }
}
