/*
 * Inflates the phone_dialog layout and holds its root with the call, call label, SMS and cancel
 * views found by id. A dialog can then use these views without looking them up again.
 */
package com.zenmebex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenmebex.android.R;

/**
 * View binding of layout phone_dialog, written in the form the Android Gradle plugin generates.
 */
public final class PhoneDialogBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout callButton;
    @NonNull
    public final TextView callButtonLabel;
    @NonNull
    public final Button cancelButton;
    @NonNull
    public final Button smsButton;

    private PhoneDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup runs once here. The fields are marked @NonNull, so the layout must contain
        // every one of these ids.
        this.callButton = rootView.findViewById(R.id.call_button);
        this.callButtonLabel = rootView.findViewById(R.id.call_button_label);
        this.cancelButton = rootView.findViewById(R.id.cancel_button);
        this.smsButton = rootView.findViewById(R.id.sms_button);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PhoneDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, so the root's own layout_ attributes are not applied, and the
        // returned view is unattached.
        return new PhoneDialogBinding((LinearLayout) inflater.inflate(R.layout.phone_dialog, null, false));
    }
}
