package com.tornetia.um.travel.ui.action;

import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

public class WebAppInterface {

    Fragment fragment;

    public WebAppInterface(Fragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void showInfo(String title, String message) {

    }

    @JavascriptInterface
    public void reload() {
        // Fragments not implementing Reloadable ignore the call.
        if (fragment instanceof Reloadable) {
            Reloadable reloadable = (Reloadable) fragment;
            reloadable.reload();
        }
    }
}
