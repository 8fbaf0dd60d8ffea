/*
 * Builds a toast from a custom layout showing a tag, an optional second tag, a city and a barcode
 * icon, and shows it. There are three layouts. With only a tag, the tag is enlarged. With a
 * diffTag, the second-tag frame is shown with a clear icon. With a null tag, the text is hidden
 * and the icon is centered. Any exception is logged, so callers never see a failure.
 */
package com.solrania.tusker.view.custom;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.tusker.R;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;

public class CustomToast {

    private static final String TAG = "CustomToast";

    public void showToast(Activity activity, String tag, String diffTag, boolean isLongDuration,
                          String city, boolean isBarcode) {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            View toastView = inflater.inflate(R.layout.toast_tag,
                    (ViewGroup) activity.findViewById(R.id.rv_toast));

            TextView textViewTag = toastView.findViewById(R.id.tv_tag);

            ImageView imageViewDone = toastView.findViewById(R.id.iv_done);
            textViewTag.setTypeface(FontUtil.getInstance().getFont(0));

            TextView textViewCity = toastView.findViewById(R.id.tv_city);
            // A null city leaves whatever text the layout defines.
            if (city != null) {
                textViewCity.setText(city);
            }

            ImageView imageViewBarcode = toastView.findViewById(R.id.iv_qr);
            if (isBarcode) {
                imageViewBarcode.setImageDrawable(activity.getResources().getDrawable(R.mipmap.ic_barcode));
            }

            textViewTag.setText(tag);
            // Taken when a second tag is given or the tag is missing. For example, tag "A" with
            // diffTag "B" shows both side by side, and the first one shrinks to wrap its content.
            if (diffTag != null || tag == null) {
                RelativeLayout.LayoutParams lP = (RelativeLayout.LayoutParams) textViewTag.getLayoutParams();
                lP.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                textViewTag.setLayoutParams(lP);

                TextView textViewDiffTag = toastView.findViewById(R.id.tv_diff_tag);
                textViewDiffTag.setTypeface(FontUtil.getInstance().getFont(0));
                FrameLayout frameLayoutDiffTag = toastView.findViewById(R.id.fv_diff_tag);
                frameLayoutDiffTag.setVisibility(View.VISIBLE);

                textViewDiffTag.setText(diffTag);
                if (tag == null) {
                    // INVISIBLE keeps the tag's space in the layout, unlike GONE.
                    textViewTag.setVisibility(View.INVISIBLE);
                    textViewDiffTag.setVisibility(View.GONE);
                    frameLayoutDiffTag.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageViewDone.getLayoutParams();
                    // Centering the icon in the parent makes it the only visible content.
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageViewDone.setLayoutParams(layoutParams);
                }
                imageViewDone.setImageDrawable(activity.getResources().getDrawable(R.mipmap.clear));
            } else {
                // Only the single-tag case enlarges the text, to 20 sp.
                textViewTag.setTextSize(20);
            }
            Toast toast = new Toast(activity);
            // isLongDuration only lifts the toast 140 px from the bottom. The duration is always
            // LENGTH_LONG.
            if (isLongDuration) {
                toast.setGravity(Gravity.BOTTOM, 0, 140);
            } else {
                toast.setGravity(Gravity.BOTTOM, 0, 0);
            }
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            toast.show();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }
}
