/*
 * Checks FilterActivity and ExchangeActivity under Robolectric. It covers editing the filter,
 * saving it as JSON under the "filter" preference, the main list reloading with those values as
 * query parameters, and the exchange picker's rows, selection rules, one-day cache and error
 * handling. Activities started for a result are captured by the shadow and their results are fed
 * back with receiveResult. Each screen is thus tested without driving the other's UI. startFilter
 * first stores a filter with quote token BTC and a 0 to 100 range, so those tests start from known
 * values.
 */
package com.dorvinex.bitscan

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dorvinex.bitscan.stubs.ApiServer
import com.google.android.material.R as MaterialR
import com.google.android.material.slider.RangeSlider
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J6, the filter, and J7, its exchange picker. */
class FilterActivityTest : AppTest() {

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun startFilter(): FilterActivity {
        prefs.edit().putString("filter", """{"qtoken":"BTC","min":0,"max":100}""").commit()
        return Robolectric.buildActivity(FilterActivity::class.java).setup().get()
    }

    private fun startPicker(intent: Intent): ExchangeActivity =
        Robolectric.buildActivity(ExchangeActivity::class.java, intent).setup().get()

    /**
     * Waits until the three exchanges from the server are in the adapter, then lays them out so
     * each row exists as a child view to read or click.
     */
    private fun ExchangeActivity.rows(): RecyclerView {
        val recycler = findViewById<RecyclerView>(R.id.recycler)!!
        waitFor { recycler.adapter!!.itemCount == 3 }
        recycler.rowTexts()
        return recycler
    }

    /**
     * One checkbox state per laid-out row, in list order.
     */
    private fun RecyclerView.checked() = (0 until childCount).map { getChildAt(it).findViewById<CheckBox>(R.id.checkBox).isChecked }

