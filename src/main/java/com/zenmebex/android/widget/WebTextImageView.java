/*
 * Shows an image loaded from a URL as this text view's left compound drawable, optionally sized
 * and circular. setImageURL stores the URL as the view tag and starts an ImageLoader request. The
 * callback decodes the bitmap and posts it to the main looper, where it is applied only if the tag
 * still holds that URL. Detaching the view cancels the pending call, and onLoadFinished runs after
 * each load that reaches the view.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WebTextImageView extends AppCompatTextView {
    static final String LOG_TAG = "com.ced.tp.events.WebTextImageView";
    private Call call;
    private Runnable onLoadFinished;

    public WebTextImageView(Context context) {
        super(context);
    }

    public WebTextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebTextImageView(Context context, Drawable d) {
        super(context);
        // setCompoundDrawables uses the drawable's existing bounds, so d must already have them
        // set.
        setCompoundDrawables(d, null, null, null);
    }

    public void setOnLoadFinished(Runnable onLoadFinished) {
        this.onLoadFinished = onLoadFinished;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the most recent call is kept, so an earlier request replaced by a later setImageURL
        // is not cancelled here.
        Call pendingCall = this.call;
        if (pendingCall != null) {
            ImageLoader.getInstance(getContext()).cancelRequest(pendingCall);
        }
    }

    public void setImageURL(String imageURL) {
        setImageURL(imageURL, 0, 0, false);
    }

    public void setImageURL(String imageURL, boolean circular) {
        setImageURL(imageURL, 0, 0, circular);
    }

    public void setImageURL(String imageURL, int height, int width) {
        setImageURL(imageURL, height, width, false);
    }

    public void setImageURL(final String imageURL, final int height, final int width, final boolean circular) {
        setTag(imageURL);
        this.call = ImageLoader.getInstance(getContext()).asyncRequest(imageURL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged. No drawable is set and onLoadFinished does not
                // run.
                Log.e(WebTextImageView.LOG_TAG, "Unexpected response " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success code is only logged, and its body is still passed to the decoder.
                if (!response.isSuccessful()) {
                    Log.e(WebTextImageView.LOG_TAG, "Unexpected response " + response.code());
                }
                InputStream inputStream = response.body().byteStream();
                Bitmap bitmap = UI.decodeStream(inputStream, null);
                if (inputStream != null) {
                    inputStream.close();
                }
                // Apply only if the view still shows the same URL (it may have been recycled).
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (WebTextImageView.this.getTag() != null && WebTextImageView.this.getTag().toString().equals(imageURL)) {
                            WebTextImageView.this.onImageLoadFinished(bitmap, height, width, circular);
                        }
                    }
                };
                // Views may only be changed on the main thread, so the result is posted there from
                // the network callback.
                new Handler(Looper.getMainLooper()).post(r);
            }
        });
    }

    private void onImageLoadFinished(Bitmap bitmap, int height, int width, boolean circular) {
        if (bitmap != null) {
            // A zero or negative size falls back to the bitmap's own size. For example,
            // setImageURL(url) on a 120x80 bitmap gives bounds 0, 0, 120, 80.
            if (height <= 0) {
                height = bitmap.getHeight();
            }
            if (width <= 0) {
                width = bitmap.getWidth();
            }
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            roundedBitmapDrawable.setBounds(0, 0, width, height);
            roundedBitmapDrawable.setCircular(circular);
            setCompoundDrawables(roundedBitmapDrawable, null, null, null);
        }
        // The listener also runs when decoding produced no bitmap, so it signals the end of a
        // load, not a successful one.
        if (this.onLoadFinished != null) {
            this.onLoadFinished.run();
        }
    }
}
