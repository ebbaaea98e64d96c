/*
 * Base for the app's dialog fragments. It applies the Dialog theme, makes the dialog
 * non-cancelable and titles it from the "title" argument. It then left-aligns the title, centres
 * the window, and sizes it full-width in portrait or to its content in landscape. Subclasses
 * supply their own content view and must set a "title" argument.
 */
package com.tornetia.um.travel.ui.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tornetia.um.travel.R;

public class DialogBase extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog);

        // Back presses and outside taps don't close it, so subclasses close it through their own
        // buttons or code.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getArguments().getString("title"));

        TextView titleTextView = (TextView) dialog.findViewById(android.R.id.title);
        titleTextView.setGravity(Gravity.LEFT);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.CENTER;
        window.setAttributes(windowParams);

        // Width is chosen once, from the orientation at the moment the dialog is created.
        window.setLayout(isPortrait() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
