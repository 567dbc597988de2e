package com.dorvinex.bitscan

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.PlayBilling
import com.android.billingclient.api.Purchase
import com.dorvinex.bitscan.dagger.PREFS_FILE
import com.dorvinex.bitscan.stubs.ApiServer
import com.google.android.gms.ads.FullScreenAd
import java.io.File
import java.net.URI
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app as its host would, against the API stand-in on the port that the build's
 * bitscan.api.url setting names, with the stand-ins reset.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: ApiServer
    lateinit var snapshot: File

    val app: App get() = RuntimeEnvironment.getApplication() as App
    val prefs: SharedPreferences get() = app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    @Before
    fun startServer() {
        PlayBilling.reset()
        FullScreenAd.shown.clear()
        FullScreenAd.loaded.clear()
        snapshot = File.createTempFile("snapshot", ".json").apply { deleteOnExit() }
        File("stubs/java/com/dorvinex/bitscan/stubs/snapshot.json").copyTo(snapshot, overwrite = true)
        server = ApiServer(snapshot, URI(System.getProperty(Webservice.BASE_URL_PROPERTY)).port).start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper until [condition] holds, while the app's requests run on their threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun waitForRequest(prefix: String): String {
        var found: String? = null
        waitFor {
            found = server.requests.lastOrNull { it.startsWith(prefix) }
            found != null
        }
        return found!!
    }

    /** The texts of a list's rows, each row's text views joined by "|". */
    fun RecyclerView.rowTexts(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return (0 until childCount).map { texts(getChildAt(it)).joinToString("|") }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun acceptDisclaimer() = prefs.edit().putBoolean("disclaimer", true).commit()

    fun startMain(): MainActivity {
        acceptDisclaimer()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** An acknowledged subscription that the billing stand-in owns and the API stand-in knows. */
    fun ownPurchase(productId: String, expiryTimeMillis: Long): String {
        val token = "token-${System.nanoTime()}"
        val json = JSONObject().put("packageName", app.packageName).put("productId", productId)
            .put("purchaseToken", token).put("acknowledged", true)
        PlayBilling.purchases += Purchase(json.toString(), "")
        server.registerPurchase(app.packageName, productId, token, expiryTimeMillis)
        return token
    }

    /** Whether the action bar's menu, as the activity last prepared it, shows the item. */
    fun Activity.menuItemVisible(id: Int): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        val bar = window.decorView.findViewById<androidx.appcompat.widget.Toolbar>(androidx.appcompat.R.id.action_bar)
        return bar.menu.findItem(id).isVisible
    }

    /** A tap on a dialog's button, with what the tap posts run. */
    fun androidx.appcompat.app.AlertDialog.click(which: Int) {
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** A pull on the list, as the person's gesture ends: the refresh listener runs when pulling is on. */
fun androidx.swiperefreshlayout.widget.SwipeRefreshLayout.pull() {
    val field = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener")
    field.isAccessible = true
    if (isEnabled) (field.get(this) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener?)?.onRefresh()
}
