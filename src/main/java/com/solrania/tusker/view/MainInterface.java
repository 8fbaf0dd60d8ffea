/*
 * Groups the contracts of a view and presenter pair for account transactions. The view shows
 * progress, list-change notices, dialogs and toasts and supplies contexts, while the presenter is
 * given its view, told of destruction, and loads ledgers for a transporter id.
 */
package com.solrania.tusker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.solrania.tusker.model.view.AccountTransaction;

public interface MainInterface {
    interface RequiredAccountHandOutOps {
        Context getAppContext();

        Context getActivityContext();

    }

    interface AccountViewOps{
        void showProgress();
        void hideProgress();
        void notifyDataSetChanged();
        void notifyItemRangeChanged(int startpos, int count);
        void notifyItemInserted(int count);
        void notifyItemRemoved(int count);
        void showAlert(AlertDialog alertDialog);
        void showToast(Toast t);
        Context getActivityContext();
        Context getAppContext();
    }
    interface AccountPresenterOps{
        void setView(AccountViewOps view);

        void onDestroy(boolean isConfigChange);

        AccountTransaction getLedgersByTransporter(String tid, boolean isRefresh,int offset);


    }
}
