package com.tornetia.um.travel.ui.action;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import com.tornetia.um.travel.ui.fragment.FragmentUtils;

public class WebAppInterface {

    Fragment fragment;

    public WebAppInterface(Fragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void showInfo(final String title, final String message) {
        // Called on a WebView binder thread; the dialog is shown on the main thread, and only
        // while the fragment is still attached.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fragment.isAdded()) {
                        FragmentUtils.showMessage(fragment, title, message);
                    }
                }
            });
        }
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
