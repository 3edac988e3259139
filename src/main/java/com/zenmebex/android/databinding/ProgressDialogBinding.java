/*
 * Inflates the progress_dialog layout and keeps its root together with the text view found by id,
 * for a dialog to show and update.
 */
package com.zenmebex.android.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenmebex.android.R;

/**
 * View binding of layout progress_dialog, written in the form the Android Gradle plugin generates.
 */
public final class ProgressDialogBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView textView;

    private ProgressDialogBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Marked @NonNull, so the layout must contain text_view.
        this.textView = rootView.findViewById(R.id.text_view);
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent, and the unattached root is returned through getRoot for the
        // caller to place.
        return new ProgressDialogBinding((LinearLayout) inflater.inflate(R.layout.progress_dialog, null, false));
    }
}
