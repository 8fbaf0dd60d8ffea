/*
 * Array adapter that fills the cityTextView of each row with only the city of the UserLocView at
 * that position. It reuses recycled rows and inflates new ones through the context, which it casts
 * to MainActivity.
 */
package com.solrania.tusker.autocomplete;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrania.tusker.R;
import com.solrania.tusker.view.activity.MainActivity;

public class AutocompleteCityArrayAdapter extends ArrayAdapter<UserLocView> {

    /**
     * A separate copy of the array so getView can index items by position directly.
     */
    private UserLocView data[] = null;
    private Context mContext;
    private int layoutResourceId;

    public AutocompleteCityArrayAdapter(Context mContext, int layoutResourceId, UserLocView[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any failure, such as a null item or a context that is not a MainActivity, is logged, and
        // the row view is returned as it stands, which may be null if inflation failed.
        try {
            UserLocView userData;
            if (convertView == null) {
                convertView = ((MainActivity) mContext).getLayoutInflater()
                        .inflate(layoutResourceId, parent, false);
            }
            // object item based on the position
            userData = data[position];
            // get the TextView and then set the city text
            TextView ns = (TextView) convertView.findViewById(R.id.cityTextView);
            ns.setText(userData.getCity());
        } catch (Exception e) {
            Log.e("view", e.getMessage());
        }
        return convertView;
    }
}
