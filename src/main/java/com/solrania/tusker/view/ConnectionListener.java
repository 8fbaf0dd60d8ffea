/*
 * Receives the bubble service instance and a flag telling whether binding holds.
 */
package com.solrania.tusker.view;

import com.solrania.tusker.services.FloatingFaceBubbleService;

public interface ConnectionListener {
    void getInstance(FloatingFaceBubbleService ser, boolean isServiceCreated);
}
