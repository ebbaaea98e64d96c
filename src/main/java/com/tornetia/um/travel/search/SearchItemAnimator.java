package com.tornetia.um.travel.search;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator for the search results with one duration for every kind of change. Its listener
 * hears once each time all running item animations have finished.
 */
public class SearchItemAnimator extends DefaultItemAnimator {

    private ItemAnimatorListener listener;
    /**
     * Set while a finished callback is registered, so several rows ending in one run notify the
     * listener only once.
     */
    private boolean pending;

    public SearchItemAnimator(long duration) {
        setAddDuration(duration);
        setRemoveDuration(duration);
        setMoveDuration(duration);
        setChangeDuration(duration);
    }

    public void setListener(ItemAnimatorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
        super.onAnimationFinished(viewHolder);
        if (listener != null && !pending) {
            pending = true;
            // Called at once if nothing is running any more, otherwise when the last animation ends.
            isRunning(new ItemAnimatorFinishedListener() {
                @Override
                public void onAnimationsFinished() {
                    pending = false;
                    listener.onAnimationFinished();
                }
            });
        }
    }

    public interface ItemAnimatorListener {
        void onAnimationFinished();
    }
}
