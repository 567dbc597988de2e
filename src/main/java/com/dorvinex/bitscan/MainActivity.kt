/*
 * Loads a saved search filter from SharedPreferences, posts it to the webservice as a string map,
 * and lists the returned items in a RecyclerView. At startup the filter JSON is read, rewritten
 * for stored version codes below 13, and saved back when it was new or rewritten; it is read again
 * whenever FilterActivity returns RESULT_OK. Each successful load restarts a 60-second countdown.
 * Its remaining time goes to DetailsActivity when an item is tapped, and when it ends a
 * refresh-prompt menu item appears. Requests run as coroutines on the main dispatcher, and
 * onDestroy cancels their job.
 */
package com.dorvinex.bitscan

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dorvinex.bitscan.dagger.PREFS_KEY_DISCLAIMER
import com.dorvinex.bitscan.dagger.PREFS_KEY_VERSION
import com.dorvinex.bitscan.databinding.ActivityMainBinding
import com.dorvinex.bitscan.models.Data
import com.dorvinex.bitscan.models.Filter
import com.dorvinex.bitscan.utils.ProgressDialog
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.getResponseErrorResult
import com.dorvinex.bitscan.utils.log
import com.dorvinex.bitscan.utils.toast
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse

/**
 * Acts as its own CoroutineScope so getData can call launch directly, tying requests to this
 * activity's lifetime.
 */
class MainActivity : AppCompatActivity(), CoroutineScope {

    @Inject
    lateinit var webservice: Webservice
    @Inject
    lateinit var sharedPrefs: SharedPreferences
    @Inject
    lateinit var gson: Gson

    companion object {
        const val EXTRA_TAG = "tag"
        const val EXTRA_TIME = "time"
        /**
         * Countdown length in seconds; converted to milliseconds, 60 becomes 60,000.
         */
        const val PROMPT_REFRESH_TIMER = 60L
    }

    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the others.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()
    private lateinit var binding: ActivityMainBinding
    private lateinit var filter: Filter
    private val adapter = DataAdapter {
        clickListener(it)
    }
    private var timer: CountDownTimer? = null
    /**
     * Updated on every timer tick and stays 0 until the first countdown starts, so a tap before
     * then passes 0 as the remaining time.
     */
    private var millisUntilFinished = 0L
    private lateinit var progressDialog: ProgressDialog
    private lateinit var filterLauncher: ActivityResultLauncher<Intent>
    private var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so webservice, sharedPrefs and gson are set before anything below
        // reads them.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        progressDialog = ProgressDialog(this)

        // Holds the previously stored version code, or the current one on first run, so a fresh
        // install never triggers the rewrite below.
        val versionCode = checkVersion()
        var save = false

        var str = sharedPrefs.getString(FilterActivity.PREFS_KEY_FILTER, "") ?: ""

        if (str.isNotEmpty()) {
            // Every "token" in the stored JSON becomes "qtoken" before parsing, and the rewritten
            // text is then saved.
            if (versionCode < 13) {
                str = str.replace("token", "qtoken")
                save = true
            }

            filter = gson.fromJson(str, Filter::class.java)
        } else {
            filter = Filter()
            save = true
        }

        if (save) {
            sharedPrefs.edit().putString(FilterActivity.PREFS_KEY_FILTER, gson.toJson(filter)).apply()
        }

