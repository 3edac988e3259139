/*
 * Renders every adapter row as a direct child of this vertical LinearLayout, with no view
 * recycling. setAdapter registers an AdapterDataSetObserver and runs it at once. Each onChanged
 * removes all children and rebuilds them in order: an optional header, up to maxCountToShow rows
 * with dividers between them, then a divider and the footer. The header, divider, limit and footer
 * setters only store values, so they take effect at the next rebuild. The nested
 * SimpleCursorAdapter looks up column indexes again whenever its cursor is swapped.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.UI;

public class StaticHeaderListView extends LinearLayout {
    ListAdapter adapter;
    ColorMap colors;
    DataSetObserver dataSetObserver;
    /**
     * -1 means no override. Opaque white is also -1 as an int, so passing it keeps the resource
     * color.
     */
    int dividerOverride = -1;
    View footer;
    Integer headerIconId;
    String headerTitle;
    /**
     * Integer.MAX_VALUE means every adapter row is shown.
     */
    int maxCountToShow = Integer.MAX_VALUE;
    OnListItemClickListener onItemClickListener;
    boolean showDividers = true;

    class AdapterDataSetObserver extends DataSetObserver {
        AdapterDataSetObserver() {
        }

        @Override
        public void onChanged() {
            // Starting from an empty layout, footer included, keeps repeated notifications from
            // stacking duplicate rows.
            StaticHeaderListView.this.removeAllViews();
            int count = StaticHeaderListView.this.adapter.getCount();
            // An empty adapter shows only the footer, with no header or dividers, or nothing at
            // all when there is no footer.
            if (count <= 0) {
                if (StaticHeaderListView.this.footer != null) {
                    StaticHeaderListView.this.addView(StaticHeaderListView.this.footer);
                    return;
                }
                return;
            }
            // The header is built only when a title was set through setHeaderAndBorder. colors is
            // then set as well, and it is read for the header style and text color.
            if (StaticHeaderListView.this.headerTitle != null) {
                int margin = Math.round(StaticHeaderListView.this.getResources().getDimension(R.dimen.dimen_8dp));
                int iconWidth = Math.round(StaticHeaderListView.this.getResources().getDimension(R.dimen.dimen_24dp));
                int headerHeight = Math.round(StaticHeaderListView.this.getResources().getDimension(R.dimen.dimen_32dp));
                LinearLayout header = new LinearLayout(StaticHeaderListView.this.getContext());
                header.setOrientation(LinearLayout.HORIZONTAL);
                header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                header.setMinimumHeight(headerHeight);
                header.setPadding(margin, 0, margin, 0);
                UI.addHeaderStyle(header, StaticHeaderListView.this.colors);
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tvParams.gravity = Gravity.CENTER;
                TextView tv = new TextView(StaticHeaderListView.this.getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, StaticHeaderListView.this.getResources().getDimension(R.dimen.text_16sp));
                tv.setText(StaticHeaderListView.this.headerTitle);
                tv.setLayoutParams(tvParams);
                // The same color is used for the title text and, below, as the icon tint: gray on
                // a header color UI.isLightColor accepts, white otherwise.
                int textColorId = UI.isLightColor(StaticHeaderListView.this.colors.getColor("header"), 8) ? R.color.gray : R.color.white;
                tv.setTextColor(StaticHeaderListView.this.getResources().getColor(textColorId));
                // Only a positive resource id adds an icon, so a zero or negative id gives a
                // title-only header.
                if (!(StaticHeaderListView.this.headerIconId == null || StaticHeaderListView.this.headerIconId <= 0)) {
                    ImageView iv = new ImageView(StaticHeaderListView.this.getContext());
                    LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    ivParams.width = iconWidth;
                    ivParams.height = iconWidth;
                    ivParams.gravity = Gravity.CENTER;
                    ivParams.rightMargin = margin;
                    iv.setLayoutParams(ivParams);
                    iv.setImageResource(StaticHeaderListView.this.headerIconId);
                    iv.getDrawable().setColorFilter(StaticHeaderListView.this.getResources().getColor(textColorId), PorterDuff.Mode.SRC_ATOP);
                    header.addView(iv);
                }
                header.addView(tv);
                StaticHeaderListView.this.addView(header);
            }
            int dividerHeight = StaticHeaderListView.this.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
            int dividerColor = StaticHeaderListView.this.getResources().getColor(R.color.list_divider);
            if (StaticHeaderListView.this.dividerOverride != -1) {
                dividerColor = StaticHeaderListView.this.dividerOverride;
            }
            // One LayoutParams object is shared by every divider built in this pass, including the
            // footer divider.
            ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
            // The row count is capped by maxCountToShow. For example, 10 rows with a limit of 3
            // shows rows 0 to 2, with dividers before rows 1 and 2.
            for (int i = 0; i < count && i < StaticHeaderListView.this.maxCountToShow; i++) {
                if (i > 0 && StaticHeaderListView.this.showDividers) {
                    View divider = new View(StaticHeaderListView.this.getContext());
                    divider.setId(R.id.separator_line);
                    divider.setBackgroundColor(dividerColor);
                    divider.setLayoutParams(dividerParams);
                    StaticHeaderListView.this.addView(divider);
                }
                final LinearLayout item = new LinearLayout(StaticHeaderListView.this.getContext());
                // Copied into a final local so each listener reports its own row, not the loop's
                // last value.
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StaticHeaderListView.this.onItemClickListener != null) {
                            StaticHeaderListView.this.onItemClickListener.onListItemClick(StaticHeaderListView.this, v, position, StaticHeaderListView.this.adapter.getItemId(position));
                        }
                    }
                });
                StaticHeaderListView.this.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // getView gets a null convertView, so the adapter builds a fresh view for every
                // row on every rebuild.
                item.addView(StaticHeaderListView.this.adapter.getView(i, null, StaticHeaderListView.this));
            }
            // The footer divider is added even when showDividers is false.
            if (StaticHeaderListView.this.footer != null) {
                View footerDivider = new View(StaticHeaderListView.this.getContext());
                footerDivider.setId(R.id.separator_line);
                footerDivider.setBackgroundColor(dividerColor);
                footerDivider.setLayoutParams(dividerParams);
                StaticHeaderListView.this.addView(footerDivider);
                StaticHeaderListView.this.addView(StaticHeaderListView.this.footer);
            }
        }
    }

    public interface OnListItemClickListener {
        void onListItemClick(StaticHeaderListView staticHeaderListView, View view, int position, long id);
    }

    /**
     * Keeps the column names it was given so that swapCursor can map them to the new cursor's
     * column positions.
     */
    public static class SimpleCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter {
        final String[] originalFrom;

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            this(context, layout, c, from, to, 0);
        }

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.originalFrom = from;
        }

        @Override
        public Cursor swapCursor(Cursor c) {
            if (c != null) {
                int columnCount = this.originalFrom.length;
                // The index array is reused when the column count matches, so only its contents
                // are rewritten.
                if (this.mFrom == null || this.mFrom.length != columnCount) {
                    this.mFrom = new int[columnCount];
                }
                for (int i = 0; i < columnCount; i++) {
                    // getColumnIndexOrThrow makes a cursor that lacks any named column fail here
                    // with IllegalArgumentException, before the swap happens.
                    this.mFrom[i] = c.getColumnIndexOrThrow(this.originalFrom[i]);
                }
            } else {
                // A null cursor clears the indexes before the parent drops its cursor.
                this.mFrom = null;
            }
            return super.swapCursor(c);
        }
    }

    public StaticHeaderListView(Context context) {
        super(context);
    }

    public StaticHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColorOverride(int dividerColor) {
        this.dividerOverride = dividerColor;
    }

    public void setShowDividers(boolean showDividers) {
        this.showDividers = showDividers;
    }

    public void setMaxCountToShow(int maxCountToShow) {
        this.maxCountToShow = maxCountToShow;
    }

    /**
     * Only a footer that is currently attached is removed. The new footer appears at the next
     * rebuild.
     */
    public void setFooter(View footer) {
        if (!(this.footer == null || this.footer.getParent() == null)) {
            removeView(this.footer);
        }
        this.footer = footer;
    }

    public Activity getActivity() {
        // The cast throws ClassCastException when the view's context is not this app's Activity.
        return (Activity) getContext();
    }

    public Application getGDApplication() {
        return (Application) getActivity().getApplication();
    }

    protected AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    protected Gathering getGathering() {
        return getGDApplication().getActiveGathering();
    }

    protected GatheringConfiguration getGatheringConfiguration() {
        return getGathering().getConfiguration();
    }

    protected GatheringDesign getGatheringDesign() {
        return getGathering().getDesign();
    }

    public void setHeaderAndBorder(String headerTitle, ColorMap colors, int headerIconId) {
        this.headerTitle = headerTitle;
        this.colors = colors;
        this.headerIconId = headerIconId;
    }

    /**
     * The icon id from any earlier three-argument call is kept.
     */
    public void setHeaderAndBorder(String headerTitle, ColorMap colors) {
        this.headerTitle = headerTitle;
        this.colors = colors;
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer is created once and moved between adapters, so the old adapter is
        // unregistered before the new one is watched.
        if (this.dataSetObserver == null) {
            this.dataSetObserver = new AdapterDataSetObserver();
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }
        this.adapter = adapter;
        // adapter must not be null. The direct onChanged call below builds the children
        // immediately rather than waiting for a notification.
        adapter.registerDataSetObserver(this.dataSetObserver);
        this.dataSetObserver.onChanged();
    }

    public void setOnItemClickListener(OnListItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Object getItemAtPosition(int position) {
        // Returns null with no adapter or a negative position. Larger positions are passed to the
        // adapter unchecked.
        if (this.adapter == null || position < 0) {
            return null;
        }
        return this.adapter.getItem(position);
    }
}
