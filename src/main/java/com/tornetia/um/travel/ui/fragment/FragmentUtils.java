/*
 * Static helpers that show a MessageDialog or an UpdateDialog, each through a newly begun fragment
 * transaction. When a message dialog is shown from a fragment, that fragment becomes its target,
 * with a fixed request code and the "message_dialog" tag. The activity variants set no target and
 * use the "dialog" tag. Overloads without a tag argument pass 0.
 */
package com.tornetia.um.travel.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.tornetia.um.travel.ui.dialog.MessageDialog;
import com.tornetia.um.travel.ui.dialog.UpdateDialog;

public class FragmentUtils {
    public static final String MESSAGE_DIALOG_TAG = "message_dialog";
    /**
     * Passed as the target request code, so the host fragment can tell this dialog's result apart
     * from its other targets.
     */
    public static final int MESSAGE_DIALOG_REQUEST_CODE = 2457;

    public static <T extends Fragment> void showMessage(T fragment, String title, String message, int tag) {
        // Uses the host activity's fragment manager rather than the fragment's child manager,
        // while the fragment itself is still set as the target.
        FragmentTransaction ft = fragment.getActivity().getSupportFragmentManager().beginTransaction();
        MessageDialog dialog = MessageDialog.newInstance(title, message, tag);
        dialog.setTargetFragment(fragment, MESSAGE_DIALOG_REQUEST_CODE);
        dialog.show(ft, MESSAGE_DIALOG_TAG);
    }

    public static <T extends Fragment> void showMessage(T fragment, String title, String message) {
        showMessage(fragment, title, message, 0);
    }

    public static void showMessage(FragmentActivity activity, String title, String message, int tag) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        MessageDialog dialog = MessageDialog.newInstance(title, message, tag);
        // No target fragment is set, so any result can only go through the activity.
        dialog.show(ft, "dialog");
    }

    public static void showMessage(FragmentActivity activity, String title, String message) {
        showMessage(activity, title, message, 0);
    }

    public static void showUpdateDownload(FragmentActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        UpdateDialog dialog = UpdateDialog.newInstance();
        dialog.show(ft, "dialog");
    }

    public static void showUpdateDownload(Fragment parent) {
        // Uses the manager that the parent fragment is attached to, not its child manager.
        FragmentTransaction ft = parent.getFragmentManager().beginTransaction();
        UpdateDialog dialog = UpdateDialog.newInstance();
        dialog.show(ft, "dialog");
    }
}
