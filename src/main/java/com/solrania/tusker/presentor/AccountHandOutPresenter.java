/*
 * Answers ledger requests by building an AccountController and passing it the app context taken
 * from the view. The view is held only through a weak reference. Both context getters return null
 * instead of throwing once the view is gone, so callers must handle a null context.
 */
package com.solrania.tusker.presentor;

import android.content.Context;

import com.solrania.tusker.controller.AccountController;
import com.solrania.tusker.model.view.AccountTransaction;
import com.solrania.tusker.view.MainInterface;

import java.lang.ref.WeakReference;

/**
 * Presenter for the account screen; loads ledger data through the AccountController.
 */

public class AccountHandOutPresenter implements MainInterface.AccountPresenterOps,MainInterface.RequiredAccountHandOutOps {

    /**
     * A weak reference does not keep the view alive, so get() can return null once the view has
     * been garbage-collected.
     */
    private WeakReference<MainInterface.AccountViewOps> mView;

    public AccountHandOutPresenter(MainInterface.AccountViewOps accountViewOps) {
        mView = new WeakReference<>(accountViewOps);
    }

    @Override
    public AccountTransaction getLedgersByTransporter(String trnrId, boolean isRefresh, int pageIndex) {
        // A new controller is made on each call. If the view is gone, the context passed to it is
        // null.
        return new AccountController().getAccountTransaction(getAppContext(), trnrId, isRefresh, pageIndex);
    }

    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        //Do nothing for now
    }

    /**
     * The argument is ignored, so the presenter keeps only the view given to its constructor.
     */
    @Override
    public void setView(MainInterface.AccountViewOps viewOps) {
        //do nothing
    }

    /**
     * mView is set in the constructor, so in practice this returns mView.get(), which may be null.
     */
    private MainInterface.AccountViewOps getView() throws NullPointerException {
        if (mView != null)
            return mView.get();
        else
            throw new NullPointerException("View is unavailable");
    }

    @Override
    public Context getAppContext() {
        Context context = null;
        try {
            // If get() returned null, calling a method on it throws NullPointerException. The
            // catch below turns that into a null result.
            context = getView().getAppContext();
        } catch (NullPointerException e) {
            // View isn't attached
        }
        return context;
    }

    @Override
    public Context getActivityContext() {
        Context context = null;
        try {
            context = getView().getActivityContext();
        } catch (NullPointerException e) {
            // View isn't attached
        }
        return context;
    }
}
