/*
 * Lets callers react only to an animation ending; the start and repeat callbacks are fixed as
 * no-ops.
 */
package com.tornetia.um.travel.ui.action;

import android.view.animation.Animation;

public abstract class OnAnimationEndListener implements Animation.AnimationListener {

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public abstract void onAnimationEnd(Animation animation);

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
