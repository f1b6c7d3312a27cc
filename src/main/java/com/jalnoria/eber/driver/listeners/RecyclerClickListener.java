/*
 * Declares tap and long-press callbacks, each given the item view and its adapter position.
 */
package com.jalnoria.eber.driver.listeners;

import android.view.View;

public interface RecyclerClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
