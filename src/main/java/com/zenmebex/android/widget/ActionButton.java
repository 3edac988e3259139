package com.zenmebex.android.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmebex.android.R;

/**
 * A button with a label, a highlighted state (e.g. registered, checked in) and a progress bar that
 * takes the label's place while a request runs.
 */
public class ActionButton extends FrameLayout {
    private final TextView label;
    private final ProgressBar progressBar;
    private boolean highlighted;

    public ActionButton(Context context) {
        super(context);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_8dp);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_16sp));
        label.setPadding(padding, padding, padding, padding);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        int size = getResources().getDimensionPixelSize(R.dimen.dimen_24dp);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));
        setClickable(true);
        setHighlighted(false);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    /**
     * The alpha applies to the whole button, e.g. 0.5 for one that cannot be changed.
     */
    public void setLabel(String text, float alpha) {
        setLabel(text);
        setAlpha(alpha);
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        setBackgroundResource(highlighted ? R.color.action_button_highlighted : R.color.action_button);
        label.setTextColor(getResources().getColor(highlighted ? R.color.white : R.color.gray, null));
    }

    public void showProgressBar() {
        label.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
        label.setVisibility(VISIBLE);
    }
}
