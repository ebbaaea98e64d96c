/*
 * Dialog with two buttons, both handled by this class's onClick. The share button builds a
 * plain-text message with the app's name and download address, hands it to the system chooser and
 * closes the dialog. The close button only closes the dialog.
 */
package com.tornetia.um.travel.ui.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.ui.dialog.DialogBase;

/**
 * Offers to share the app's download address through the system chooser.
 */
public class ShareFragment extends DialogBase implements View.OnClickListener {

    public static ShareFragment newInstance() {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        // The title goes in the arguments, which the framework restores when it re-creates the
        // fragment.
        args.putString("title", "分享");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.share_action).setOnClickListener(this);
        view.findViewById(R.id.share_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_action:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The address is the DOWNLOAD server base from Servers followed by a fixed
                // download path.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "，下载地址："
                        + Servers.get(Servers.DOWNLOAD) + "/service/apk/travel/download");
                // The chooser asks every time, even if the user has set a default share target.
                startActivity(Intent.createChooser(intent, "分享到"));
                dismiss();
                break;
            case R.id.share_close:
                dismiss();
                break;
        }
    }
}
