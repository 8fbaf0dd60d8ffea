/*
 * AutoCompleteTextView whose built-in filtering always runs with empty text instead of what was
 * typed, so the adapter installed by the text watcher is filtered with an empty prefix.
 */
package com.solrania.tusker.autocomplete;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class CustomAutoCompleteView extends AppCompatAutoCompleteTextView {

    private static final int[] TINT_ATTRS = {android.R.attr.background,};

    public CustomAutoCompleteView(Context context) {
        super(context);
    }

    // constructor which is using by the system

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // this is how to disable AutoCompleteTextView filter
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // ArrayAdapter's filter treats an empty prefix as matching every item, so the rows already
        // chosen by the provider query are all kept.
        String filterText = "";
        super.performFiltering(filterText, keyCode);
    }
}
