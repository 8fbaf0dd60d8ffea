/*
 * Callback for a click inside a list row, given its view and position.
 */
package com.solrania.tusker.view;

import android.view.View;

public interface MyAdapterListener {
    void btnOnClick(View v, int position);
}
