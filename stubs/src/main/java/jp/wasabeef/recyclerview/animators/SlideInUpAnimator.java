package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * A stand-in for the recyclerview-animators library: the support library's default item
 * animations under the name the callers use.
 */
public class SlideInUpAnimator extends DefaultItemAnimator {
}
