/*
 * Contract a child fragment uses to reach its host: passing a FragmentHandler, showing images,
 * moving between numbered screens, reporting action status, and calling initBTPrinter.
 */
package com.solrania.tusker.view;

import android.net.Uri;
import android.widget.ImageView;

import com.solrania.tusker.controller.FragmentHandler;

public interface OnChildFragmentInteraction {
    void OnChildFragmentInteraction(FragmentHandler handler);
    void displayImage(String dir, Uri imagePath, final ImageView image, int val);
    boolean isScreenAvailable(int screen);
    int getNextScreen(int screen);
    int getBackScreen(int screen);
    String[] getActions();
    void OnActionStatus(String status);
    void updatedActionStatus();
    void initBTPrinter();
}
