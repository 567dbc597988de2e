package com.dorvinex.bitscan

import android.content.DialogInterface
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MainActivityTest : AppTest() {

    /**
     * setup() runs create, start and resume, so the disclaimer dialog and the first data request
     * are already under way when this returns.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The cast throws when no dialog has been shown yet or the latest one is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun disclaimerAcceptIsRemembered() {
        start()
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(prefs.getBoolean("disclaimer", false))

        // Without the reset, getLatestDialog would still return the first disclaimer, and the
        // check after the second start could not tell whether it was shown again.
        ShadowDialog.reset()
        start()
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    @Test
    fun disclaimerDeclineAsksAgainCancelShowsItAndOkCloses() {
        val activity = start()
        val disclaimer = app.getString(R.string.text_disclaimer)
        // Declining opens a confirmation; its negative button returns to the disclaimer; declining
        // again and confirming finishes the activity without storing the choice.
        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(app.getString(R.string.confirm_disclaimer_decline), latestDialog().message())

        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(disclaimer, latestDialog().message())
        assertFalse(activity.isFinishing)

        latestDialog().click(DialogInterface.BUTTON_NEGATIVE)
        latestDialog().click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
        assertFalse(prefs.contains("disclaimer"))
    }

    @Test
    fun rowsShowTransferStatusPricesAndDif2WithTap() {
        acceptDisclaimer()
        prefs.edit().putString("filter", """{"qtoken":"BTC","min":0,"max":100,"tap":true}""").commit()
        val recycler = start().findViewById<RecyclerView>(R.id.recycler)
        waitFor { recycler.adapter!!.itemCount > 0 }

        // dif2 after the withdraw fee: 3.04% less the fee on 8 ETH; Gammaswap's deposits are off and
        // Alphex's LTC withdrawals unknown.
        val rows = recycler.rowTexts()
        // Each expected row holds the token, the difference, the buy exchange, the withdraw and
        // deposit markers, the sell exchange, and the buy and sell prices.
        assertEquals("ETH|2.98%|Alphex| → | → |Gammaswap|0.05210 / 0.05390", rows[0])
        assertEquals("LTC|2.92%|Alphex| ? | → |Gammaswap|0.00120 / 0.00124", rows[1])
        val deposit = recycler.getChildAt(0).findViewById<TextView>(R.id.depositTextView).text as Spanned
        // single() also requires exactly one coloured span on the deposit marker; it is red
        // because deposits are off for this row.
        assertEquals(Color.RED, deposit.getSpans(0, deposit.length, ForegroundColorSpan::class.java).single().foregroundColor)
        assertTrue(waitForRequest("GET data").contains("tap=true"))
    }

    @Test
    fun emptyResultShowsNoResultsAndErrorToasts() {
        acceptDisclaimer()
        // A minimum of 50% leaves no pair from the snapshot, so the list is empty and the
        // no-results text shows.
        prefs.edit().putString("filter", """{"qtoken":"BTC","min":50,"max":100}""").commit()
        val activity = start()
        val noResults = activity.findViewById<View>(R.id.noResultsTextView)
        waitFor { noResults.visibility == View.VISIBLE }

        server.stop()
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).pull()
        waitFor { ShadowToast.getLatestToast() != null }
        // Passing the toast text as the assertion message prints it when the check fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("18187"))
    }

    @Test
    fun pullReloadsAndRefreshPromptShowsAfterAMinute() {
        acceptDisclaimer()
        val activity = start()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // The default filter gives four rows from the initial snapshot.
        waitFor { recycler.adapter!!.itemCount == 4 }
        assertFalse(activity.menuItemVisible(R.id.action_refresh_prompt))

        snapshot.writeText(snapshot.readText().replace("\"bid\": 0.05390", "\"bid\": 0.05000"))
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).pull()
        waitFor { recycler.adapter!!.itemCount == 2 }
        // Two data requests: the one made at start and the one made by the pull.
        assertEquals(2, server.requests.count { it.startsWith("GET data?") })

        // Idling the main looper past 60 seconds runs the delayed task that makes the refresh
        // prompt visible.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(activity.menuItemVisible(R.id.action_refresh_prompt))
        shadowOf(activity).clickMenuItem(R.id.action_refresh_prompt)
        assertEquals(app.getString(R.string.msg_refresh_prompt), latestDialog().message())
    }

    @Test
    fun filterSavedBeforeVersion13ReadsTokenAsQtoken() {
        acceptDisclaimer()
        // Before version 13 the filter stored its quote token under "token"; on start it is read
        // as qtoken, saved back under that key, and the stored version becomes 22.
        prefs.edit().putInt("version", 12).putString("filter", """{"token":"USDT","min":0,"max":100}""").commit()
        start()
        assertTrue(waitForRequest("GET data").contains("qtoken=USDT"))
        assertTrue(prefs.getString("filter", "")!!.contains("\"qtoken\":\"USDT\""))
        assertEquals(22, prefs.getInt("version", 0))
    }

    @Test
    fun filterSavedFromVersion13OnIsReadAsSaved() {
        acceptDisclaimer()
        // From version 13 on, the saved qtoken is used unchanged.
        prefs.edit().putInt("version", 13).putString("filter", """{"qtoken":"USDT","min":0,"max":100}""").commit()
        start()
        assertTrue(waitForRequest("GET data").contains("qtoken=USDT"))
    }
}
