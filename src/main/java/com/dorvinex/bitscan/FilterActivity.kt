/*
 * Lets the user edit a scan filter and a notifications switch, then stores the filter as JSON in
 * shared preferences. onCreate reads the stored filter, fills the views from it and wires their
 * listeners. The two exchange fields hand their current choice to ExchangeActivity and get the new
 * one back through exchangesLauncher; the quote token is picked from a dialog over qtokens. Each
 * text field shows display text but keeps its real value in the edit text's tag, where null means
 * "any". The done action builds a Filter from the tags, slider and switches, submits the
 * subscription through App.subsManager when needed, and saves and finishes only after that.
 */
package com.dorvinex.bitscan

import android.app.Activity
import android.content.SharedPreferences
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.dorvinex.bitscan.ExchangeActivity.Companion.ExchangeGroup
import com.dorvinex.bitscan.billing.BillingManager
import com.dorvinex.bitscan.databinding.ActivityFilterBinding
import com.dorvinex.bitscan.models.Filter
import com.dorvinex.bitscan.utils.ProgressDialog
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.toast
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class FilterActivity : AppCompatActivity(), CoroutineScope {

    companion object {
        const val TAG = "filter"
        const val PREFS_KEY_FILTER = "filter"
        /**
         * Choices for the quote token dialog; the tapped index is looked up again in this same
         * list, so order matters only for display.
         */
        val qtokens = listOf(
            "BTC",
            "ETH",
            "WETH",
            "USDT",
            "BCH",
            "USDC",
            "DOGE",
            "LUNA",
            "EOS",
            "TRX",
            "BUSD",
            "HT",
            "DAI",
            "GRT",
            "MKR",
            "ENJ",
            "CHSB",
            "FLOW",
            "ZRX",
            "WAVES",
            "UST",
            "RENBTC",
            "OMG",
            "PAX",
            "CRV",
            "REEF",
        )
    }

    /**
     * Main dispatcher so launched work can touch views; SupervisorJob keeps one failed child from
     * cancelling the others. The whole scope is cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + SupervisorJob()

    private lateinit var binding: ActivityFilterBinding
    private lateinit var exchangesLauncher : ActivityResultLauncher<Intent>
    private lateinit var progressDialog: ProgressDialog
    private var menu: Menu? = null
    /**
     * Read once in onCreate to fill the views. The done action builds a separate local Filter
     * instead of changing this one.
     */
    private lateinit var filter: Filter

    @Inject lateinit var sharedPrefs: SharedPreferences
    @Inject lateinit var gson: Gson

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so sharedPrefs and gson are set before the stored
        // filter is read below.
        App.appComponent.inject(this)
        super.onCreate(savedInstanceState)
        binding = ActivityFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_close_white_24)
        }

        progressDialog = ProgressDialog(this)

        filter = gson.fromJson(sharedPrefs.getString(PREFS_KEY_FILTER, "") ?: "", Filter::class.java)

        setRangeText(filter.minDif, filter.maxDif)
        binding.rangeBar.apply {
            // Two thumbs: index 0 is the minimum and index 1 the maximum. The listener truncates
            // both to Int before showing them.
            values = listOf(filter.minDif.toFloat(), filter.maxDif.toFloat())
            addOnChangeListener { slider, _, _ ->
                setRangeText(slider.values[0].toInt(), slider.values[1].toInt())
            }
        }

        binding.tapSwitch.isChecked = filter.tap ?: false
        binding.tapInfoButton.setOnClickListener {
            AlertDialog
                .Builder(this)
                .setTitle(R.string.title_tap_info)
                .setMessage(R.string.text_tap_info)
                .setPositiveButton(R.string.action_ok, null)
                .create().show()
        }

        // Unlike the other switches, unknown is on when its field is null. The done action stores
        // it as null when on and false when off; tap, withdraw and deposit store true when on and
        // null when off.
        binding.unknownSwitch.isChecked = filter.unknown ?: true
        binding.withdrawableSwitch.isChecked = filter.withdraw ?: false
        binding.depositableSwitch.isChecked = filter.deposit ?: false

        binding.notificationsSwitch.apply {
            // Starts from the subscription's saved enabled state.
            isChecked = App.subsManager.subscription.enabled

            // A purchase marked new turns the switch on, and a null purchase turns it off. A
            // purchase that exists but is not new leaves the switch unchanged.
            App.billingManager.newOpsSubPurchase.observe(this@FilterActivity) {
                if (it != null) {
                    if (it.new) {
                        isChecked = true
                    }
                } else {
                    isChecked = false
                }
            }

            setOnCheckedChangeListener { buttonView, isChecked ->
                val billingManager = App.billingManager
                // Notifications need the subscription: start the purchase flow instead
                if (isChecked && billingManager.newOpsSubPurchase.value == null) {
                    // Undoes the user's tap. The switch turns on only through the purchase
                    // observer above, once a new purchase arrives.
                    buttonView.isChecked = false
                    // Shows the progress dialog while billing is busy and hides it when billing
                    // stops.
                    billingManager.billingIsInProgress.observe(this@FilterActivity) { isInProgress ->
                        if (isInProgress) {
                            if (!progressDialog.isShowing) {
                                progressDialog.show()
                            }
                        } else {
                            progressDialog.dismiss()
                        }
                    }
                    launch {
                        // Runs in this activity's scope, so onDestroy cancels it if it is still
                        // pending.
                        billingManager.querySkuDetails(BillingManager.SubscriptionId.NEW_OPPORTUNITIES.value, true)
                    }
                }
            }
        }

        binding.notificationsInfoButton.setOnClickListener {
            AlertDialog
                .Builder(this)
                .setTitle(R.string.title_notifications_info)
                .setMessage(R.string.text_notifications_info)
                .setPositiveButton(R.string.action_ok, null)
                .create().show()
        }

        setTextInputLayoutListeners(binding.quoteTokenInputLayout) {
            onQuoteTokenClick()
        }
        // The same token is used as the display text and as the tag.
        setQuoteToken(filter.qtoken)

        setTextInputLayoutListeners(binding.buyExchangeInputLayout) {
            onExchangesClick(ExchangeGroup.BUY.ordinal)
        }
        setExchanges(ExchangeGroup.BUY.ordinal, filter.exb)

        setTextInputLayoutListeners(binding.sellExchangeInputLayout) {
            onExchangesClick(ExchangeGroup.SELL.ordinal)
        }
        setExchanges(ExchangeGroup.SELL.ordinal, filter.exs)

        // The group extra falls back to BUY when it is missing. If the names extra is null,
        // setExchanges resets that field to "any".
        exchangesLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.also { data ->
                    setExchanges(
                        data.getIntExtra(ExchangeActivity.EXTRA_GROUP, ExchangeGroup.BUY.ordinal),
                        data.getStringExtra(ExchangeActivity.EXTRA_NAMES)
                    )
                }
            }
        }
    }

    /**
     * A tap on the layout or on its edit text runs action. On the exchange fields the end icon
     * clears the field when it holds a value (non-null tag) and otherwise opens the picker. The
     * quote token field gets no end-icon handler, so it cannot be cleared back to "any".
     */
    private fun setTextInputLayoutListeners(inputLayout: TextInputLayout, action: () -> Unit) {
        inputLayout.setOnClickListener {
            action()
        }

        val text = inputLayout.editText as TextInputEditText

        if (inputLayout != binding.quoteTokenInputLayout) {
            inputLayout.setEndIconOnClickListener {
                if (text.tag == null) {
                    action()
                } else {
                    onEndIconClick(inputLayout)
                }
            }
        }

        text.setOnClickListener {
            action()
        }
    }

    /**
     * For the exchange fields, the end icon becomes a close icon so that the next tap on it clears
     * the value.
     */
    private fun handleTextInput(inputLayout: TextInputLayout, text: String?, tag: Any?) {
        (inputLayout.editText as TextInputEditText).apply {
            setText(text)
            this.tag = tag
        }

        if (inputLayout != binding.quoteTokenInputLayout) {
            inputLayout.endIconDrawable = AppCompatResources.getDrawable(this@FilterActivity, R.drawable.ic_close_grey_24)
        }
    }

    /**
     * Returns the field to "any": value_any text, a null tag, and a chevron icon whose tap opens
     * the picker again.
     */
    private fun onEndIconClick(inputLayout: TextInputLayout) {
        (inputLayout.editText as TextInputEditText).apply {
            setText(getString(R.string.value_any))
            tag = null
        }
        inputLayout.endIconDrawable = AppCompatResources.getDrawable(this@FilterActivity, R.drawable.ic_chevron_right_grey_24)
    }

    private fun setRangeText(min: Int, max: Int) {
        binding.rangeTextView.text = getString(R.string.value_profit_range, min, max)
    }

    private fun onQuoteTokenClick() {
        AlertDialog
            .Builder(this)
            .setTitle(R.string.title_quote_token)
            .setItems(qtokens.toTypedArray()) { _, i ->
                setQuoteToken(qtokens[i])
            }
            .create().show()
    }

    private fun setQuoteToken(token: String?) {
        handleTextInput(binding.quoteTokenInputLayout, token, token)
    }

    /**
     * Passes the current comma-separated choice, if any, and the group ordinal. The answer arrives
     * in exchangesLauncher's callback.
     */
    private fun onExchangesClick(group: Int) {
        val intent = Intent(this, ExchangeActivity::class.java)
        binding.run {
            (if (group == ExchangeGroup.BUY.ordinal) buyExchangeEditText else sellExchangeEditText)
                .tag?.let {
                    intent.putExtra(ExchangeActivity.EXTRA_NAMES, it.toString())
                }
        }
        intent.putExtra(ExchangeActivity.EXTRA_GROUP, group)
        exchangesLauncher.launch(intent)
    }

    /**
     * For example, "A,B" is shown as "A, B", because joinToString uses ", " by default, and the
     * tag stays "A,B". A null value resets the field to "any".
     */
    private fun setExchanges(group: Int, exs: String?) {
        val inputLayout = if (group == ExchangeGroup.BUY.ordinal) binding.buyExchangeInputLayout else binding.sellExchangeInputLayout
        exs?.also {
            handleTextInput(
                inputLayout,
                it.split(",").joinToString(),
                it
            )
        } ?: run {
            onEndIconClick(inputLayout)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu

        menuInflater.inflate(R.menu.filter_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Leaving through home discards all edits and only clears the new-purchase flag.
            android.R.id.home -> {
                resetPurchaseNewFlag()
                finish()
            }
            R.id.action_done -> {
                // Exchange tags are null when the field means "any", which carries that meaning
                // into the Filter. The switches follow the null encoding described where they are
                // filled in onCreate.
                val filter = Filter(
                    binding.buyExchangeEditText.tag?.toString(),
                    binding.sellExchangeEditText.tag?.toString(),
                    binding.quoteTokenEditText.tag.toString(),
                    binding.rangeBar.values[0].toInt(),
                    binding.rangeBar.values[1].toInt(),
                    if (binding.unknownSwitch.isChecked) null else false,
                    if (binding.withdrawableSwitch.isChecked) true else null,
                    if (binding.depositableSwitch.isChecked) true else null,
                    if (binding.tapSwitch.isChecked) true else null,
                )

                val subsManager = App.subsManager
                val isEnabled = binding.notificationsSwitch.isChecked
                // copy keeps every other subscription field and replaces only enabled and filter.
                val newSubscription = subsManager.subscription.copy(
                    enabled = isEnabled,
                    filter = filter
                )

                // The subscription is submitted unless notifications stay off
                if (isEnabled || subsManager.subscription.enabled != isEnabled) {
                    progressDialog.show()

                    // Saving waits for the submit result. On an error the message is shown as a
                    // toast, the activity stays open and the filter is not saved.
                    subsManager.submitResult.observe(this) {
                        progressDialog.dismiss()
                        when (it) {
                            is Result.Success -> {
                                saveAndFinish(filter)
                            }
                            is Result.Error -> {
                                toast(it.message)
                            }
                        }
                    }
                    subsManager.submit(newSubscription)
                } else {
                    // Notifications were off and remain off, so there is nothing to submit.
                    saveAndFinish(filter)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun resetPurchaseNewFlag() {
        // Clears the flag so the purchase observer no longer forces the switch on the next time
        // this screen opens.
        App.billingManager.newOpsSubPurchase.value?.new = false
    }

    private fun saveAndFinish(filter: Filter) {
        resetPurchaseNewFlag()
        // Writes under the same key that onCreate reads. apply commits the change in the
        // background.
        sharedPrefs.edit().putString(PREFS_KEY_FILTER, gson.toJson(filter)).apply()
        // Returns the launching intent as the result data.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onDestroy() {
        // Cancels the scope's job, which stops any billing query that is still running.
        coroutineContext.cancel()
        super.onDestroy()
    }
}
