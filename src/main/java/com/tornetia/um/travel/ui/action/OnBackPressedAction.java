/*
 * Single-method contract for handling a back press, returning a boolean.
 */
package com.tornetia.um.travel.ui.action;

public interface OnBackPressedAction {

    boolean onBackPressed();
}
