/*
 * Opens DetailsActivity the way a user does, by tapping the first row of the main list and
 * building the activity from the intent that the tap started. The first test checks the prices,
 * fees, profits and exchange link shown for that row. The second test edits the snapshot file
 * behind the server and pulls to refresh. It then checks the updated values, the notice shown once
 * the pair no longer matches, and the toast after the server stops.
 */
package com.dorvinex.bitscan

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** J5: a tapped row opens its details, which a pull updates from the server. */
class DetailsActivityTest : AppTest() {

    private fun openFirstRow(): DetailsActivity {
        acceptDisclaimer()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        waitFor { recycler.adapter!!.itemCount > 0 }
        // Lays the list out so that its first row exists as a child view before it is clicked.
        recycler.rowTexts()
        recycler.getChildAt(0).performClick()
        // The shadow captures the intent that the click started. Building DetailsActivity from it
        // carries the row's data over.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
    }

    private fun DetailsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tappedRowShowsItsDetailsAndButtonsOpenTheExchanges() {
        val details = openFirstRow()

        assertEquals("ETH/BTC", details.text(R.id.symbolTextView))
        assertEquals("0.05210", details.text(R.id.buyPriceMaxTextView))
        assertEquals("0.05390", details.text(R.id.sellPriceMinTextView))
        assertEquals("Fee 0.1%", details.text(R.id.buyFeeTextView))
        assertEquals("Fee 0.3%", details.text(R.id.sellFeeTextView))
        assertEquals("Withdraw on", details.text(R.id.withdrawTextView))
        assertEquals("Deposit off", details.text(R.id.depositTextView))
        assertEquals("8.000", details.text(R.id.amountTextView))
        assertEquals("3.04%", details.text(R.id.difTextView))
        assertEquals("0.012690", details.text(R.id.profitTextView))
        assertEquals("0.005", details.text(R.id.withdrawFeeTextView))
        assertEquals("2.98%", details.text(R.id.dif2TextView))
        assertEquals("0.012421", details.text(R.id.profit2TextView))

        details.findViewById<Button>(R.id.sellButton).apply { assertEquals("Gammaswap", text) }.performClick()
        val opened = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://gammaswap.example/pair/ETHBTC", opened.dataString)
    }

    @Test
    fun pullUpdatesFromTheServerOrShowsTheNoticeWhenTheItemIsGone() {
        val details = openFirstRow()
        val swipe = details.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)

        // Raising this bid in the file changes what the server returns for the next request.
        snapshot.writeText(snapshot.readText().replace("\"bid\": 0.05390", "\"bid\": 0.05450"))
        swipe.pull()
        waitFor { details.text(R.id.sellPriceMinTextView) == "0.05450" }
        // The refresh asks for this one item by its own path instead of reloading the whole list.
        assertTrue(server.requests.last(), server.requests.last().startsWith("GET data/1003?"))
        assertEquals("4.19%", details.text(R.id.difTextView))
        assertEquals(View.GONE, details.findViewById<View>(R.id.noticeTextView).visibility)

        // Changing this pair's base from ETH to EOS leaves no matching item, so the next pull
        // shows the notice and keeps the last prices on screen.
        snapshot.writeText(snapshot.readText().replace("\"base\": \"ETH\", \"quote\": \"BTC\", \"ask\": 0.05400", "\"base\": \"EOS\", \"quote\": \"BTC\", \"ask\": 0.05400"))
        swipe.pull()
        waitFor { details.findViewById<View>(R.id.noticeTextView).visibility == View.VISIBLE }
        assertEquals("0.05450", details.text(R.id.sellPriceMinTextView))

        // With the server stopped, the pull fails and the error appears as a toast.
        server.stop()
        swipe.pull()
        waitFor { ShadowToast.getLatestToast() != null }
    }
}
