/*
 * Callback receiving the tapped row's view and its position.
 */
package com.solrania.tusker.view.swipe;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
