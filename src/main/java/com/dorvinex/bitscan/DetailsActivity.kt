/*
 * Shows one record of buy and sell exchange data: tokens, the buy-side maximum and sell-side
 * minimum prices, fees, transfer status, amount and profit. The record arrives as JSON in the
 * launching intent, is decoded with Gson into `data`, and `setData` renders it. A swipe calls
 * `getDataItem`, which fetches a fresh record on the IO dispatcher, re-renders it and restarts a
 * countdown. When the countdown ends, a refresh-prompt menu item appears. Ad views and the
 * remove-ads item follow the ads manager's LiveData, and `onDestroy` cancels the scope's job and
 * the timer.
 */
package com.dorvinex.bitscan

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.dorvinex.bitscan.databinding.ActivityDetailsBinding
import com.dorvinex.bitscan.models.Data
import com.dorvinex.bitscan.utils.ProgressDialog
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.formatPrices
import com.dorvinex.bitscan.utils.getResponseErrorResult
import com.dorvinex.bitscan.utils.log
import com.dorvinex.bitscan.utils.toPlainString
import com.dorvinex.bitscan.utils.toast
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.awaitResponse

class DetailsActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Coroutines launched here run on the main thread, so they may touch views directly. The
     * SupervisorJob keeps one failed child from cancelling the others, and `onDestroy` cancels it.
     */
    override val coroutineContext = Dispatchers.Main + SupervisorJob()
    companion object {
        const val TAG = "details"
        const val EXTRA_DETAILS = "details"
        // Holds the milliseconds left on the countdown, read once when the menu is first prepared.
        const val EXTRA_REMAINING = "remaining"
    }

    /**
     * Set by `App.appComponent.inject` at the start of `onCreate`, and read only after that.
     */
    @Inject
    lateinit var webservice: Webservice

    @Inject
    lateinit var gson: Gson

    private lateinit var binding: ActivityDetailsBinding

    /**
     * Replaced only by a successful refresh with a non-null body, so a failed or empty refresh
     * keeps showing the last record.
     */
    lateinit var data: Data

    private lateinit var progressDialog: ProgressDialog
    /**
     * Stays null until the first `onPrepareOptionsMenu`, which uses that null to start the
     * countdown only once.
     */
    private var timer: CountDownTimer? = null
    /**
     * Null until `onCreateOptionsMenu` runs, so earlier item toggles through `menu?.` do nothing.
     */
    private var menu: Menu? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection comes first, so `gson` is set before the intent extra is decoded below.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        binding = ActivityDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        progressDialog = ProgressDialog(this)
        val item = intent.getStringExtra(EXTRA_DETAILS)
        data = gson.fromJson(item.orEmpty(), Data::class.java)
        setData()
        // Both buttons share one handler, and the URL each opens is the tag that `setData` puts on
        // it.
        binding.buyButton.setOnClickListener(::openEx)
        binding.sellButton.setOnClickListener(::openEx)
        binding.swipeContainer.setOnRefreshListener { getDataItem() }

        with(App.adsManager) {
            binding.adView.loadAd(adRequest)
            // Tied to this activity's lifecycle, and on each change it updates both the remove-ads
            // item and the banner visibility.
            isAdsEnabled.observe(this@DetailsActivity) {
                prepareAdsMenu()
                toggleAdsElements()
            }
        }
    }

    private fun setData() {
        binding.symbolTextView.text =
            getString(R.string.value_symbol, data.btoken, data.qtoken)
        binding.buyButton.text = data.bEx
        binding.buyButton.tag = data.bLink
        binding.sellButton.text = data.sEx
        binding.sellButton.tag = data.sLink

        // `formatPrices` returns a pair of strings at a shared precision: index 0 is the buy
        // maximum and index 1 the sell minimum.
        formatPrices(data.bPriceMax, data.sPriceMin, data.pPrecision).let {
            binding.buyPriceMaxTextView.text = it[0]
            binding.sellPriceMinTextView.text = it[1]
        }

        // Fees are shown as percentages: a `bFee` of 0.002 times 100 gives 0.2.
        val p = 100
        binding.buyFeeTextView.text =
            getString(R.string.value_fee, (data.bFee * p).toPlainString())
        binding.sellFeeTextView.text =
            getString(R.string.value_fee, (data.sFee * p).toPlainString())

        // Withdraw and deposit are three-state; see `getTransferStatusText`.
        binding.withdrawTextView.text = getTransferStatusText(R.string.value_withdraw, data.withdraw)
        binding.depositTextView.text = getTransferStatusText(R.string.value_deposit, data.deposit)

        if (data.amount == null) {
            binding.amountLinearLayout.visibility = View.GONE
        } else {
            binding.amountLinearLayout.visibility = View.VISIBLE
            binding.amountTextView.text = data.amount!!.toPlainString(data.aPrecision)
        }
        binding.difTextView.text = getString(R.string.value_dif, data.dif)
        if (data.profit == null) {
            binding.profitTextView.visibility = View.GONE
        } else {
            binding.profitTextView.visibility = View.VISIBLE
            binding.profitTextView.text = data.profit!!.toPlainString(data.vPrecision)
        }

        // Without a withdraw fee the adjusted section is hidden. With a fee but a null `profit2`,
        // the dif2 and profit2 texts are left as they were.
        if (data.wFee == null) {
            binding.withdrawFeeTextView.text = getString(R.string.value_unknown)
            binding.adjustedProfitLinearLayout.visibility = View.GONE
        } else {
            binding.withdrawFeeTextView.text = data.wFee!!.toPlainString()
            binding.adjustedProfitLinearLayout.visibility = View.VISIBLE
            data.profit2?.let { p2 ->
                binding.dif2TextView.text = getString(R.string.value_dif, data.dif2)
                binding.profit2TextView.text = p2.toPlainString(data.vPrecision)
            }
        }
    }

    private fun getDataItem() {
        launch {
            // The refresh listener is removed during the request so another swipe cannot start a
            // second request; it is restored once the result is in.
            binding.swipeContainer.isRefreshing = true
            binding.swipeContainer.setOnRefreshListener(null)

            // Any exception becomes `Result.Error` carrying its message, or an empty message, so
            // the launch itself does not fail.
            val result = withContext(Dispatchers.IO) {
                try {
                    // The record's tokens, exchange names and fees go to the server as string
                    // query values, with the id passed separately.
                    val params = mutableMapOf(
                        "btoken" to data.btoken, "qtoken" to data.qtoken,
                        "exb" to data.bEx, "exs" to data.sEx,
                        "bfee" to data.bFee.toString(), "sfee" to data.sFee.toString()
                    )
                    val response = webservice.getDataItem(data.id, params).awaitResponse()
                    if (response.isSuccessful) {
                        Result.Success(response.body())
                    } else {
                        getResponseErrorResult(response)
                    }
                } catch (e: Exception) {
                    Result.Error(e.message.orEmpty(), e)
                }
            }

            binding.swipeContainer.isRefreshing = false
            binding.swipeContainer.setOnRefreshListener { getDataItem() }
            // On success the prompt is hidden and the countdown restarts for
            // `PROMPT_REFRESH_TIMER` seconds, for example 60 gives 60000 ms. On error only a toast
            // and log follow, and the timer and prompt stay as they were.
            if (result is Result.Success) {
                toggleRefreshPromptMenuItem(false)
                if (result.data == null) {
                    binding.noticeTextView.visibility = View.VISIBLE
                } else {
                    data = result.data
                    setData()
                    binding.noticeTextView.visibility = View.GONE
                }
                startTimer(TimeUnit.SECONDS.toMillis(MainActivity.PROMPT_REFRESH_TIMER))
            } else if (result is Result.Error) {
                toast(result.message)
                log(result.message)
            }
        }

        // This runs right after `launch` returns, without waiting for the request to finish.
        App.adsManager.showInterstitialAd()
    }

    private fun startTimer(remaining: Long) {
        // Cancelling first keeps just one countdown alive. Only `onFinish` matters, since the
        // one-second ticks do nothing.
        timer?.cancel()
        timer = object : CountDownTimer(remaining, 1000L) {
            override fun onFinish() {
                toggleRefreshPromptMenuItem(true)
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
        timer?.start()
    }

    private fun openEx(view: View) {
        // The tag set in `setData` is turned into a string and opened as a URI with `ACTION_VIEW`.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(view.tag.toString())))
    }

    /**
     * `type` is a label string resource. The result reads "label status", and only the status word
     * is coloured: green when enabled, red when disabled. A null status gets an uncoloured unknown
     * word.
     */
    private fun getTransferStatusText(type: Int, status: Boolean?): CharSequence {
        val ssb = SpannableStringBuilder()
        ssb.append(getString(type))
        ssb.append(" ")
        if (status == true) {
            val span = ForegroundColorSpan(Color.GREEN)
            val start = ssb.length
            ssb.append(getString(R.string.value_enabled))
            ssb.setSpan(span, start, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else if (status == false) {
            val span = ForegroundColorSpan(Color.RED)
            val start = ssb.length
            ssb.append(getString(R.string.value_disabled))
            ssb.setSpan(span, start, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } else {
            ssb.append(getString(R.string.value_unknown))
        }
        return ssb
    }

    private fun toggleAdsElements() {
        binding.adView.visibility = if (App.adsManager.getAdsEnabled()) View.VISIBLE else View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.details_menu, menu)
        // Kept so that `prepareAdsMenu` and `toggleRefreshPromptMenuItem` can change item
        // visibility later.
        this.menu = menu
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The first time the menu is prepared, the countdown starts from the remaining time passed
        // in the intent; later preparations keep the running one, which a refresh restarts. If
        // that extra is absent it is 0, so onFinish fires at once and shows the refresh prompt.
        if (timer == null) startTimer(intent.getLongExtra(EXTRA_REMAINING, 0L))
        prepareAdsMenu()
        return super.onPrepareOptionsMenu(menu)
    }

    private fun prepareAdsMenu() {
        menu?.findItem(R.id.action_remove_ads)?.isVisible = App.adsManager.getAdsEnabled()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_refresh_prompt -> {
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.msg_refresh_prompt))
                    .setPositiveButton(R.string.action_ok, null)
                    .create()
                    .show()
            }
            R.id.action_remove_ads -> {
                // The observer that an earlier tap added is replaced, not joined by another.
                App.billingManager.billingIsInProgress.removeObservers(this)
                // The progress dialog mirrors the billing state, showing while billing is in
                // progress and dismissing when it stops.
                App.billingManager.billingIsInProgress.observe(this) { isInProgress ->
                    if (isInProgress) {
                        progressDialog.show()
                    } else {
                        progressDialog.dismiss()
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

    override fun onDestroy() {
        // Cancelling the job stops a pending refresh from touching views after destroy, and
        // cancelling the timer stops a late `onFinish`.
        coroutineContext[Job]!!.cancel()
        timer?.cancel()
        super.onDestroy()
    }
}
