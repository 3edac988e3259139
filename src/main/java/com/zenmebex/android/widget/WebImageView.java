package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.zenmebex.android.util.Log;
import com.zenmebex.android.util.UI;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * An ImageView that shows the image at a URL once it has loaded.
 */
public class WebImageView extends AppCompatImageView {
    static final String LOG_TAG = "com.ced.tp.events.WebImageView";
    private Call call;
    private String imageURL;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (call != null) {
            ImageLoader.getInstance(getContext()).cancelRequest(call);
        }
    }

    public void setImageURL(final String url) {
        // Only the latest URL's image is shown; an earlier load still running is cancelled.
        if (call != null) {
            ImageLoader.getInstance(getContext()).cancelRequest(call);
        }
        imageURL = url;
        call = ImageLoader.getInstance(getContext()).asyncRequest(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(LOG_TAG, "Unexpected response " + e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Bitmap bitmap = null;
                try (InputStream inputStream = response.body().byteStream()) {
                    if (response.isSuccessful()) {
                        bitmap = UI.decodeStream(inputStream, null);
                    } else {
                        Log.e(LOG_TAG, "Unexpected response " + response.code());
                    }
                }
                final Bitmap image = bitmap;
                if (image != null) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (url.equals(imageURL)) {
                            setImageBitmap(image);
                        }
                    });
                }
            }
        });
    }
}
