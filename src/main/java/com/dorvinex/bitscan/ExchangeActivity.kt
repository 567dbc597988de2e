/*
 * Lets the user pick which exchanges to include for a buy or sell group and hands the choice back
 * to the caller in the launching intent. onCreate shows the list saved as JSON in shared
 * preferences if it is under a day old, and otherwise calls getExchanges, which loads it from the
 * web service and saves it with a timestamp. setExchanges passes the list and the preselected
 * names to the adapter. The adapter's selection callback runs prepareOptionsMenu, and the done
 * action writes the chosen names back as a comma-separated extra.
 */
package com.dorvinex.bitscan

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvinex.bitscan.databinding.ActivityExchangeBinding
import com.dorvinex.bitscan.models.Exchange
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.getResponseErrorResult
import com.dorvinex.bitscan.utils.log
import com.dorvinex.bitscan.utils.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext

class ExchangeActivity : AppCompatActivity(), CoroutineScope {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope's other coroutines. The Main
     * dispatcher lets coroutines touch views directly. onDestroy cancels this job.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    @Inject
    lateinit var webservice: Webservice
    @Inject
    lateinit var sharedPrefs: SharedPreferences
    @Inject
    lateinit var gson: Gson

    private lateinit var binding: ActivityExchangeBinding

    /**
     * Called by the adapter when the selection changes, so the select-all and clear-all items stay
     * in step with it.
     */
    private val adapter = ExchangeAdapter {
        prepareOptionsMenu()
    }

    /**
     * Assigned only when the cached list is read; reading it before then would throw.
     */
    private lateinit var exs: List<Exchange>

    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first so the injected fields are set before any later step of onCreate
        // reads them.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)

