package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.UI;

/**
 * A home panel of pages in a ViewPager, one page per item, built by generateView. The view gets
 * LinearLayout params with the panel's margins; the caller adds it to its layout.
 */
public abstract class PanelPagingView extends FrameLayout {
    ViewPager viewPager;
    PhonePanel panel;
    int primaryTextColor;
    int alpha;

    public PanelPagingView(Context context) {
        super(context);
    }

    public PanelPagingView(Context c, PhonePanel panel, ViewGroup parent, ColorMap colors, int offscreenPageLimit) {
        super(c);
        this.panel = panel;
        primaryTextColor = Color.parseColor(panel.getPrimary_text_color());
        // The background colour's alpha channel also applies to the panel's header.
        alpha = Color.alpha(getPanelBackgroundColor());

        // Side margins are 6dp and top and bottom 3dp, as for the Compose panels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                panel.getMargin_left() ? UI.dpToPx(c, 6) : 0,
                panel.getMargin_top() ? UI.dpToPx(c, 3) : 0,
                panel.getMargin_right() ? UI.dpToPx(c, 6) : 0,
                panel.getMargin_bottom() ? UI.dpToPx(c, 3) : 0);
        setLayoutParams(params);

        setupData(panel);

        viewPager = new ViewPager(c);
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        if (fadeAnimation()) {
            viewPager.setPageTransformer(false, (page, position) -> page.setAlpha(1 - Math.min(1, Math.abs(position))));
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return getNumberOfItems();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = generateView(container, position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                return POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setHeightInPixels(int height) {
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * The "value" of the named setting, or null when the panel has no such setting.
     */
    public JsonElement getSettingValue(String name) {
        JsonElement setting = panel.getSettings().isJsonObject() ? panel.getSettings().getAsJsonObject().get(name) : null;
        return setting instanceof JsonObject ? ((JsonObject) setting).get("value") : null;
    }

    public boolean fadeAnimation() {
        return false;
    }

    /**
     * Every page is built again, so each shows the item now at its position.
     */
    public void reload() {
        viewPager.getAdapter().notifyDataSetChanged();
    }

    public void setupBackground(View view) {
        view.setBackgroundColor(getPanelBackgroundColor());
    }

    public int getLeftHeaderDrawable() {
        return R.drawable.panel_header;
    }

    public int getPanelBackgroundColor() {
        return Color.parseColor(panel.getBackground_color());
    }

    abstract void setupData(PhonePanel panel);

    abstract int getNumberOfItems();

    abstract ViewGroup generateView(ViewGroup container, int position);
}
