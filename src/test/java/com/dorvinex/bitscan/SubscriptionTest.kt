package com.dorvinex.bitscan

import android.app.NotificationManager
import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.PlayBilling
import com.dorvinex.bitscan.subscriptions.MessagingService
import com.dorvinex.bitscan.subscriptions.Subscription
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J11 the notification subscription, J12 its expiry and J13 push messages. */
class SubscriptionTest : AppTest() {
    /**
     * One hour in milliseconds; owned purchases expire an hour ahead, and the expiry test idles
     * just past that.
     */
    private val hour = 3_600_000L
    /**
     * A getter, so each read fetches the manager from the current app.
     */
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns the purchase token so that a test can compare it with what was submitted.
     */
    private fun ownNewOpportunities() = ownPurchase("new_opportunities", System.currentTimeMillis() + hour)

    private fun openFilter(main: MainActivity): FilterActivity {
        shadowOf(main).clickMenuItem(R.id.action_filter)
        // Robolectric records the started intent instead of launching the activity, so
        // FilterActivity is built from that intent to receive the same extras.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
    }

    /**
     * Counts only exact "POST subscriptions" lines in the request log.
     */
    private fun posts() = server.requests.count { it == "POST subscriptions" }

    @Test
    fun switchWithoutPurchaseStartsThePurchaseFlowAndTurnsOnOncePurchased() {
        PlayBilling.products["new_opportunities"] = """{"productId":"new_opportunities","type":"subs","price":"€2.99"}"""
        PlayBilling.flowResponse = BillingResponseCode.OK
        PlayBilling.nextPurchaseToken = "bought"
        // The server answers 404 for tokens it has not registered, so the purchase can only be
        // accepted once it is registered here.
        server.registerPurchase(app.packageName, "new_opportunities", "bought", System.currentTimeMillis() + hour)
        val filter = openFilter(startMain())
        val switch = filter.findViewById<SwitchCompat>(R.id.notificationsSwitch)
        // Clicking before the purchase query finishes could act on purchase state that is not yet
        // known.
        waitFor { App.billingManager.newOpsPurchaseQueried }

        switch.performClick()
        assertFalse(switch.isChecked)
        waitFor { switch.isChecked }
        // single() also checks that the flow made exactly one purchase.
        assertTrue(PlayBilling.purchases.single().isAcknowledged)
        assertEquals("bought", App.subsManager.subscription.purchaseToken)
    }

    @Test
    fun doneSubmitsTheSubscriptionAndANewTokenIsResubmitted() {
        val purchaseToken = ownNewOpportunities()
        val main = startMain()
        waitFor { App.subsManager.subscription.id != null }
        val filter = openFilter(main)
        val switch = filter.findViewById<SwitchCompat>(R.id.notificationsSwitch)
        switch.performClick()
        // With a purchase already owned, the switch turns on at once, with no purchase flow.
        assertTrue(switch.isChecked)

        shadowOf(filter).clickMenuItem(R.id.action_done)
        waitFor { filter.isFinishing }
        val id = App.subsManager.subscription.id!!
        val sent = server.subscription(id)!!
        assertTrue(sent.get("enabled").asBoolean)
        assertEquals(FirebaseMessaging.getInstance().token.result, sent.get("token").asString)
        assertEquals(purchaseToken, sent.get("purchase_token").asString)
        // BTC is the quote token that the submitted filter carries, since this test saves no
        // filter of its own.
        assertEquals("BTC", sent.getAsJsonObject("filter").get("qtoken").asString)
        assertTrue(sent.has("expiry_time"))
        assertTrue(prefs.getString("subscription", "")!!.contains("\"enabled\":true"))

        // Once the subscription has an id, a new messaging token is posted again and replaces the
        // token stored on the server.
        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("new-token")
        waitFor { server.subscription(id)!!.get("token").asString == "new-token" }
        assertTrue(prefs.getString("subscription", "")!!.contains("new-token"))
    }