    @Test
    fun doneSavesTheFilterAndTheListReloadsWithIt() {
        acceptDisclaimer()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the first list load, so that the reload after Done can be told apart by
        // counting requests.
        waitForRequest("GET data?")
        shadowOf(main).clickMenuItem(R.id.action_filter)
        val request = shadowOf(main).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(FilterActivity::class.java, request).setup().get()

        assertEquals("BTC", filter.text(R.id.quoteTokenEditText))
        assertEquals("Any", filter.text(R.id.buyExchangeEditText))
        assertEquals("Difference from 0% to 100%", filter.text(R.id.rangeTextView))
        assertTrue(filter.findViewById<SwitchCompat>(R.id.unknownSwitch).isChecked)

        filter.findViewById<View>(R.id.quoteTokenEditText).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
        assertEquals("USDT", filter.text(R.id.quoteTokenEditText))
        filter.findViewById<RangeSlider>(R.id.rangeBar).values = listOf(1f, 5f)
        assertEquals("Difference from 1% to 5%", filter.text(R.id.rangeTextView))
        // Each click flips one switch. The saved JSON below shows the outcome: tap and dep on, unk
        // off.
        for (id in listOf(R.id.tapSwitch, R.id.unknownSwitch, R.id.depositableSwitch)) {
            filter.findViewById<View>(id).performClick()
        }
        filter.findViewById<View>(R.id.sellExchangeEditText).performClick()
        val picked = shadowOf(filter).nextStartedActivityForResult.intent
        // Hands names back as the picker does, joined by commas; the field shows them joined by
        // comma and space.
        shadowOf(filter).receiveResult(picked, Activity.RESULT_OK, Intent(picked).putExtra("names", "Alphex,Betamarket"))
        assertEquals("Alphex, Betamarket", filter.text(R.id.sellExchangeEditText))

        shadowOf(filter).clickMenuItem(R.id.action_done)
        assertTrue(filter.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        assertEquals(
            """{"exs":"Alphex,Betamarket","qtoken":"USDT","min":1,"max":5,"unk":false,"dep":true,"tap":true}""",
            prefs.getString("filter", "")
        )

        // Saving the filter while notifications are off sends no POST.
        assertTrue("notifications stayed off: nothing to submit", server.requests.none { it.startsWith("POST") })
        // Passing the filter's result to the main activity triggers the second list request. Its
        // query repeats each saved field, with the comma encoded as %2C.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        waitFor { server.requests.count { it.startsWith("GET data?") } == 2 }
        assertEquals(
            "GET data?exs=Alphex%2CBetamarket&qtoken=USDT&min=1&max=5&unk=false&dep=true&tap=true",
            server.requests.last()
        )
    }

    @Test
    fun exchangeFieldsResetToAnyAndInfoExplains() {
        val filter = startFilter()
        filter.findViewById<View>(R.id.buyExchangeEditText).performClick()
        val picked = shadowOf(filter).nextStartedActivityForResult.intent
        shadowOf(filter).receiveResult(picked, Activity.RESULT_OK, Intent(picked).putExtra("names", "Gammaswap"))
        val buy = filter.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.buyExchangeInputLayout)
        // The picked names are kept on the field's tag while the text shows them; clearing sets
        // the text to Any and the tag to null.
        assertEquals("Gammaswap", buy.editText!!.tag)
        buy.findViewById<View>(MaterialR.id.text_input_end_icon).performClick()
        assertEquals("Any", filter.text(R.id.buyExchangeEditText))
        assertNull(buy.editText!!.tag)

        buy.findViewById<View>(MaterialR.id.text_input_end_icon).performClick()
        // Once the field reads Any, the end icon opens the picker instead. For the buy field it
        // passes group 0, where the sell field's picker hands back group 1.
        assertEquals(0, shadowOf(filter).nextStartedActivityForResult.intent.getIntExtra("group", -1))

        filter.findViewById<View>(R.id.tapInfoButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.text_tap_info), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun pickerListsTheServersExchangesAndHandsBackTheSortedSelection() {
        val filter = startFilter()
        filter.findViewById<View>(R.id.sellExchangeEditText).performClick()
        val request = shadowOf(filter).nextStartedActivityForResult.intent
        val picker = startPicker(request)
        assertEquals("Sell exchanges", picker.title)

        val rows = picker.rows()
        // With no names passed in, every exchange starts checked.
        assertEquals(listOf(true, true, true), rows.checked())
        val gammaswap = rows.getChildAt(2)
        assertEquals("Gammaswap", gammaswap.findViewById<TextView>(R.id.dataTextView).text)
        // Only Gammaswap's row shows both info marks, and the first row shows neither.
        assertEquals(View.VISIBLE, gammaswap.findViewById<View>(R.id.uInfoTextView).visibility)
        assertEquals(View.VISIBLE, gammaswap.findViewById<View>(R.id.xInfoTextView).visibility)
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.uInfoTextView).visibility)
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.xInfoTextView).visibility)
        assertTrue(picker.menuItemVisible(R.id.action_clear_all))

        // Clearing all hides its own menu item. Done with nothing selected then shows a toast and
        // leaves the picker open.
        shadowOf(picker).clickMenuItem(R.id.action_clear_all)
        assertFalse(picker.menuItemVisible(R.id.action_clear_all))
        shadowOf(picker).clickMenuItem(R.id.action_done)
        assertEquals(app.getString(R.string.msg_selected_exs_min), ShadowToast.getTextOfLatestToast())
        assertFalse(picker.isFinishing)

        // Gammaswap is clicked before Alphex, yet the names come back sorted as
        // "Alphex,Gammaswap".
        gammaswap.performClick()
        rows.getChildAt(0).performClick()
        shadowOf(picker).clickMenuItem(R.id.action_done)
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals("Alphex,Gammaswap", result.getStringExtra("names"))
        assertEquals(1, result.getIntExtra("group", -1))

        shadowOf(filter).receiveResult(request, Activity.RESULT_OK, result)
        assertEquals("Alphex, Gammaswap", filter.text(R.id.sellExchangeEditText))
    }

    @Test
    fun cachedExchangesAreUsedForADayAndAllSelectedHandsBackNoNames() {
        // The first picker fetches the exchanges and stores them. The second picker, with
        // Betamarket preselected, uses the stored list, so the server sees one request and pull to
        // refresh is disabled.
        startPicker(Intent(app, ExchangeActivity::class.java)).rows()
        val picker = startPicker(Intent(app, ExchangeActivity::class.java).putExtra("names", "Betamarket"))
        val rows = picker.rows()
        assertEquals(1, server.requests.count { it == "GET exchanges" })
        assertFalse(picker.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isEnabled)
        assertEquals(listOf(false, true, false), rows.checked())

        shadowOf(picker).clickMenuItem(R.id.action_select_all)
        assertFalse(picker.menuItemVisible(R.id.action_select_all))
        shadowOf(picker).clickMenuItem(R.id.action_done)
        // With every exchange selected, the result carries no names extra at all.
        assertFalse(shadowOf(picker).resultIntent.hasExtra("names"))

        // Setting the stored time back one day and one millisecond makes the cache stale, so the
        // next picker fetches again and the request count reaches two.
        prefs.edit().putLong("exs_time", System.currentTimeMillis() - 86_400_001).commit()
        startPicker(Intent(app, ExchangeActivity::class.java)).rows()
        assertEquals(2, server.requests.count { it == "GET exchanges" })
    }

    @Test
    fun failedFetchShowsTheErrorAndAllowsPullToRefresh() {
        // Starting with the server down makes the first fetch fail to connect, and its message is
        // shown in the error view.
        server.stop()
        val picker = startPicker(Intent(app, ExchangeActivity::class.java))
        val error = picker.findViewById<TextView>(R.id.errorTextView)
        waitFor { error.visibility == View.VISIBLE }
        assertTrue(error.text.toString(), error.text.startsWith("Could not load the exchanges: Failed to connect"))

        // A new server on the same port, taken from the build property, lets the pull succeed.
        // rows() then waits for the three rows, and the error view is hidden.
        server = ApiServer(snapshot, URI(System.getProperty(Webservice.BASE_URL_PROPERTY)).port).start()
        picker.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).pull()
        picker.rows()
        assertEquals(View.GONE, error.visibility)

        shadowOf(picker).clickMenuItem(R.id.action_info)
        // The info dialog explains both marks: its text begins with "!: " and has a later line
        // beginning with "?: ".
        val info = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertTrue(info.startsWith("!: ") && info.contains("\n?: "))
    }
}
