/*
 * Binds an array of Locality objects to a spinner-style list. The first entry shows its locality
 * name alone; every other entry shows the name followed by its pin code in parentheses. The closed
 * view is inflated from the given layout and styled here, while drop-down rows reuse
 * ArrayAdapter's default view and fall back to a plain TextView.
 */
package com.solrania.tusker.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrania.tusker.R;
import com.solrania.tusker.model.view.Locality;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.view.activity.MainActivity;

public class LocalityAdapter extends ArrayAdapter<Locality> {
    private Context mContext;
    private int layoutResourceId;
    private Locality data[] = null;


    public LocalityAdapter(Context mContext, int layoutResourceId, Locality[] data) {

        super(mContext, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The context passed to the constructor must be a MainActivity, or this cast throws.
            LayoutInflater inflater = ((MainActivity) mContext).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);
        }
        Locality object = data[position];
        TextView nameTxt = convertView.findViewById(R.id.locality);
        nameTxt.setTextColor(ContextCompat.getColor(mContext,R.color.black_87));
        nameTxt.setTypeface(FontUtil.getInstance().getFont(1));
        if (object != null) {
            // Position 0 shows only the name; for any other position, a name "Central" with pin
            // 560001 is shown as "Central - (560001)".
            if (position == 0) {
                nameTxt.setText(object.getLocality());
            } else {
                nameTxt.setText(object.getLocality() + " - (" + data[position].getPinCode() + ")");
            }
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        TextView view = null;
        try {
            // ArrayAdapter's own view is cast to TextView; if that throws, the exception is
            // printed and a new TextView is created below instead.
            view = (TextView) super.getView(position, convertView, parent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (view == null) {
            view = new TextView(mContext);
        }
        // A null entry leaves the text exactly as the default view set it.
        if (data[position] != null) {
            if (position == 0) {
                view.setText(data[position].getLocality());
            } else {
                view.setText(data[position].getLocality() + " - (" + data[position].getPinCode() + ")");
            }
        }
        return view;
    }


    @Override
    public Locality getItem(int pos) {
        // Reads the array directly, so the position must be within its bounds; getCount counts the
        // same array through the superclass.
        return data[pos];
    }

    @Override
    public int getPosition(Locality object) {
        return super.getPosition(object);
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

}
