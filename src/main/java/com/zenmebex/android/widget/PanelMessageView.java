/*
 * Shows recent messages as pages of a pager that is 80 dp high, one message per page. setupData
 * starts MessageLoader, which queries the message provider for the active gathering and rebuilds
 * messagesList. Once the list is rebuilt, the loader calls reload so that generateView builds the
 * pages. Each page shows subject, time and author over a tinted header, and a tap opens
 * MessagesActivity for that message. When a message names an author kind and id, generateView
 * starts a matching portrait loader. That loader swaps the header icon for the author's photo, or
 * for the profile feature icon when no row is found, and then destroys itself.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.MessagesActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Feature;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

public class PanelMessageView extends PanelPagingView {

  /**
   * Holds the loaded messages in pager order. MessageLoader replaces its contents on each load,
   * and generateView looks up pages by position in it.
   */
  List<PanelMessageData> messagesList;

  public PanelMessageView(Context context) {
    super(context);
  }

  public PanelMessageView(
      Context c, PhonePanel panel, ViewGroup parent, ColorMap colors) {
    super(c, panel, parent, colors, 1);
    // Unlike the image panel, the height here is fixed and does not depend on the content.
    setHeightInPixels(UI.dpToPx(c, 80));
  }

  /**
   * One message row as read from the cursor. clickId is the message's index in messagesList at
   * load time.
   */
  class PanelMessageData {
    long id;
    String subjectName;
    String authorName;
    String authorKind;
    long authorId;
    String sentTime;
    String body;
    int clickId;
  }

  /**
   * Uses a fresh id from the activity for each call, so every call to setupData starts its own
   * loader. The intent extras are passed as the loader arguments.
   */
  void setupData(PhonePanel panel) {
    Activity activity = (Activity) getContext();
    activity.getLoaderManagerInstance().initLoader(
        activity.generateLoaderId(),
        activity.getIntent().getExtras(),
        new MessageLoader());
  }

  @Override
  public boolean fadeAnimation() {
    if (getSettingValue("fade") != null) {
      return getSettingValue("fade").getAsBoolean();
    } else {
      return true;
    }
  }

  /**
   * Caps how many messages the provider URI asks for. It is 8 unless the panel's "displayLimit"
   * setting is present.
   */
  public int getDisplayLimit() {
    if (getSettingValue("displayLimit") != null) {
      return getSettingValue("displayLimit").getAsInt();
    } else {
      return 8;
    }
  }

  /**
   * Creates the list on first use, so callers always get a count, which is 0 before any load.
   */
  int getNumberOfItems() {
    if (messagesList == null) {
      messagesList = new ArrayList<>();
    }
    return messagesList.size();
  }

  private Gathering getActiveGathering() {
    Activity activity = (Activity) getContext();
    return activity.getGDApplication().getActiveGathering();
  }

  /**
   * Reloads the message list from the provider and asks the panel to rebuild its pages once the
   * rows arrive.
   */
  class MessageLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
      if (messagesList == null) {
        messagesList = new ArrayList<>();
      }
      // The list is emptied as soon as a new load starts, so the panel shows no messages until
      // onLoadFinished runs.
      messagesList.clear();

      String[] projection = {
          "_id",
          "messages.author_id",
          "messages.author_kind",
          "messages.author_name",
          "messages.subject",
          "messages.sent_at",
          "messages.body",
          "messages.panel_displayable"
      };

      // Only rows flagged panel_displayable are returned, newest first. The gathering id and
      // display limit are part of the content URI rather than the selection.
      return new CursorLoader(
          getContext(),
          MessageProvider.getContentUri(getActiveGathering().getId(), getDisplayLimit()),
          projection,
          "messages.panel_displayable = 1",
          null,
          "sent_at DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      if (messagesList == null) {
        messagesList = new ArrayList<>();
      }
      messagesList.clear();
      // On an empty cursor, moveToFirst leaves it after the last row, so the loop does not run and
      // reload shows no pages.
      data.moveToFirst();
      while (!data.isAfterLast()) {
        PanelMessageData msgData = new PanelMessageData();
        CursorHelper cursorHelper = new CursorHelper(data);

        msgData.authorId = cursorHelper.getLong("author_id");
        msgData.authorKind = cursorHelper.getString("author_kind");
        msgData.authorName = cursorHelper.getString("author_name");
        msgData.subjectName = cursorHelper.getString("subject");
        msgData.sentTime = cursorHelper.getString("sent_at");
        msgData.body = cursorHelper.getString("body");
        // Taken before the add, so the first message gets 0, the second 1, and so on.
        msgData.clickId = messagesList.size();
        msgData.id = cursorHelper.getLong("_id");

        messagesList.add(msgData);
        data.moveToNext();
      }

      // Pages are only built after the list is complete, because generateView reads messagesList
      // by position.
      PanelMessageView.this.reload();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      //added to satisfy the interface
    }
  }

  /**
   * Speaker portrait lookup for one page's header image, keyed by the author id. It reads the
   * photo_url column.
   */
  class SpeakerPortraitLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    WebImageView imageView;
    long userId;

    public SpeakerPortraitLoader(WebImageView imageView, long userId) {
      this.imageView = imageView;
      this.userId = userId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
      String[] projection = {"photo_url"};
      return new CursorLoader(
          getContext(),
          SpeakerProvider.getContentUri(getActiveGathering().getId(), userId),
          projection,
          null,
          null,
          null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      if (imageView == null) {
        return;
      }
      // When no speaker row is found, the icon is tinted with the panel's text colour and replaced
      // by the "profile" feature icon.
      if (data == null || !data.moveToFirst()) {
        Feature feature = getActiveGathering().getConfiguration().getFeatures().
            get("profile");
        imageView.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
        imageView.setImageResource(feature.getIconDrawableId(getContext()));
      } else {
        CursorHelper cursorHelper = new CursorHelper(data);
        String url = cursorHelper.getString("photo_url");
        // When the row exists but has no URL, the messages icon set by generateView stays as it
        // is, untinted.
        if (url != null) {
          imageView.setImageURL(url);
        }
      }
      // The page's own image view shows the portrait, so the pages are not built again (each new
      // page would start a new portrait loader); this loader has done its work.
      ((Activity) getContext()).getLoaderManagerInstance().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
  }

  /**
   * Same flow as the speaker loader, but it queries the member provider and reads the image_url
   * column.
   */
  class MemberPortraitLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    WebImageView imageView;
    long userId;

    public MemberPortraitLoader(WebImageView imageView, long userId) {
      this.imageView = imageView;
      this.userId = userId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
      String[] projection = {"image_url"};
      return new CursorLoader(
          getContext(),
          MemberProvider.getContentUri(getActiveGathering().getId(), userId),
          projection,
          null,
          null,
          null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      if (imageView == null) {
        return;
      }
      if (data == null || !data.moveToFirst()) {
        Feature feature = getActiveGathering().getConfiguration().getFeatures().
            get("profile");
        imageView.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
        imageView.setImageResource(feature.getIconDrawableId(getContext()));
      } else {
        CursorHelper cursorHelper = new CursorHelper(data);
        String url = cursorHelper.getString("image_url");
        if (url != null) {
          imageView.setImageURL(url);
        }
      }
      ((Activity) getContext()).getLoaderManagerInstance().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
  }

  /**
   * Same flow as the speaker loader, but it queries the attendee provider, reading photo_url.
   */
  class AttendeePortraitLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    WebImageView imageView;
    long userId;

    public AttendeePortraitLoader(WebImageView imageView, long userId) {
      this.imageView = imageView;
      this.userId = userId;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
      String[] projection = {"photo_url"};
      return new CursorLoader(
          getContext(),
          AttendeeProvider.getContentUri(getActiveGathering().getId(), userId),
          projection,
          null,
          null,
          null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      if (imageView == null) {
        return;
      }
      if (data == null || !data.moveToFirst()) {
        Feature feature = getActiveGathering().getConfiguration().getFeatures().
            get("profile");
        imageView.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
        imageView.setImageResource(feature.getIconDrawableId(getContext()));
      } else {
        CursorHelper cursorHelper = new CursorHelper(data);
        String url = cursorHelper.getString("photo_url");
        if (url != null) {
          imageView.setImageURL(url);
        }
      }
      ((Activity) getContext()).getLoaderManagerInstance().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
  }

  @Override
  ViewGroup generateView(ViewGroup container, int position) {
    LayoutInflater inflater = LayoutInflater.from(container.getContext());
    // Inflated without attaching to the container; the pager adds the returned view itself.
    ViewGroup result = (ViewGroup) inflater.inflate(R.layout.panel_message_view, container, false);
    PanelMessageData msgData = messagesList.get(position);

    setupBackground(result);

    View leftHeader = result.findViewById(R.id.header);
    leftHeader.setBackgroundResource(getLeftHeaderDrawable());
    Drawable backgroundDrawable = leftHeader.getBackground();
    boolean lightBackground = UI.isLightColor(getPanelBackgroundColor());
    // Shifts the panel background colour by 0.04, in a direction chosen by whether that colour is
    // light, so the header stands out slightly from the page.
    int newColor = UI.offsetColor(getPanelBackgroundColor(), 0.04f, lightBackground);
    backgroundDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
    backgroundDrawable.setAlpha(alpha);

    LinearLayout root = result.findViewById(R.id.root);

    // The position is stored on the view, and the click handler reads it back to find the message
    // id to open.
    root.setTag(position);
    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getContext(), MessagesActivity.class);
        int position = (int) view.getTag();
        intent.putExtra("message_id", messagesList.get(position).id);
        getContext().startActivity(intent);
      }
    });

    TextView subject = result.findViewById(R.id.subject);
    subject.setTextColor(primaryTextColor);
    subject.setText(msgData.subjectName);

    TextView dateTime = result.findViewById(R.id.date);
    dateTime.setTextColor(primaryTextColor);
    dateTime.setText(msgData.sentTime);

    TextView name = result.findViewById(R.id.author);
    name.setTextColor(primaryTextColor);
    name.setText(msgData.authorName);

    // Every page starts with the "messages" feature icon. A portrait loader may replace it later.
    Feature feature = getActiveGathering().getConfiguration().getFeatures().
        get("messages");
    WebImageView image = result.findViewById(R.id.headericon);
    image.setImageResource(feature.getIconDrawableId(getContext()));

    // A portrait is looked up only when the author kind is set and the author id is positive. Each
    // page built this way starts a new loader with a fresh id.
    if (msgData.authorKind != null && msgData.authorId > 0) {
      Activity activity = (Activity) getContext();
      switch (msgData.authorKind) {
        case "speaker":
          activity.getLoaderManagerInstance().initLoader(
              activity.generateLoaderId(),
              activity.getIntent().getExtras(),
              new SpeakerPortraitLoader(image, messagesList.get(position).authorId)
          );
          break;
        case "attendee":
          activity.getLoaderManagerInstance().initLoader(
              activity.generateLoaderId(),
              activity.getIntent().getExtras(),
              new AttendeePortraitLoader(image, messagesList.get(position).authorId)
          );
          break;
        case "member":
          activity.getLoaderManagerInstance().initLoader(
              activity.generateLoaderId(),
              activity.getIntent().getExtras(),
              new MemberPortraitLoader(image, messagesList.get(position).authorId)
          );
          break;
        // For an unknown author kind, the messages icon is kept and left untinted.
        default:
          break;
      }
    } else {
      // Without an author, the messages icon is tinted with the text colour to match the rest of
      // the page.
      image.setColorFilter(primaryTextColor, PorterDuff.Mode.SRC_ATOP);
    }

    return result;
  }
}
