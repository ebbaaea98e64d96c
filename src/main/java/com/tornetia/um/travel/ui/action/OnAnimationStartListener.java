/*
 * Lets callers react only to an animation starting; the end and repeat callbacks are fixed as
 * no-ops.
 */
package com.tornetia.um.travel.ui.action;

import android.view.animation.Animation;

public abstract class OnAnimationStartListener implements Animation.AnimationListener {

    @Override
    public abstract void onAnimationStart(Animation animation);

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }
}
