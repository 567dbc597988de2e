/*
 * Shows a list of Data rows in a RecyclerView, filling each row with the token, exchanges,
 * transfer status, formatted buy and sell prices and a difference value. setValues replaces the
 * whole list and the tap flag together, then redraws every row. bind reads that flag to choose
 * between dif and dif2, and row clicks go to the constructor callback.
 */
package com.dorvinex.bitscan

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.inSpans
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.bitscan.databinding.DataItemBinding
import com.dorvinex.bitscan.models.Data
import com.dorvinex.bitscan.utils.formatPrices

class DataAdapter(val clickListener: (Data) -> Unit) : RecyclerView.Adapter<DataAdapter.ViewHolder>() {
    /**
     * Null until setValues is called; only true selects dif2, so null and false both show dif.
     */
    private var tap: Boolean? = null
    private var values = emptyList<Data>()

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val binding = DataItemBinding.bind(view)

        fun bind(data: Data) {
            // Sets a new listener on each bind, so a recycled view reports the row it currently
            // shows.
            view.setOnClickListener { clickListener(data) }
            with(binding) {
                symbolTextView.text = data.btoken
                bExTextView.text = data.bEx
                sExTextView.text = data.sEx
                withdrawTextView.text = data.withdraw.getTransferStatusText()
                depositTextView.text = data.deposit.getTransferStatusText()

                val (buy, sell) = formatPrices(data.bPrice, data.sPrice, data.pPrecision)
                pricesTextView.text = view.context.getString(R.string.value_prices, buy, sell)
                difTextView.text =
                    view.context.getString(R.string.value_dif, if (tap == true) data.dif2 else data.dif)
            }
        }
    }

    /**
     * Maps a nullable transfer flag to text: true gives the plain transfer text, false gives the
     * same text in red, and null gives the unknown-status text.
     */
    private fun Boolean?.getTransferStatusText() =
        when (this) {
            true -> App.context.getString(R.string.value_transfer)
            false -> SpannableStringBuilder().inSpans(ForegroundColorSpan(Color.RED)) {
                append(App.context.getString(R.string.value_transfer))
            }
            else -> App.context.getString(R.string.value_transfer_unknown)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.data_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position])
    }

    override fun getItemCount() = values.size

    internal fun setValues(tap: Boolean?, values: List<Data>) {
        this.tap = tap
        this.values = values
        notifyDataSetChanged()
    }
}
