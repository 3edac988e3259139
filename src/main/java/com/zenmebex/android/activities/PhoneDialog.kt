/*
 * Shows a bottom sheet that offers to dial or text the given number; each button hands the number
 * to another app through an intent and then dismisses the sheet, as does cancel or a touch
 * outside.
 */
package com.zenmebex.android.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.zenmebex.android.databinding.PhoneDialogBinding
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class PhoneDialog(context: Context, val number: String) :
    BottomSheetDialog(context, R.style.ThemeOverlay_MaterialComponents_BottomSheetDialog) {

    /**
     * Assigned in onCreate; reading it before then throws.
     */
    private lateinit var binding: PhoneDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PhoneDialogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setCanceledOnTouchOutside(true)

        binding.callButtonLabel.text =
            context.getString(com.zenmebex.android.R.string.button_call, number)

        binding.callButton.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // confirms the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null))
            context.startActivity(intent)
            dismiss()
        }

        binding.smsButton.setOnClickListener {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null))
            context.startActivity(intent)
            dismiss()
        }

        binding.cancelButton.setOnClickListener {
            dismiss()
        }
    }
}
