/*
 * Inflates the video_player_fragment layout and holds its root with the player view and web view
 * found by id, for a fragment to use.
 */
package com.zenmebex.android.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;

import com.zenmebex.android.R;

/**
 * View binding of layout video_player_fragment, written in the form the Android Gradle plugin
 * generates.
 */
public final class VideoPlayerFragmentBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final PlayerView videoPlayer;
    @NonNull
    public final WebView webView;

    private VideoPlayerFragmentBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        this.videoPlayer = rootView.findViewById(R.id.video_player);
        this.webView = rootView.findViewById(R.id.web_view);
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static VideoPlayerFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters here, and attaching is done separately. That
        // way root is always the FrameLayout, even when it is attached.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.video_player_fragment, parent, false);
        if (attachToParent) {
            // With attachToParent true, the inflated root is added to parent as its last child.
            parent.addView(root);
        }
        return new VideoPlayerFragmentBinding(root);
    }
}