        // The Activity Result API requires registration before the activity is started, which is
        // why this is done inside onCreate.
        filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                val json = sharedPrefs.getString(FilterActivity.PREFS_KEY_FILTER, "") ?: ""
                filter = gson.fromJson(json, Filter::class.java)
                getData()
            }
        }

        // An incoming tag extra can forward straight to the filter screen or to the details
        // screen.
        when (intent.getStringExtra(EXTRA_TAG) ?: "") {
            FilterActivity.TAG -> launchFilterActivity()
            DetailsActivity.TAG -> {
                val data = intent.getStringExtra(DetailsActivity.EXTRA_DETAILS) ?: ""
                // Remaining time is launch time plus 60 s minus now; a time 20 s ago gives 40,000
                // ms, and a time over 60 s ago gives a negative value.
                val remaining =
                    (intent.getLongExtra(EXTRA_TIME, 0).milliseconds + PROMPT_REFRESH_TIMER.seconds) -
                        System.currentTimeMillis().milliseconds
                launchDetailsActivity(data, remaining.inWholeMilliseconds)
            }
        }

        binding.recycler.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = this@MainActivity.adapter
            addItemDecoration(DividerItemDecoration(this@MainActivity, DividerItemDecoration.VERTICAL))
        }

        val adsManager = App.adsManager

        binding.adView.loadAd(adsManager.adRequest)
        // The observer can run more than once, so each change re-syncs both the menu item and the
        // banner.
        adsManager.isAdsEnabled.observe(this) {
            prepareAdsMenu()
            toggleAdsElements()
        }

        getData()

        // Only the key's presence counts, and it is written only when the user accepts.
        if (!sharedPrefs.contains(PREFS_KEY_DISCLAIMER)) {
            showDisclaimer()
        }
    }

    private fun checkVersion(): Int {
        val versionCode =
            when {
                SDK_INT >= Build.VERSION_CODES.P -> packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
                else -> packageManager.getPackageInfo(packageName, 0).versionCode
            }

        // For example, with 12 stored and 14 installed, 14 is written and 12 is returned.
        val prevVersion = if (sharedPrefs.contains(PREFS_KEY_VERSION)) sharedPrefs.getInt(PREFS_KEY_VERSION, 0) else versionCode
        val prevVersionExists = sharedPrefs.contains(PREFS_KEY_VERSION)

        // The write happens when the stored code is missing or differs from the installed one.
        if (prevVersion != versionCode || !prevVersionExists) {
            sharedPrefs.edit().putInt(PREFS_KEY_VERSION, versionCode).apply()
        }

        return prevVersion
    }

    private fun showDisclaimer() {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.title_disclaimer)
            setMessage(R.string.text_disclaimer)
            // Back and outside taps cannot close it, so the user must accept or decline.
            setCancelable(false)
            setPositiveButton(R.string.action_accept) { _, _ ->
                sharedPrefs.edit().putBoolean(PREFS_KEY_DISCLAIMER, true).apply()
            }
            // Declining asks for confirmation. OK closes the app and removes the task, while
            // Cancel shows the disclaimer again.
            setNegativeButton(R.string.action_decline) { _, _ ->
                AlertDialog.Builder(this@MainActivity).apply {
                    setMessage(R.string.confirm_disclaimer_decline)

                    setPositiveButton(R.string.action_ok) { _, _ ->
                        finishAndRemoveTask()
                    }
                    setNegativeButton(R.string.action_cancel) { _, _ ->
                        showDisclaimer()
                    }
                }.create().show()
            }
        }.create().show()
    }

    private fun toggleAdsElements() {
        binding.adView.isVisible = App.adsManager.getAdsEnabled()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // Kept so prepareAdsMenu and toggleRefreshPromptMenuItem can reach items later; both do
        // nothing while it is null.
        this.menu = menu
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        prepareAdsMenu()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun prepareAdsMenu() {
        menu?.findItem(R.id.action_remove_ads)?.isVisible = App.adsManager.getAdsEnabled()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> launchFilterActivity()
            R.id.action_refresh_prompt -> {
                AlertDialog.Builder(this).apply {
                    setMessage(getString(R.string.msg_refresh_prompt))
                    setPositiveButton(R.string.action_ok, null)
                }.create().show()
            }
            R.id.action_remove_ads -> {
                // The observer that an earlier tap added is replaced, not joined by another.
                App.billingManager.billingIsInProgress.removeObservers(this)
                // The progress dialog follows the billing flag, showing while it is true and
                // dismissed when false.
                App.billingManager.billingIsInProgress.observe(this) {
                    when {
                        it -> progressDialog.show() // Billing is in progress
                        else -> {
                            progressDialog.dismiss()
                        }
                    }
                }
                App.adsManager.showRewardDialog()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun toggleRefreshPromptMenuItem(visible: Boolean) {
        menu?.findItem(R.id.action_refresh_prompt)?.isVisible = visible
    }

    private fun launchFilterActivity() {
        filterLauncher.launch(Intent(this, FilterActivity::class.java))
    }

    private fun launchDetailsActivity(data: String, remaining: Long) {
        Intent(this, DetailsActivity::class.java).run {
            putExtra(DetailsActivity.EXTRA_DETAILS, data)
            putExtra(DetailsActivity.EXTRA_REMAINING, remaining)
            startActivity(this)
        }
    }

    /**
     * A null item is ignored. Otherwise it is sent as JSON together with whatever countdown time
     * remains.
     */
    private fun clickListener(clickedData: Data?) {
        clickedData?.let {
            val data = gson.toJson(it)
            launchDetailsActivity(data, millisUntilFinished)
        }
    }

    private fun getData() {
        launch {
            // The request body is parsed from the stored JSON as a flat string map, not built from
            // the filter field.
            val body: Map<String, String> = gson.fromJson(
                sharedPrefs.getString(FilterActivity.PREFS_KEY_FILTER, "") ?: "",
                object : TypeToken<Map<String, String>>() {}.type
            )

            binding.noResultsTextView.isVisible = false

            // The spinner is shown and swipe-to-refresh is disabled, so only one request runs at a
            // time.
            binding.swipeContainer.run {
                isRefreshing = true
                setOnRefreshListener(null) // We don't want the user to refresh while we already are
            }

            // The network call runs on the IO dispatcher. Any thrown exception becomes a
            // Result.Error, with an empty message when the exception has none.
            val result = withContext(Dispatchers.IO) {
                try {
                    val response = webservice.getData(body).awaitResponse()
                    when {
                        response.isSuccessful -> Result.Success(response.body()!!)
                        else -> getResponseErrorResult(response)
                    }
                } catch (e: Exception) {
                    Result.Error(e.message ?: "", e)
                }
            }

            // The listener is put back once the request has finished, whatever the result.
            binding.swipeContainer.isRefreshing = false
            binding.swipeContainer.setOnRefreshListener { getData() }

            when (result) {
                is Result.Success -> {
                    // Fresh data hides the refresh prompt and starts a new 60-second window.
                    toggleRefreshPromptMenuItem(false)
                    startTimer()
                    binding.noResultsTextView.isVisible = result.data.isEmpty()
                    adapter.setValues(filter.tap, result.data)
                }
                is Result.Error -> {
                    toast(result.message)
                    log(result.message)
                }
            }
        }

        // launch returns at once, so the interstitial is requested while the request is still
        // running, not after it.
        App.adsManager.showInterstitialAd()
    }

    private fun startTimer() {
        // The previous countdown is cancelled so only one timer ever updates millisUntilFinished.
        timer?.cancel()

        // Runs 60,000 ms, ticking every 1000 ms.
        timer = object : CountDownTimer(PROMPT_REFRESH_TIMER.seconds.inWholeMilliseconds, 1000) {
            override fun onTick(untilFinish: Long) {
                millisUntilFinished = untilFinish
            }

            override fun onFinish() {
                toggleRefreshPromptMenuItem(true)
            }
        }.start()
    }

    override fun onDestroy() {
        // Cancelling the job stops an unfinished getData from touching views after the activity is
        // destroyed.
        coroutineContext.job.cancel()
        timer?.cancel()
        super.onDestroy()
    }
}
