/*
 * Contract a fragment uses to drive its host: handler hand-off, toolbar and drawer, locale
 * refresh, navigation, and tag scans.
 */
package com.solrania.tusker.view;

import com.solrania.tusker.controller.FragmentHandler;

import java.util.ArrayList;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(FragmentHandler handler);
    void showBackBtnInToolbar();
    /**
     * The five flags carry no names here; their meaning is set by the implementer.
     */
    void controlToolBar(boolean b, boolean b1, boolean b2, boolean b3, boolean b4);
    void openDrawer();
    void updateLocale();
    void goToFragment();

    void startTagScan(ArrayList tags, boolean isViewOnly, int requestCode);
}