    @Test
    fun newTokenBeforeTheServerGaveAnIdIsOnlySaved() {
        startMain()
        waitFor { App.billingManager.newOpsPurchaseQueried }
        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("first-token")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(prefs.getString("subscription", "")!!.contains("first-token"))
        // Before the server has given an id, the token is only saved locally and no POST is made.
        assertEquals(0, posts())
    }

    @Test
    fun submitErrorToastsAndTheFilterStays() {
        ownNewOpportunities()
        val main = startMain()
        waitFor { App.subsManager.subscription.id != null }
        val filter = openFilter(main)
        filter.findViewById<View>(R.id.notificationsSwitch).performClick()
        // With the server stopped, submitting fails: the filter stays open and the subscription
        // stays disabled, with a toast shown.
        server.stop()
        shadowOf(filter).clickMenuItem(R.id.action_done)
        waitFor { ShadowToast.getLatestToast() != null }
        assertFalse(filter.isFinishing)
        assertFalse(App.subsManager.subscription.enabled)
    }

    @Test
    fun lostPurchaseTurnsNotificationsOffPostsTheExpiryAndResubmits() {
        // Preset as enabled with a token, so startup submits it once, which the wait on posts() ==
        // 1 relies on.
        App.subsManager.subscription = Subscription(enabled = true, token = "registration")
        ownNewOpportunities()
        startMain()
        waitFor { posts() == 1 && App.subsManager.subscription.id != null }
        assertTrue(App.subsManager.subscription.enabled)

        // With the purchase gone and time moved past its expiry, the app posts the subscription
        // again as disabled and shows notification 1.
        PlayBilling.purchases.clear()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(hour + 1000))
        waitFor { posts() == 2 }
        assertFalse(server.subscription(App.subsManager.subscription.id!!)!!.get("enabled").asBoolean)
        val expiry = shadowOf(notifications).getNotification(1)
        assertEquals(app.getString(R.string.title_notifications_disabled), shadowOf(expiry).contentTitle)
        val tapped = shadowOf(expiry.contentIntent).savedIntent
        // Tapping that notification opens MainActivity, which then starts FilterActivity for a
        // result.
        val main = Robolectric.buildActivity(MainActivity::class.java, tapped).setup().get()
        assertEquals(FilterActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun pushMessagesPostNotificationsAndANewOpportunityOpensItsDetails() {
        // The id 1003 becomes the notification id, and dif 3.0414 is shown rounded as 3.04%.
        val data = """{"id":1003,"btoken":"ETH","qtoken":"BTC","exb":"Alphex","exs":"Gammaswap","bprice":0.0521,
            "sprice":0.0539,"bmprice":0.0521,"smprice":0.0539,"bfee":0.001,"sfee":0.003,"dif":3.0414,
            "withdraw":true,"deposit":false,"pp":5}"""
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(mapOf("new_opportunity" to data)))
        // An expiry push also uses notification id 1, with a different title from the one shown
        // when the app itself finds the purchase gone.
        service.onMessageReceived(RemoteMessage(mapOf("subscription_expired" to "")))
        service.onMessageReceived(RemoteMessage(mapOf("custom" to "", "title" to "News", "text" to "Hello")))

        val opportunity = shadowOf(notifications).getNotification(1003)
        assertEquals("ETH_BTC Alphex →  → Gammaswap 3.04%", shadowOf(opportunity).contentText.toString())
        assertEquals(app.getString(R.string.title_notifications_about_disabled), shadowOf(shadowOf(notifications).getNotification(1)).contentTitle)
        val custom = shadowOf(notifications).allNotifications.single { shadowOf(it).contentTitle == "News" }
        assertEquals("Hello", shadowOf(custom).contentText)

        // The disclaimer is accepted before MainActivity is built from the tapped intent.
        acceptDisclaimer()
        val tapped = shadowOf(opportunity.contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tapped).setup().get()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        // The details extra carries the pushed JSON unchanged.
        assertEquals(data, details.getStringExtra("details"))
        // Only a range is checked for "remaining", not an exact value.
        assertTrue(details.getLongExtra("remaining", 0) in 50_000..60_000)
    }
}
