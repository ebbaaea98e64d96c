package com.tornetia.um.travel.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

/**
 * Device, display and text helpers.
 */
public class Utils {

    private static final String PREFS_NAME = "device";
    private static final String PREF_DEVICE_ID = "device_id";

    /**
     * dp converted to whole pixels by the display's density.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Hides the soft keyboard from the focused view, if any.
     */
    public static void closeKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        return activity.getResources().getDisplayMetrics();
    }

    /**
     * left, a space, then right in a smaller grey text, e.g. "2024-05-06 星期一".
     */
    public static CharSequence genRichTextLR(CharSequence left, CharSequence right) {
        SpannableStringBuilder builder = new SpannableStringBuilder(left).append(' ');
        int start = builder.length();
        builder.append(right);
        builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.GRAY), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * The id this device is known by to the server ("sn"): the telephony device id where the
     * platform gives it, else ANDROID_ID, else a random UUID made once and kept in the app's
     * SharedPreferences. Never null, and the same on every call.
     */
    public static synchronized String getIMEI(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // No permission, or the platform no longer hands out the device id.
        }
        if (StringUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (StringUtils.isEmpty(id)) {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            id = preferences.getString(PREF_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(PREF_DEVICE_ID, id).apply();
            }
        }
        return id;
    }
}
