package com.dorvinex.bitscan.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.dorvinex.bitscan.databinding.DialogProgressBinding

/**
 * A spinner that can't be cancelled by the user; it stays until dismiss is called.
 */
class ProgressDialog(context: Context) : Dialog(context) {
    init {
        setContentView(DialogProgressBinding.inflate(layoutInflater).root)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
