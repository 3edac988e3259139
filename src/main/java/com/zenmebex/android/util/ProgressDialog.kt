/*
 * Shows a message inside an inflated progress layout in an AlertDialog. The companion show creates
 * and displays it in one call. The dialog is built on the first show and then reused. dismiss and
 * isShowing do nothing until then.
 */
package com.zenmebex.android.util

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import com.zenmebex.android.databinding.ProgressDialogBinding

class ProgressDialog(val context: Context, val message: String) {
    private val binding: ProgressDialogBinding = ProgressDialogBinding.inflate(LayoutInflater.from(context))
    private var dialog: AlertDialog? = null

    val isShowing: Boolean
        get() = dialog?.isShowing ?: false

    private fun buildDialog(): AlertDialog {
        val builder = AlertDialog.Builder(context)
        binding.textView.text = message
        builder.setView(binding.root)
        return builder.create()
    }

    private fun show() {
        // A dialog that already exists is shown again instead of being rebuilt.
        dialog = (dialog ?: buildDialog()).also { it.show() }
    }
    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun show(context: Context, message: String): ProgressDialog {
            val progressDialog = ProgressDialog(context, message)
            progressDialog.show()
            return progressDialog
        }
    }
}
