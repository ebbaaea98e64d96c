/*
 * Shows one place in full: the PlaceName parcel in the "placeName" argument supplies the toolbar
 * title and the body text, once BaseFragment has set up the toolbar and found the title view.
 */
package com.tornetia.um.travel.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornetia.um.travel.R;
import com.tornetia.um.travel.domain.PlaceName;
import com.tornetia.um.travel.ui.fragment.BaseFragment;

/**
 * Whole detail text of the place in the "placeName" argument, titled with its name.
 */
public class BriefFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_brief, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The caller must put a PlaceName under "placeName"; without it the next line throws a
        // NullPointerException.
        PlaceName placeName = getArguments().getParcelable("placeName");
        title.setText(placeName.getName());
        ((TextView) view.findViewById(R.id.brief_detail)).setText(placeName.getDetail());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow acts as the back key, and the call still falls through to the
            // superclass's default result.
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
