/*
 * Single-method contract; WebAppInterface calls reload on fragments that implement it.
 */
package com.tornetia.um.travel.ui.action;

public interface Reloadable {

    void reload();
}
