/*
 * Shows a dialog with two choices: watch a rewarded ad, or buy a subscription when SKU details
 * arrive as JSON in the arguments. newInstance stores that JSON. onCreateDialog inflates the
 * binding and gives its root to an AlertDialog. onViewCreated then parses the SKU and wires both
 * buttons. The ad button observes AdsManager's load result once and then asks it to load; success
 * shows the ad and closes the dialog, while an error re-enables the button and clears the result.
 * The binding exists from onCreateDialog until onDestroyView.
 */
package com.dorvinex.bitscan.ads

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.SkuDetails
import com.dorvinex.bitscan.App
import com.dorvinex.bitscan.R
import com.dorvinex.bitscan.databinding.DialogRewardBinding
import com.dorvinex.bitscan.utils.Result
import com.dorvinex.bitscan.utils.observeOnce

class RewardDialog : DialogFragment() {

    private var mContext: Context? = null

    private var skuDetails: SkuDetails? = null

    private var _binding: DialogRewardBinding? = null
    /**
     * Throws if read before onCreateDialog or after onDestroyView has nulled the backing field.
     */
    private val binding get() = _binding!!


    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            // The binding is inflated here rather than in onCreateView, so the dialog and the
            // fragment share one root view.
            _binding = DialogRewardBinding.inflate(it.layoutInflater)
            AlertDialog.Builder(it).apply {
                setView(binding.root)
            }.create()
         } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Returns the root built in onCreateDialog, so onCreateDialog must already have run.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A dialog recreated from saved state closes itself instead of restoring.
        if (savedInstanceState != null) {
            dismiss()
        }

        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Without this argument skuDetails stays null, and the billing section is hidden
            // further down.
            it.getString(ARG_SKUDETAILS)?.let { skuDetails ->
                this.skuDetails = SkuDetails(skuDetails)
            }
        }

        binding.apply {
            watchTextView.text = getRewardPrompt()
            watchButton.setOnClickListener {
                watchButton.isEnabled = false
                progressBar.visibility = View.VISIBLE
                loadTextView.text = getString(R.string.msg_loading_reward)
                loadTextView.visibility = View.VISIBLE
                val adsManager = App.adsManager
                // Observing starts before loadRewardedAd is called.
                adsManager.rewardedAdLoadResult.observeOnce(viewLifecycleOwner) {
                    if (it is Result.Success) {
                        adsManager.showRewardedAd()
                        dismiss()
                    } else if (it is Result.Error) {
                        watchButton.isEnabled = true
                        progressBar.visibility = View.GONE
                        loadTextView.text = it.message
                        // Clears the stored load result so the user can tap again to retry.
                        adsManager.clearRewardedAdLoadResult()
                    }
                }
                adsManager.loadRewardedAd()
            }

            skuDetails?.let {
                val price = it.price
                subscribeTextView.text = getString(R.string.prompt_sub_purchase, price)
                proceedButton.setOnClickListener {
                    val billingManager = App.billingManager
                    // skuDetails cannot be null here because this listener is only set inside the
                    // null check above.
                    billingManager.launchBillingFlow(skuDetails!!)
                    dismiss()
                }
            } ?: run {
                // With no SKU details there is no price to show, so the whole billing section is
                // hidden.
                billingLayout.visibility = View.GONE
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed views are not kept alive.
        this._binding = null
    }


    override fun onDetach() {
        super.onDetach()
        this.mContext = null
    }

    private fun getRewardPrompt(): String {
        var rewardIntervalUnit: Int //R.string.hours
        var rewardIntervalValue: Long //2
        // Treats the interval as seconds and picks the largest unit it reaches, dividing with
        // truncation. For example, 7200 reaches an hour and gives 2 hours, while 90000 gives 1 day
        // and drops the remainder.
        val rewardInterval = AdsManager.REWARD_TIMER

        val day: Long = 24 * 60 * 60
        val hour: Long = 60 * 60
        val minute: Long = 60

        if (rewardInterval >= day) {
            rewardIntervalUnit = R.string.days
            rewardIntervalValue = rewardInterval / day
            if (rewardIntervalValue == 1L) rewardIntervalUnit = R.string.day
        } else if (rewardInterval >= hour) {
            rewardIntervalUnit = R.string.hours
            rewardIntervalValue = rewardInterval / hour
            if (rewardIntervalValue == 1L) rewardIntervalUnit = R.string.hour
        } else if (rewardInterval >= minute) {
            // Minutes and seconds have no singular case, so 60 gives 1 with the minutes string.
            rewardIntervalUnit = R.string.minutes
            rewardIntervalValue = rewardInterval / minute
        } else {
            rewardIntervalUnit = R.string.seconds
            rewardIntervalValue = rewardInterval
        }

        return getString(R.string.prompt_reward, rewardIntervalValue, getString(rewardIntervalUnit))
    }

    companion object {
        const val TAG = "RewardDialog"

        private const val ARG_SKUDETAILS = "skudetails"

        /**
         * A null JSON leaves arguments unset, which hides the billing section.
         */
        fun newInstance(jsonSkuDetails: String?): RewardDialog {
            return RewardDialog().apply {
                jsonSkuDetails?.let { arguments = bundleOf(ARG_SKUDETAILS to it) }
            }
        }
    }

}
