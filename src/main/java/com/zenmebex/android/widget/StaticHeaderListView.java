package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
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

/**
 * A non-scrolling list that builds one child view per adapter item, with an optional header,
 * dividers and footer, and rebuilds everything on each data change.
 */
public class StaticHeaderListView extends LinearLayout {
    ListAdapter adapter;
    ColorMap colors;
    DataSetObserver dataSetObserver;
    int dividerOverride = -1;
    View footer;
    Integer headerIconId;
    String headerTitle;
    int maxCountToShow = Integer.MAX_VALUE;
    OnListItemClickListener onItemClickListener;
    boolean showDividers = true;

    class AdapterDataSetObserver extends DataSetObserver {
        AdapterDataSetObserver() {
        }

        @Override
        public void onChanged() {
            StaticHeaderListView listView = StaticHeaderListView.this;
            // Every change rebuilds all children. Views are not recycled, so this fits short lists
            // only.
            listView.removeAllViews();
            int count = StaticHeaderListView.this.adapter.getCount();
            // An empty adapter shows only the footer, with no header and no divider.
            if (count <= 0) {
                if (StaticHeaderListView.this.footer != null) {
                    StaticHeaderListView emptyListView = StaticHeaderListView.this;
                    emptyListView.addView(emptyListView.footer);
                    return;
                }
                return;
            }
            if (StaticHeaderListView.this.headerTitle != null) {
                StaticHeaderListView headerListView = StaticHeaderListView.this;
                int margin = Math.round(StaticHeaderListView.this.getResources().getDimension(R.dimen.dimen_8dp));
                int iconWidth = Math.round(StaticHeaderListView.this.getResources().getDimension(R.dimen.dimen_24dp));
                int headerHeight = Math.round(StaticHeaderListView.this.getResources().getDimension(R.dimen.dimen_32dp));
                LinearLayout header = new LinearLayout(StaticHeaderListView.this.getContext());
                // Orientation 0 is horizontal. -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and
                // gravity 17 is CENTER.
                header.setOrientation(0);
                header.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                header.setMinimumHeight(headerHeight);
                header.setPadding(margin, 0, margin, 0);
                UI.addHeaderStyle(header, StaticHeaderListView.this.colors);
                LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(-2, -2);
                tvParams.gravity = 17;
                TextView tv = new TextView(StaticHeaderListView.this.getContext());
                tv.setTextSize(0, StaticHeaderListView.this.getResources().getDimension(R.dimen.text_16sp));
                tv.setText(StaticHeaderListView.this.headerTitle);
                tv.setLayoutParams(tvParams);
                // Gray text is used on a light header colour and white on a dark one. The icon is
                // tinted to match.
                int textColorId = UI.isLightColor(StaticHeaderListView.this.colors.getColor("header"), 8) ? R.color.gray : R.color.white;
                tv.setTextColor(StaticHeaderListView.this.getResources().getColor(textColorId));
                // The header icon is added only when its id is positive. setHeaderAndBorder
                // without an icon leaves it null.
                if (!(StaticHeaderListView.this.headerIconId == null || StaticHeaderListView.this.headerIconId.intValue() <= 0)) {
                    ImageView iv = new ImageView(StaticHeaderListView.this.getContext());
                    LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(-1, -2);
                    ivParams.width = iconWidth;
                    ivParams.height = iconWidth;
                    ivParams.gravity = 17;
                    ivParams.rightMargin = margin;
                    iv.setLayoutParams(ivParams);
                    iv.setImageResource(StaticHeaderListView.this.headerIconId.intValue());
                    iv.getDrawable().setColorFilter(StaticHeaderListView.this.getResources().getColor(textColorId), PorterDuff.Mode.SRC_ATOP);
                    header.addView(iv);
                }
                header.addView(tv);
                headerListView.addView(header);
            }
            int dividerHeight = StaticHeaderListView.this.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
            int dividerColor = StaticHeaderListView.this.getResources().getColor(R.color.list_divider);
            // -1 is the marker for no override, so a colour whose int value is -1 cannot be used
            // as an override.
            if (StaticHeaderListView.this.dividerOverride != -1) {
                dividerColor = StaticHeaderListView.this.dividerOverride;
            }
            ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(-1, dividerHeight);
            // At most maxCountToShow items are drawn, but the header and footer still appear.
            for (int i = 0; i < count && i < StaticHeaderListView.this.maxCountToShow; i++) {
                if (i > 0 && StaticHeaderListView.this.showDividers) {
                    View divider = new View(StaticHeaderListView.this.getContext());
                    divider.setId(R.id.separator_line);
                    divider.setBackgroundColor(dividerColor);
                    divider.setLayoutParams(dividerParams);
                    StaticHeaderListView.this.addView(divider);
                }
                final LinearLayout item = new LinearLayout(StaticHeaderListView.this.getContext());
                // Each item gets its own copy of the index so its click handler reports the right
                // position.
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StaticHeaderListView.this.onItemClickListener != null) {
                            StaticHeaderListView.this.onItemClickListener.onListItemClick(StaticHeaderListView.this, v, position, StaticHeaderListView.this.adapter.getItemId(position));
                        }
                    }
                });
                StaticHeaderListView.this.addView(item, new LinearLayout.LayoutParams(-1, -2));
                // A null convertView forces the adapter to inflate a new view every time.
                item.addView(StaticHeaderListView.this.adapter.getView(i, null, StaticHeaderListView.this));
            }
            if (StaticHeaderListView.this.footer != null) {
                // A divider is always drawn before the footer, even when showDividers is false.
                View divider2 = new View(StaticHeaderListView.this.getContext());
                divider2.setId(R.id.separator_line);
                divider2.setBackgroundColor(dividerColor);
                divider2.setLayoutParams(dividerParams);
                StaticHeaderListView.this.addView(divider2);
                StaticHeaderListView footerListView = StaticHeaderListView.this;
                footerListView.addView(footerListView.footer);
            }
        }
    }

    public interface OnListItemClickListener {
        void onListItemClick(StaticHeaderListView staticHeaderListView, View view, int i, long j);
    }

    public static class SimpleCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter {
        final String[] originalFrom;

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            this(context, layout, c, from, to, 0);
        }

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.originalFrom = from;
        }

        /**
         * The column indexes are worked out from originalFrom each time a new cursor arrives, so
         * column order may change between cursors. A missing column throws.
         */
        @Override
        public Cursor swapCursor(Cursor c) {
            if (c != null) {
                int l = this.originalFrom.length;
                if (this.mFrom == null || this.mFrom.length != l) {
                    this.mFrom = new int[l];
                }
                for (int i = 0; i < l; i++) {
                    this.mFrom[i] = c.getColumnIndexOrThrow(this.originalFrom[i]);
                }
            } else {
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

    public void setFooter(View footer) {
        View view = this.footer;
        // The old footer is detached only if it is still attached. The new one is added on the
        // next rebuild.
        if (!(view == null || view.getParent() == null)) {
            removeView(this.footer);
        }
        this.footer = footer;
    }

    public Activity getActivity() {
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
        this.headerIconId = Integer.valueOf(headerIconId);
    }

    public void setHeaderAndBorder(String headerTitle, ColorMap colors) {
        this.headerTitle = headerTitle;
        this.colors = colors;
    }

    public void setAdapter(ListAdapter adapter) {
        // A single observer is moved between adapters, so the old adapter stops driving rebuilds.
        // The adapter must not be null, and the list is built straight away.
        if (this.dataSetObserver == null) {
            this.dataSetObserver = new AdapterDataSetObserver();
        }
        ListAdapter listAdapter = this.adapter;
        if (listAdapter != null) {
            listAdapter.unregisterDataSetObserver(this.dataSetObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(this.dataSetObserver);
        this.dataSetObserver.onChanged();
    }

    public void setOnItemClickListener(OnListItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public Object getItemAtPosition(int position) {
        if (this.adapter == null || position < 0) {
            return null;
        }
        return this.adapter.getItem(position);
    }
}
