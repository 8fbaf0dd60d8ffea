/*
 * Search bar that inflates its layout into a vertical LinearLayout and connects a text field and
 * two buttons to one optional listener. Every constructor runs init, which binds the views and
 * their callbacks. Each callback checks the listener when it fires, so setListener may be called
 * at any time or never. The refresh and close buttons can be hidden, and the query can be read
 * directly with getQuery.
 */
package com.solrania.tusker.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrania.tusker.R;

public class CustomSearchView extends LinearLayout {
    private EditText searchEditText;
    private ImageButton btnRefresh;
    private ImageButton btnClose;

    private CustomSearchListener listener;

    /**
     * Callbacks for refresh, close and every change of the query text.
     */
    public interface CustomSearchListener {
        void onRefreshClicked();
        void onCloseClicked();

        void onQueryUpdated(String queryText);
    }

    public void setListener(CustomSearchListener listener) {
        this.listener = listener;
    }

    public CustomSearchView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CustomSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Attaching the inflated layout to this view must come first, because the findViewById
        // calls below search this view's children.
        LayoutInflater.from(context).inflate(R.layout.layout_custom_search, this);
        searchEditText = findViewById(R.id.searchTextView);

        btnRefresh = findViewById(R.id.img_btn_refresh);
        btnClose  = findViewById(R.id.img_btn_close);

        btnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onRefreshClicked();
                }
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires the text watcher, so the listener gets onQueryUpdated("")
                // before onCloseClicked.
                searchEditText.setText("");
                if (listener != null){
                    listener.onCloseClicked();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including programmatic ones, and passes the whole current
                // query rather than the change.
                if (listener != null) {
                    listener.onQueryUpdated(s.toString());
                }
            }
        });

    }

    /**
     * GONE also removes the button's space from the layout, instead of only hiding it.
     */
    public void setRefreshVisibility(boolean visibility){
        if (visibility) {
            btnRefresh.setVisibility(VISIBLE);
        } else {
            btnRefresh.setVisibility(GONE);
        }
    }

    public void setCloseVisibility(boolean visibility){
        if (visibility) {
            btnClose.setVisibility(VISIBLE);
        } else {
            btnClose.setVisibility(GONE);
        }
    }

    /**
     * Reads the field directly, so it works even when no listener is set.
     */
    public String getQuery(){
        return searchEditText.getText().toString();
    }
}
