package com.lorvidex.api.client;

import android.app.Activity;

/**
 * The activity an API client is made for.
 */
public class ActivityContext {

    private final Activity activity;

    public ActivityContext(Activity activity) {
        this.activity = activity;
    }
}
