/*
 * Stand-in for the outside MoPub SDK, written for this project. Only the members the project
 * calls.
 */
package com.mopub.common;

import android.app.Activity;

/** Activity lifecycle calls the host forwards to a custom event. */
public interface LifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onBackPressed(Activity activity);
}
