package com.tornetia.um.travel.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.ui.dialog.DialogBase;

import java.util.List;

/**
 * Lists driving routes, one row each with distance and duration. A tapped row goes to the
 * activity's onClick with the row's index as the view's tag, then the dialog closes.
 */
public class RouteDialog extends DialogBase implements View.OnClickListener {

    /**
     * Not Parcelable, so kept here rather than in the arguments.
     */
    List<DrivingRouteLine> lines;

    public static RouteDialog newInstance(List<DrivingRouteLine> lines) {
        RouteDialog fragment = new RouteDialog();
        fragment.lines = lines;
        Bundle args = new Bundle();
        args.putString("title", "选择路线");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_route, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout list = (LinearLayout) view.findViewById(R.id.route_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < lines.size(); i++) {
            DrivingRouteLine line = lines.get(i);
            View row = inflater.inflate(R.layout.list_item_route, list, false);
            TextView content = (TextView) row.findViewById(R.id.list_item_route_content);
            content.setTag(i);
            // e.g. 12345 m and 1100 s give "路线1  12.3公里  约18分钟".
            content.setText(String.format("路线%d  %.1f公里  约%d分钟", i + 1, line.getDistance() / 1000f,
                    Math.round(line.getDuration() / 60f)));
            content.setOnClickListener(this);
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        ((View.OnClickListener) getActivity()).onClick(v);
        dismiss();
    }
}
