/*
 * Callback run when a TaskHeader is clicked, receiving that header.
 */
package com.solrania.tusker.view;

import com.solrania.tusker.model.view.TaskHeader;

public interface OnClickListener {
    void onClick(TaskHeader th);
}
