package com.dorvinex.bitscan

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * J1: the host starts the app through App and the manifest's launcher activity. This is also the
 * README's start: it prints the main screen's rows, computed by the API stand-in.
 */
class AppStartTest : AppTest() {
    @Test
    fun launcherOpensMainActivityWithRows() {
        acceptDisclaimer()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(launch)).setup().get()
        val recycler = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        waitFor { recycler.adapter!!.itemCount > 0 }

        val rows = recycler.rowTexts()
        rows.forEach { println("main screen row: $it") }
        assertTrue(rows.first(), rows.first().startsWith("ETH|3.04%|Alphex"))
    }
}
