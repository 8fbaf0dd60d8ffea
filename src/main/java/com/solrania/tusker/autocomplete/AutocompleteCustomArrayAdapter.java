/*
 * Array adapter whose rows show a UserLocView's name and phone number, plus an avatar drawable
 * built by CommonUtil from the first character of the name. Rows are recycled when possible, and
 * new rows are inflated through the context, which is cast to MainActivity.
 */
package com.solrania.tusker.autocomplete;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.tusker.R;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.view.activity.MainActivity;

public class AutocompleteCustomArrayAdapter extends ArrayAdapter<UserLocView> {

    private UserLocView data[] = null;
    private Context mContext;
    private int layoutResourceId;

    public AutocompleteCustomArrayAdapter(Context mContext, int layoutResourceId, UserLocView[] data) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            UserLocView userData;
            if (convertView == null) {
                convertView = ((MainActivity) mContext).getLayoutInflater()
                        .inflate(layoutResourceId, parent, false);
            }
            // object item based on the position
            userData = data[position];
            TextView ns = (TextView) convertView.findViewById(R.id.tv_name);
            TextView ph = (TextView) convertView.findViewById(R.id.phno);
            ImageView im_uu = convertView.findViewById(R.id.image_view);
            ns.setText(userData.getName());
            ph.setText(userData.getPhNo());
            // substring(0,1) takes the first character, so a name of "Alpha" gives an avatar for
            // "A"; an empty or null name throws and is caught below.
            im_uu.setImageDrawable(CommonUtil.getInstance().getTextDrawable(userData.getName()
                    .substring(0,1), getContext()));
        } catch (Exception e) {
            // On any failure the row is returned as far as it was filled, so an exception after
            // the name is set leaves the phone or the avatar unchanged.
            Log.e("getView", e.getMessage());
        }
        return convertView;
    }
}
