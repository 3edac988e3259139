/*
 * Shows a panel of configured images as pages of a pager, one image per page, each optionally
 * opening a web link when tapped. The images come from the panel's "images" setting as ImageData
 * entries. The pager height is set once in the constructor to fit the tallest image at the usable
 * screen width, so imageData must already be filled when the constructor runs. The visible page
 * index is kept in application preferences under a per-panel key: it is read back in the
 * constructor and written in onDetachedFromWindow.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.PreferencesHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PanelImageView extends PanelPagingView {

  /**
   * One entry per page, in page order. It stays null until setupData runs, and getNumberOfItems
   * reports that as zero pages.
   */
  List<ImageData> imageData;
  /**
   * Built from the panel id, so each image panel restores its own page and not another panel's.
   */
  private String pageIndexKey;

  class ImageData {
    public String url;
    public float width;
    public float height;
    public String link;

    /**
     * url, width and height must be present. A missing "link" key or an explicit JSON null both
     * leave link null, and createImageView then adds no click handler.
     */
    ImageData(JsonObject object) {
      url = object.get("url").getAsString();
      width = object.get("width").getAsFloat();
      height = object.get("height").getAsFloat();
      JsonElement linkElement = object.get("link");
      if (linkElement != JsonNull.INSTANCE && linkElement != null) {
        link = linkElement.getAsString();
      }
    }

    /**
     * An 800 by 600 image gives about 1.33. getHeightOfPager divides the usable width by this
     * ratio to get the image's height.
     */
    float aspectRatio() {
      return width / height;
    }
  }

  public PanelImageView(Context context) {
    super(context);
  }

  public PanelImageView(Context c, PhonePanel panel, ViewGroup parent, ColorMap colors) {
    super(c, panel, parent, colors, 1);

    // Reads every imageData entry, so the list must be filled before this call.
    setHeightInPixels(getHeightOfPager(c));

    pageIndexKey = "panelImageIndex-" + panel.id;

    // With one page or none there is nothing to restore. A saved index is applied only while it is
    // below the current page count, so if the image list shrank the pager keeps its default page.
    if (getNumberOfItems() > 1) {
      PreferencesHelper prefs = PreferencesHelper.sharedApplicationPreferences(getContext());
      int indexValue = prefs.getInt(pageIndexKey);
      if (getNumberOfItems() > indexValue) {
        viewPager.setCurrentItem(indexValue, false);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Writes to the same per-panel key the constructor reads, so the chosen page survives the view
    // being rebuilt.
    if (getNumberOfItems() > 1) {
      int indexValue = viewPager.getCurrentItem();
      PreferencesHelper preferencesHelper =
          PreferencesHelper.sharedApplicationPreferences(getContext());
      preferencesHelper.put(pageIndexKey, indexValue);
      preferencesHelper.commit();
    }
  }

  /**
   * Returns the height, in pixels, of the tallest image when it is scaled to the usable width. For
   * a 1080 by 1920 screen with 16 px left and right margins, maxWidth is 1048. An 800 by 600 image
   * then needs ceil(1048 / 1.333) = 786 and a square image needs 1048, so the result is 1048. An
   * empty list gives 0.
   */
  int getHeightOfPager(Context c) {
    DisplayMetrics metrics = new DisplayMetrics();
    Activity activity = (Activity) c;
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    int h = metrics.heightPixels;
    int w = metrics.widthPixels;
    int marginsBuffer = 0;

    // Expects the view to already carry LinearLayout layout params. Only positive margins are
    // subtracted.
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) this.getLayoutParams();
    if (layoutParams.rightMargin > 0) {
      marginsBuffer += layoutParams.rightMargin;
    }

    if (layoutParams.leftMargin > 0) {
      marginsBuffer += layoutParams.leftMargin;
    }

    float maxHeight = 0;
    // Using the shorter screen side keeps the height the same in portrait and landscape.
    float maxWidth = Math.min(w, h) - marginsBuffer;

    for (int i = 0; i < imageData.size(); i++) {
      maxHeight = Math.max(maxHeight, (float) Math.ceil(maxWidth / imageData.get(i).aspectRatio()));
    }

    return (int) maxHeight;
  }

  /**
   * Appends to whatever is already in the list and does not clear it. Each element of the array
   * must be a JSON object.
   */
  void setupData(PhonePanel panel) {
    if (imageData == null) {
      imageData = new ArrayList<>();
    }

    JsonElement data = getSettingValue("images");
    if (data != null) {
      JsonArray imagesArray = data.getAsJsonArray();
      for (int i = 0; i < imagesArray.size(); i++) {
        imageData.add(new ImageData((JsonObject) imagesArray.get(i)));
      }
    }
  }

  @Override
  public boolean fadeAnimation() {
    // Fading stays on unless the panel's "fade" setting says otherwise.
    if (getSettingValue("fade") != null) {
      return getSettingValue("fade").getAsBoolean();
    } else {
      return true;
    }
  }

  int getNumberOfItems() {
    if (imageData == null) {
      return 0;
    } else {
      return imageData.size();
    }
  }

  /**
   * The link is stored as a view tag keyed by R.id.image_link. The click handler reads it back
   * from the clicked view instead of capturing it.
   */
  public WebImageView createImageView(final Context context, String url, String link) {
    WebImageView itemImage = new WebImageView(context);
    itemImage.setLayoutParams(new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    itemImage.setImageURL(url);

    if (link != null) {
      itemImage.setId(R.id.image_link);
      itemImage.setTag(itemImage.getId(), link);

      itemImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          PackageManager packageManager = context.getPackageManager();
          String currentLinkUrl = (String) v.getTag(v.getId());
          Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentLinkUrl));

          // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
          // would throw; the user gets a toast instead.
          if (browserIntent.resolveActivity(packageManager) != null) {
            context.startActivity(browserIntent);
          } else {
            Toast.makeText(context, R.string.no_browser_app, Toast.LENGTH_LONG).show();
          }
        }
      });
    }

    return itemImage;
  }

  @Override
  ViewGroup generateView(ViewGroup container, int position) {
    // Wraps the image in a layout that fills the page, picking the entry by its pager position.
    LinearLayout item = new LinearLayout(getContext());
    item.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    ImageData imageData = this.imageData.get(position);
    WebImageView itemImage = createImageView(getContext(), imageData.url, imageData.link);

    item.addView(itemImage);
    return item;
  }
}
