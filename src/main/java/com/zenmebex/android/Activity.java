package com.zenmebex.android;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

/**
 * Base of every activity of the app: loaders with ids unique within the activity, and the app's
 * Application.
 */
public class Activity extends AppCompatActivity {
    /**
     * Counts per instance, so the first id is 1, and a recreated activity starts again at 1.
     */
    private int lastLoaderId = 0;

    public LoaderManager getLoaderManagerInstance() {
        return LoaderManager.getInstance(this);
    }

    public int generateLoaderId() {
        return ++lastLoaderId;
    }

    public Application getGDApplication() {
        return (Application) getApplication();
    }
}