        binding = ActivityExchangeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_close_white_24)
        }

        // A missing extra defaults to BUY, and any other ordinal gets the sell title.
        val group = intent.getIntExtra(EXTRA_GROUP, ExchangeGroup.BUY.ordinal)
        title = getString(if (group == ExchangeGroup.BUY.ordinal) R.string.title_buy_exchanges else R.string.title_sell_exchanges)

        binding.recycler.run {
            layoutManager = LinearLayoutManager(this@ExchangeActivity)
            adapter = this@ExchangeActivity.adapter
            addItemDecoration(DividerItemDecoration(this@ExchangeActivity, DividerItemDecoration.VERTICAL))
        }

        binding.swipeContainer.setOnRefreshListener {
            getExchanges()
        }

        // With no saved time the stored value is 0, and 0 + 86,400,000 ms is always earlier than
        // now, so the list is fetched. A list saved under a day ago is read from the cache
        // instead.
        if (sharedPrefs.getLong(PREFS_KEY_EXS_TIME, 0) + TimeUnit.DAYS.toMillis(EXS_UPDATE_TIMER) < System.currentTimeMillis() ) {
            //cached exchanges are older than timer
            getExchanges()
        } else {
            val json = sharedPrefs.getString(PREFS_KEY_EXS, "")
            if (json != null) {
                val ltype = object : TypeToken<MutableList<Exchange>>() {}.type
                exs = gson.fromJson(json, ltype)
                // Pull-to-refresh stays off while the cached list is shown.
                binding.swipeContainer.isEnabled = false
                setExchanges(exs)
            } else {
                getExchanges() // fallback
            }
        }
    }

    /**
     * Starts on the main thread and moves only the network call to IO. Swipe is disabled during
     * the request so a second refresh can't start alongside it.
     */
    private fun getExchanges() = launch {
        binding.swipeContainer.isRefreshing = true
        binding.swipeContainer.isEnabled = false
        binding.errorTextView.visibility = View.GONE

        val result: Result<List<Exchange>> = withContext(Dispatchers.IO) {
            try {
                val response = webservice.getExchanges().awaitResponse()
                if (response.isSuccessful) {
                    // A null body throws here, inside the try, so it ends up as a Result.Error.
                    Result.Success(response.body()!!)
                } else {
                    getResponseErrorResult(response)
                }
            } catch (e: Exception) {
                Result.Error(e.message ?: "", e)
            }
        }

        binding.swipeContainer.isRefreshing = false

        when (result) {
            is Result.Success -> {
                binding.errorTextView.visibility = View.GONE
                //Save exchanges as JSON to shared preferences
                with (sharedPrefs.edit()) {
                    // The timestamp and the JSON are saved together, and onCreate checks this
                    // timestamp to decide whether the cache has expired.
                    putLong(PREFS_KEY_EXS_TIME, System.currentTimeMillis())
                    putString(PREFS_KEY_EXS, gson.toJson(result.data))
                    apply()
                }
                setExchanges(result.data)
            }
            is Result.Error -> {
                binding.errorTextView.run {
                    visibility = View.VISIBLE
                    text = getString(R.string.msg_error_loading_exchanges, result.message)
                }
                // Re-enabled only on error so the user can retry. After a success it stays
                // disabled.
                binding.swipeContainer.isEnabled = true
                toast(result.message)
                log(result.message)
            }
        }

    }

    private fun setExchanges(exchanges: List<Exchange>) {
        // Names passed in by the caller preselect those exchanges. If the extra is absent, every
        // exchange starts selected.
        adapter.setValues(
                exchanges,
                intent.getStringExtra(EXTRA_NAMES)?.split(",")?.toMutableList()
                        ?: exchanges.map { it.name }.toMutableList()
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.exchange_menu, menu)
        return true
    }

    /**
     * Refreshes item visibility, then returns the superclass result.
     */
    override fun onPrepareOptionsMenu(menu: Menu) = prepareOptionsMenu().run {
        super.onPrepareOptionsMenu(menu)
    }

    private fun prepareOptionsMenu() {
        // Example: with 3 of 5 items selected, both clear-all and select-all are visible. With 5
        // of 5, only clear-all shows.
        val selectedCount = adapter.selectedItems.size
        menu?.let {
            val clrAll = it.findItem(R.id.action_clear_all)
            clrAll?.isVisible = selectedCount > 0

            val selAll = it.findItem(R.id.action_select_all)
            selAll?.isVisible =  selectedCount < adapter.itemCount
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.action_clear_all -> {
                adapter.clearAll()
            }
            R.id.action_select_all -> {
               adapter.selectAll()
            }
            R.id.action_done -> {
                val selected = adapter.selectedItems
                if (selected.size < 1) {
                    toast(getString(R.string.msg_selected_exs_min))
                } else {
                    // A partial selection is sorted so the joined string has a stable order. A
                    // full selection removes the extra, which setExchanges reads again as all
                    // selected.
                    if (selected.size < adapter.itemCount) {
                        selected.sort()
                        intent.putExtra(EXTRA_NAMES, selected.joinToString(","))
                    } else {
                        intent.removeExtra(EXTRA_NAMES)
                    }

                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            R.id.action_info -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.title_exchanges_info)
                        .setMessage(getString(
                                R.string.text_exchanges_info,
                                getString(R.string.value_exclamation),
                                getString(R.string.value_question))
                        )
                        .setPositiveButton(R.string.action_ok, null)
                        .create()
                        .show()
            }
        }

        // Every branch falls through to the superclass, whatever was handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Stops a pending getExchanges so it cannot update views after the activity is destroyed.
        coroutineContext[Job]!!.cancel()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_GROUP = "group"
        const val EXTRA_NAMES = "names"
        const val PREFS_KEY_EXS = "exs"
        const val PREFS_KEY_EXS_TIME = "exs_time"
        /**
         * Counted in days and converted with TimeUnit.DAYS when the cache age is checked.
         */
        const val EXS_UPDATE_TIMER = 1L // days

        /**
         * Only the ordinal travels in the intent, via EXTRA_GROUP.
         */
        enum class ExchangeGroup {
            BUY,
            SELL
        }
    }
}
