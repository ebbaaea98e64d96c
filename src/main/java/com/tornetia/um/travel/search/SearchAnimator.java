package com.tornetia.um.travel.search;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Fade animations for showing and hiding the search view. The caller sets the duration and
 * listeners, starts them and changes the visibility.
 */
public class SearchAnimator {

    public Animator reveal(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
    }

    public Animator hide(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
    }
}
