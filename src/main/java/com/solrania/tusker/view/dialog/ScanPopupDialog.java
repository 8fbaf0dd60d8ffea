/*
 * Shows a scan menu in a PopupWindow at the top of the given view's window, with pickup, drop and
 * search entries and a scan icon that cancels. initPopup inflates popup_scan, then looks up the
 * views, sets the fonts and attaches the handlers, in that order, because the later steps use the
 * fields filled by init. Each handler reports to the listener and then dismisses the popup.
 */
package com.solrania.tusker.view.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.tusker.R;
import com.solrania.tusker.util.FontUtil;

public class ScanPopupDialog {
    private RelativeLayout rvPickup,rvDrop,rvSearch;
    private TextView tvPickup,tvDrop,tvSearch;
    private ImageView ivScan;
    private ScanListener listener;
    /**
     * Assigned in initPopup and used by dismiss and every handler, so initPopup must run before
     * either can be used.
     */
    private PopupWindow popupWindow;

    public void initPopup(ScanListener listener, Context mContext, View view){
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater)
                mContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's size comes from the width and height given to
        // the PopupWindow below.
        View popupView = inflater.inflate(R.layout.popup_scan, null);
        init(popupView);
        initFont();
        initHandler();

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // A popup that is not focusable leaves key input and focus with the window underneath.
        boolean focusable = false;
        popupWindow = new PopupWindow(popupView, width, height, focusable);
        // Gravity.TOP with offsets 100 and 0 places the full-width popup at the top of the anchor
        // view's window, shifted horizontally by 100 pixels.
        popupWindow.showAtLocation(view, Gravity.TOP, 100, 0);
    }

    private void init(View view){
        tvPickup = view.findViewById(R.id.tv_pickup);
        tvDrop = view.findViewById(R.id.tv_drop);
        tvSearch = view.findViewById(R.id.tv_search);
        rvPickup=view.findViewById(R.id.rv_scan_pickup);
        rvDrop=view.findViewById(R.id.rv_scan_drop);
        rvSearch=view.findViewById(R.id.rv_scan_search);
        ivScan=view.findViewById(R.id.iv_scan);
    }

    private void initFont(){
        tvPickup.setTypeface(FontUtil.getInstance().getFont(1));
        tvDrop.setTypeface(FontUtil.getInstance().getFont(1));
        tvSearch.setTypeface(FontUtil.getInstance().getFont(1));
    }

    // scan types: 2 = pickup, 4 = drop, 1 = search
    private void initHandler(){
        rvPickup.setOnClickListener(view -> {
            listener.startScan(2);
            popupWindow.dismiss();
        });
        rvDrop.setOnClickListener(view -> {
            listener.startScan(4);
            popupWindow.dismiss();
        });
        rvSearch.setOnClickListener(view -> {
            listener.startScan(1);
            popupWindow.dismiss();
        });
        // The scan icon closes the menu through cancelScan instead of starting a scan.
        ivScan.setOnClickListener(view -> {
            listener.cancelScan();
            popupWindow.dismiss();
        });
    }

    public void dismiss(){
        popupWindow.dismiss();
    }

    public interface ScanListener {
        void startScan(int type);
        void cancelScan();
    }
}
