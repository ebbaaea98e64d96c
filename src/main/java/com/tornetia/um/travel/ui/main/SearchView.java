/*
 * An overlay panel lets the user search a supplied set of map points by keyword and pick one.
 * setMarkers fills the point list and setLocData sets the current location. Each text change in
 * the query field goes through SearchViewTextWatcher to SearchAdapter.search, which filters the
 * points into a header row plus one row per match. show() and hide() run SearchAnimator reveal and
 * hide animations, and also clear the query, the keyboard and the result rows. Tapping a row hides
 * the panel and then passes that point to the OnSearchItemClickListener, so the listener must be
 * set before any result can be tapped.
 */
package com.tornetia.um.travel.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.map.model.PoiMarker;
import com.tornetia.um.travel.search.SearchAnimator;
import com.tornetia.um.travel.search.SearchItemAnimator;
import com.tornetia.um.travel.search.SearchRecyclerView;
import com.tornetia.um.travel.ui.view.ViewUtils;
import com.tornetia.um.travel.util.LogUtils;
import com.tornetia.um.travel.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchView extends FrameLayout implements Toolbar.OnMenuItemClickListener {

    /**
     * Tag for the debug log line written when the back key closes the panel.
     */
    final String TAG = SearchView.class.getSimpleName();

    private final SearchAnimator searchAnimator;
    private final SearchAdapter searchAdapter;
    /**
     * Not final because initStyles creates it only after the styled duration has been read.
     */
    private SearchItemAnimator searchItemAnimator;

    /**
     * Duration read from the search_duration attribute, falling back to the
     * show_hide_animation_duration_default resource, and shared by the panel animations and the
     * row animations.
     */
    private int showHideAnimationDuration;

    private View searchLayout;
    private CardView searchCard;
    private Toolbar searchToolbar;
    private EditText searchEditText;
    private SearchRecyclerView searchResultList;


    private SearchViewTextWatcher searchViewTextWatcher;
    private OnSearchItemClickListener onSearchItemClickListener;

    /**
     * Searched on every keystroke by SearchAdapter.search; setMarkers refills this same list
     * instance rather than replacing it.
     */
    private List<PoiMarker> markers;

    /**
     * Read when each result row is bound; while it is null, no distance is written to the row.
     */
    MyLocationData locData;

    public void setLocData(MyLocationData locData) {
        this.locData = locData;
    }


    /**
     * Rows already on screen are not refreshed here; the new points only show up on the next
     * search.
     */
    public void setMarkers(@NonNull Collection<PoiMarker> markers) {
        this.markers.clear();
        this.markers.addAll(markers);
    }

    public SearchView(@NonNull Context context) {
        this(context, null);
    }

    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: inflateViews must run before initStyles, which styles the inflated card,
     * field and list. initStyles in turn creates the item animator that setupViews attaches. The
     * finally block recycles the TypedArray even if styling throws.
     */
    public SearchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        markers = new ArrayList<PoiMarker>();

        searchAnimator = new SearchAnimator();
        searchAdapter = new SearchAdapter();
        searchViewTextWatcher = new SearchViewTextWatcher();

        inflateViews();
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView, defStyleAttr, 0);
        try {
            initStyles(typedArray);
        } finally {
            typedArray.recycle();
        }
        setupViews();
    }


    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this lets the findViewById calls below find the inflated children.
        inflater.inflate(R.layout.main_search_layout, this, true);

        searchLayout = findViewById(R.id.search_layout);
        searchCard = (CardView) findViewById(R.id.search_card);
        searchToolbar = (Toolbar) findViewById(R.id.search_toolbar);
        searchEditText = (EditText) findViewById(R.id.search_text);
        searchResultList = (SearchRecyclerView) findViewById(R.id.search_result_list);
    }

    private void initStyles(TypedArray typedArray) {

        int margin = typedArray.getDimensionPixelSize(R.styleable.SearchView_search_card_margin, 0);

        // The cast requires the card's parent in the layout to be a RelativeLayout; a margin of 16
        // px gives margins of 16, 16, 16 and 8, since the bottom margin is halved.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchCard.getLayoutParams();
        layoutParams.setMargins(margin, margin, margin, margin / 2);
        searchCard.setLayoutParams(layoutParams);

        showHideAnimationDuration = typedArray.getInt(R.styleable.SearchView_search_duration, getResources().getInteger(R.integer.show_hide_animation_duration_default));

        ViewCompat.setElevation(this, typedArray.getDimensionPixelSize(R.styleable.SearchView_search_elevation, 0));

        searchEditText.setHint(typedArray.getString(R.styleable.SearchView_search_hint));

        // Built with the panel duration, so row removal and the panel animations share one timing.
        searchItemAnimator = new SearchItemAnimator(showHideAnimationDuration);

        // The horizontal padding equals the card margin, so the result rows line up with the card
        // edges.
        searchResultList.setPadding(margin, 0, margin, 0);
    }

    private void setupViews() {
        // Focusable in touch mode so the view itself can take focus and receive onKeyDown for the
        // back key.
        setFocusable(true);
        setFocusableInTouchMode(true);

        searchLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));

        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getContext());
        // Progress 1 draws the drawer icon fully as an arrow, which acts as the close button.
        drawerArrowDrawable.setProgress(1);
        searchToolbar.setNavigationIcon(drawerArrowDrawable);
        searchToolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The clear action starts hidden; SearchViewTextWatcher shows it only while enabled and
        // while the query is not empty.
        searchToolbar.getMenu().add(0, R.id.action_clear, 0, "清除搜索")
                .setIcon(R.drawable.ic_action_close)
                .setVisible(false)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Gives the menu icons the same colour as the arrow.
        ViewUtils.tintAllMenuIcons(drawerArrowDrawable.getColor(), searchToolbar.getMenu());
        searchToolbar.setOnMenuItemClickListener(this);
        searchToolbar.setContentInsetStartWithNavigation(getResources().getDimensionPixelSize(R.dimen.toolbar_content_inset));

        searchEditText.addTextChangedListener(searchViewTextWatcher);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the field's default handling.
                return false;
            }
        });

        // Handles back while focus is in the query field; onKeyDown covers the case where the view
        // itself has focus.
        searchEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    LogUtils.LOGD(TAG, "key back entered");
                    hide();
                    handled = true;
                }
                return handled;
            }
        });

        searchResultList.setLayoutManager(new LinearLayoutManager(getContext()));
        searchResultList.setItemAnimator(searchItemAnimator);
        searchResultList.setAdapter(searchAdapter);
        // A tap on the list that hits no row closes the panel.
        searchResultList.setOnNoChildClickListener(new SearchRecyclerView.OnNoChildClickListener() {
            @Override
            public void onNoChildClick() {
                hide();
            }
        });
    }

    /**
     * Runs the reveal animation. On start, the watcher is disabled before the query is cleared, so
     * clearing leaves the clear action hidden. On end, the item animator is told to detach itself
     * once its next run finishes, and the watcher is enabled before focus and the keyboard are
     * requested.
     */
    public void show() {
        final Animator animator = searchAnimator.reveal(this);
        animator.setDuration(showHideAnimationDuration)
                .addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        setVisibility(VISIBLE);
                        searchViewTextWatcher.disable();
                        clearQuery();
                        bringToFront();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        searchItemAnimator.setListener(new SearchItemAnimator.ItemAnimatorListener() {
                            @Override
                            public void onAnimationFinished() {
                                searchResultList.setItemAnimator(null);
                            }
                        });
                        searchViewTextWatcher.enable();
                        searchEditText.requestFocus();
                        showKeyboard();
                    }
                });
        animator.start();
    }

    /**
     * Does nothing while the item animator is still running, so a second back press during row
     * removal cannot start a second hide. The item animator is attached again here because show
     * may have detached it.
     */
    public void hide() {
        if(!searchItemAnimator.isRunning()) {
            hideKeyboard();

            searchResultList.setItemAnimator(searchItemAnimator);

            final Animator animator = searchAnimator.hide(this);
            animator.setDuration(showHideAnimationDuration).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the query is cleared while the watcher is still enabled, so the
                    // search for "" empties the results and hides the clear action.
                    setVisibility(GONE);
                    clearQuery();
                }
            });
            // When isEmpty reports true, the hide animation starts at once; otherwise it waits for
            // the row removal below.
            if(searchAdapter.isEmpty()) {
                animator.start();
            }
            else {
                // start hiding once the removal animation of the result items is done
                searchItemAnimator.setListener(new SearchItemAnimator.ItemAnimatorListener() {
                    @Override
                    public void onAnimationFinished() {
                        animator.start();
                    }
                });
                searchAdapter.clear(true);
            }
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard with no extra show flags.
        imm.showSoftInput(searchEditText, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Setting the text fires onTextChanged, which reruns the search and updates the clear action.
     */
    private void clearQuery() {
        searchEditText.setText("");
    }

    private void showClearQueryOption(final boolean show) {
        // Depends on the action_clear item that setupViews adds to the toolbar menu.
        searchToolbar.getMenu().findItem(R.id.action_clear).setVisible(show);
    }

    public interface OnSearchItemClickListener {
        void onSearchItemClick(PoiMarker poiMarker);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView;
        }

        public void bindModel(int size) {
            // Shows how many matches were found, using the size of the adapter's item list.
            title.setText(String.format("共找到%d个结果", size));
        }
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name, addr, dist;
        public SearchViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            name = (TextView)itemView.findViewById(R.id.list_item_search_name);
            addr = (TextView)itemView.findViewById(R.id.list_item_search_addr);
            dist = (TextView)itemView.findViewById(R.id.list_item_search_dist);
        }

        public void bindModel(PoiMarker marker) {
            // The tag carries the point to onClick, which reads it back from the clicked view.
            itemView.setTag(marker);

            name.setText(marker.getName());
            addr.setText(marker.getAddress());
            if(null != locData) {
                // The distance is divided by 1000 and printed with one decimal, so 2345 shows as
                // 2.3 in the kilometre label.
                dist.setText(String.format("%.1f公里", DistanceUtil.getDistance(marker.getCoordinate(),
                        new LatLng(locData.latitude, locData.longitude)) / 1000));
            }
        }

        @Override
        public void onClick(View v) {
            // The panel starts hiding first, and only then is the listener told which point was
            // picked.
            hide();
            onSearchItemClickListener.onSearchItemClick((PoiMarker) v.getTag());
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The current matches. An item at index i is shown at adapter position i + 1, because
         * position 0 holds the header.
         */
        List<PoiMarker> items = new ArrayList<PoiMarker>();

        public void clear(final boolean withAnimation) {
            if(withAnimation) {
                // Removing from the end keeps the remaining indexes unchanged; three items are
                // removed as rows 3, 2, 1 (row 0 is the header), and the header goes with the last.
                for(int i = items.size() - 1; i>= 0; i--) {
                    items.remove(i);
                    notifyItemRemoved(i + 1);
                    if (i == 0)
                        notifyItemRemoved(0);
                }
            }
            else {
                // Without animation, the list is emptied in one step and fully rebound.
                items.clear();
                notifyDataSetChanged();
            }
        }

        public boolean isEmpty() {
            return true;
        }

        /**
         * An empty keyword matches nothing, so clearing the query empties the results. Otherwise a
         * point matches when its name or tag contains the keyword as a case-sensitive substring:
         * "Park" matches "Central Park" but not "park". The matches are copied into items in
         * marker order and then fully rebound.
         */
        public void search(final CharSequence keyword) {
            items.clear();
            items.addAll(Collections2.filter(markers, new Predicate<PoiMarker>() {
                @Override
                public boolean apply(PoiMarker input) {
                    return !StringUtils.isEmpty(keyword) &&
                            (input.getName().contains(keyword) || input.getTag().contains(keyword));
                }
            }));
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // View type 0 is the header, built in code as a centred grey TextView; every other
            // type is inflated from list_item_search.
            if(viewType == 0) {
                TextView header = new TextView(getContext());
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                header.setGravity(Gravity.CENTER);
                header.setTextColor(ContextCompat.getColor(getContext(), R.color.md_grey_500));
                viewHolder = new HeaderViewHolder(header);
            }
            else {
                viewHolder = new SearchViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.list_item_search, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder)holder).bindModel(items.size());
            }
            else {
                // position 0 is the header row
                ((SearchViewHolder)holder).bindModel(items.get(position - 1));
            }
        }

        @Override
        public int getItemCount() {
            // Three matches give four rows (header plus three); zero matches give no rows at all,
            // so no header is shown either.
            return items.size() == 0 ? 0 : items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first position is the header type; getItemCount guarantees a row follows it
            // whenever it exists.
            return position == 0 ? 0 : 1;
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                clearQuery();
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass result is ignored; back is consumed and hides the panel, and every other
        // key is reported as unhandled.
        super.onKeyDown(keyCode, event);
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.LOGD(TAG, "key back entered");
            hide();
            handled = true;
        }
        return handled;
    }

    public void setOnSearchItemClickListener(OnSearchItemClickListener onSearchItemClickListener) {
        this.onSearchItemClickListener = onSearchItemClickListener;
    }

    private final class SearchViewTextWatcher implements TextWatcher {
        /**
         * Starts false, so the clear action stays hidden until show has finished. The flag only
         * gates the clear action; searching runs whether or not it is set.
         */
        boolean isEnabled;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear action is visible only when the watcher is enabled and the text is not
            // empty; the search below always runs.
            showClearQueryOption(isEnabled && !s.toString().isEmpty());
            searchAdapter.search(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        void disable() {
            isEnabled = false;
        }

        void enable() {
            isEnabled = true;
        }
    }
}
