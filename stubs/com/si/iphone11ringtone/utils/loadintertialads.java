package com.si.iphone11ringtone.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad helper, an ad service that is not rebuilt here: the banner is an empty
 * view that takes no room and the native ad slot stays empty.
 */
public class loadintertialads {

    private static final loadintertialads instance = new loadintertialads();

    public static loadintertialads getInstance() {
        return instance;
    }

    public View banner(Activity activity) {
        return new LinearLayout(activity);
    }

    public void showNative(Activity activity, FrameLayout frameLayout, int height) {
    }
}
