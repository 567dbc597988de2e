/*
 * Shows a checkable list of exchanges in a RecyclerView and tracks which ones are selected, keyed
 * by exchange name. Selection lives in selectedItems, and each row reads it when bound. Every
 * change path (row tap, checkbox tap, selectAll, clearAll, setValues) edits that list, asks the
 * RecyclerView to rebind, and then invokes selectionChangedListener so the owner can read the new
 * selection.
 */
package com.dorvinex.bitscan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvinex.bitscan.databinding.ExchangeItemBinding
import com.dorvinex.bitscan.models.Exchange

class ExchangeAdapter(val selectionChangedListener: () -> Unit) :
    RecyclerView.Adapter<ExchangeAdapter.ViewHolder>() {
    /**
     * Holds names rather than positions, so a selection carries over through setValues to a new
     * list wherever the names match.
     */
    val selectedItems: MutableList<String> = mutableListOf()
    private var values: List<Exchange> = emptyList()

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val binding = ExchangeItemBinding.bind(view)
        fun bind(item: Exchange, position: Int) {
            view.setOnClickListener {
                updateSelectedItems(item, position)
            }
            binding.checkBox.setOnClickListener {
                updateSelectedItems(item, position)
            }
            // Checked state is recomputed from selectedItems on every bind, so a recycled view
            // never keeps a previous row's tick.
            binding.checkBox.isChecked = selectedItems.contains(item.name)
            binding.dataTextView.text = item.name
            binding.uInfoTextView.visibility = if(item.unknown) View.VISIBLE else View.GONE
            binding.xInfoTextView.visibility = if(item.socket) View.GONE else View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.exchange_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(values[position], position)
    }

    override fun getItemCount(): Int = values.size

    /**
     * Toggles membership: a selected name is removed, otherwise it is added, so tapping the same
     * row twice restores the list. Only that row is rebound before the listener fires.
     */
    fun updateSelectedItems(item: Exchange, position: Int) {
        if (selectedItems.contains(item.name)) {
            selectedItems.remove(item.name)
        } else {
            selectedItems.add(item.name)
        }
        notifyItemChanged(position)
        selectionChangedListener.invoke()
    }

    internal fun selectAll() {
        // Cleared first so names already selected are not added a second time.
        selectedItems.clear()
        selectedItems.addAll(values.map { it.name })
        notifyDataSetChanged()
        selectionChangedListener.invoke()
    }

    internal fun clearAll() {
        selectedItems.clear()
        notifyDataSetChanged()
        selectionChangedListener.invoke()
    }

    /**
     * Copies the names into the existing list instead of keeping the caller's list, so the
     * selectedItems reference stays the same and later toggles never alter the argument.
     */
    internal fun setValues(values: List<Exchange>, selectedItems: List<String>) {
        this.values = values
        this.selectedItems.clear()
        this.selectedItems.addAll(selectedItems)
        notifyDataSetChanged()
        selectionChangedListener.invoke()
    }
}
