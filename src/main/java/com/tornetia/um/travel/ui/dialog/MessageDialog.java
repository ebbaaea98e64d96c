/*
 * Shows a titled message with confirm and cancel buttons and reports the choice. Both buttons and
 * the countdown go through confirm() or cancel(). These send RESULT_OK or RESULT_CANCELED, with
 * the caller's tag, to the target fragment's onActivityResult if a target is set, or else to the
 * host activity if it implements the matching listener; then they dismiss. A countdown on a
 * main-looper handler auto-confirms unless the dialog is dismissed first, and onDismiss sets the
 * flag that stops it.
 */
package com.tornetia.um.travel.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tornetia.um.travel.R;

public class MessageDialog extends DialogBase implements View.OnClickListener {

    Button confirm;
    /**
     * Set by onDismiss and checked on every tick, so the countdown stops once the dialog is gone.
     */
    boolean dismissed;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The tag comes back unchanged with the result, so one receiver can tell several dialogs
     * apart.
     */
    public static MessageDialog newInstance(String title, String message, int tag) {

        MessageDialog fragment = new MessageDialog();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("tag", tag);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_message, container, false);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id.
        switch (view.getId()) {
            case R.id.action_confirm:
                confirm();
                break;

            case R.id.action_cancel:
                cancel();
                break;
        }
    }

    private void confirm() {
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            try {
                Intent data = new Intent();
                data.putExtra("tag", getArguments().getInt("tag"));
                // The request code is the one given with setTargetFragment, so the target can
                // route this like any other result.
                fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a target fragment, the activity is notified only if it implements the
            // listener; otherwise the choice goes unreported.
            if (getActivity() instanceof OnMessageConfirmListener) {
                ((OnMessageConfirmListener) getActivity()).onMessageConfirm(getArguments().getInt("tag"));
            }
        }

        // Dismisses even if reporting threw, since that exception is caught above.
        dismiss();
    }

    private void cancel() {
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            try {
                Intent data = new Intent();
                data.putExtra("tag", getArguments().getInt("tag"));
                fragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getActivity() instanceof OnMessageCanceledListener) {
                ((OnMessageCanceledListener) getActivity()).onMessageCanceled(getArguments().getInt("tag"));
            }
        }

        dismiss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(getArguments().getString("message"));
        confirm = (Button) view.findViewById(R.id.action_confirm);
        confirm.setOnClickListener(this);
        view.findViewById(R.id.action_cancel).setOnClickListener(this);

        // Reset for each new view so its countdown can run; onDismiss sets it back to true.
        dismissed = false;
        // The original label is kept so every tick rebuilds it, e.g. "OK" becomes "OK(3)" rather
        // than piling up suffixes.
        final String text = confirm.getText().toString();
        // counts down on the confirm button and confirms automatically when it reaches zero
        handler.postDelayed(new Runnable() {
            // First tick after 1 s shows (5), then one per second down to (0), which confirms
            // automatically about 6 s after the view was created. While the screen is in the
            // background it waits at (0) and confirms once the screen is resumed.
            int cnt = 5;

            @Override
            public void run() {
                if (!dismissed) {
                    confirm.setText(String.format("%s(%d)", text, cnt));
                    if (cnt == 0) {
                        if (isResumed()) {
                            confirm();
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    } else {
                        cnt--;
                        handler.postDelayed(this, 1000);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
    }

    public interface OnMessageConfirmListener {
        void onMessageConfirm(int tag);
    }

    public interface OnMessageCanceledListener {
        void onMessageCanceled(int tag);
    }
}
