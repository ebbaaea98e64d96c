package com.tornetia.um.travel.search;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * RecyclerView that reports a tap on its empty area, where there is no row.
 */
public class SearchRecyclerView extends RecyclerView {

    private OnNoChildClickListener onNoChildClickListener;
    private final int touchSlop;
    private float downX, downY;

    public SearchRecyclerView(Context context) {
        this(context, null);
    }

    public SearchRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnNoChildClickListener(OnNoChildClickListener onNoChildClickListener) {
        this.onNoChildClickListener = onNoChildClickListener;
    }

    /**
     * Watches every touch, whether or not a row or the list itself consumes it. A tap is a down
     * and an up within the touch slop of each other.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (onNoChildClickListener != null
                        && Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop
                        && findChildViewUnder(ev.getX(), ev.getY()) == null) {
                    onNoChildClickListener.onNoChildClick();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnNoChildClickListener {
        void onNoChildClick();
    }
}
