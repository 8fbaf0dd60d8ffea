/*
 * Singleton, created on the first getInstance call, that packs a fragment's navigation request
 * into a new FragmentHandler and passes it to the given OnFragmentInteractionListener. The handler
 * carries the current fragment, the move flag, the screen number, the payload, an optional back
 * screen number and templateData, which is stored as the back-screen data.
 */
package com.solrania.tusker.controller;

import androidx.fragment.app.Fragment;

import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnFragmentInteractionListener;

public class FragmentController {
    private static final String TAG = "FragmentController";
    // Singleton instance
    private static FragmentController fragmentController = null;

    public static FragmentController getInstance() {
        if(fragmentController == null)
            fragmentController = new FragmentController();
        return fragmentController;
    }

    private FragmentController(){

    }

    public void sendCurrFragmentStatusToActivity(OnFragmentInteractionListener fragmentInteraction,
                                                 Fragment currFragment,
                                                 boolean isNextFragmentMove,
                                                 int scrNo, Object data, Integer backScrNo, Object templateData){
        try{
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setIsNextFragmentMove(isNextFragmentMove);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(currFragment);
            fragmentHandler.setScrNo(scrNo);
            fragmentHandler.setBackScrData(templateData);
            // The back screen number is set only when it is non-null, so otherwise the
            // FragmentHandler keeps its own default.
            if(backScrNo != null){
                fragmentHandler.setBackScrNo(backScrNo);
            }
            fragmentInteraction.onFragmentInteraction(fragmentHandler);
        } catch (Exception e) {
            // Any exception, including one from a null listener, is logged and not rethrown.
            Logger.getInstance().error(TAG,e);
        }
    }
}
