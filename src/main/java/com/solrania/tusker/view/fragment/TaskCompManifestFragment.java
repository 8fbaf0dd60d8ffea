/*
 * Builds and shows a delivery manifest image for one Task passed in through the fragment
 * arguments. On each resume it copies a manifest drawable into a new bitmap, draws check marks and
 * rotated red text (order number, timestamp, sender, receiver, goods, weight and, optionally,
 * prices), then shows it in a zoomable image view. When the view is created and when Next or Back
 * is tapped, it reports to the host activity through OnChildFragmentInteraction, using 16 as its
 * own screen number. The host must implement that interface, and the arguments must hold a task
 * before the view is built.
 */
package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.DateTimeUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.custom.TouchImageView;

import java.util.Date;

/**
 * {@link TaskCompManifestFragment} Fragment Class for manifst
 */
public class TaskCompManifestFragment extends Fragment {
    /**
     * Runtime class name, used both as the log tag and as the analytics screen name.
     */
    private final String TAG = this.getClass().getName();
    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String TASK_DATA = "task";

    /**
     * Stays null if the fragment has no arguments; onCreateView and every drawing step dereference
     * it without a check.
     */
    private Task task;

    private TouchImageView imageView;

    private TextView tvOrderLbl;
    private TextView tvOrderNo;
    private FrameLayout fvBack;
    private RelativeLayout rvBottom;
    private TextView tvBottom;

    /**
     * Set in onAttach and cleared in onDetach, so callbacks are skipped while the fragment is
     * detached.
     */
    private OnChildFragmentInteraction mListener;

    public TaskCompManifestFragment() {
    }

    /**
     * To initialize fragment
     * 
     * @param task task data object
     * @return fragment instance
     */
    public static TaskCompManifestFragment newInstance(Task task) {
        // Keeping the task as a Parcelable argument lets it survive fragment recreation, since
        // onCreate restores it from the bundle.
        TaskCompManifestFragment fragment = new TaskCompManifestFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, task);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already run, so the host is told about screen 16 (not a forward move) and
        // gets the order number as its title before the layout is inflated.
        sendDataToActivity(false, 16);
        View rootView = inflater.inflate(R.layout.fragment_task_comp_manifest, container, false);
        // The view with id frameLayout is the TouchImageView that later receives the drawn
        // manifest.
        imageView = rootView.findViewById(R.id.frameLayout);

        fvBack = rootView.findViewById(R.id.fv_back);
        rvBottom = rootView.findViewById(R.id.rv_bottom);
        tvBottom = rootView.findViewById(R.id.tv_bottom);
        tvOrderLbl = rootView.findViewById(R.id.tv_order_lbl);
        tvOrderNo = rootView.findViewById(R.id.tv_order_no);

        // Font index 1 styles the order label and number; index 0 styles the bottom button text.
        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));

        tvOrderNo.setText(task.getRefNo());
        tvBottom.setText(getString(R.string.next));

        initHandler();
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return  rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception during drawing, such as a NumberFormatException from the weight text, is
        // logged and leaves the image unset.
        try {
            // Load picture into memory
            Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.manifest);
            Bitmap imgDone = BitmapFactory.decodeResource(getResources(), R.drawable.ic_done);


            Bitmap.Config config = bmpOriginal.getConfig();

            int width = bmpOriginal.getWidth();
            int height = bmpOriginal.getHeight();

            // A Canvas needs a mutable bitmap, and decoded resources are immutable by default, so
            // the artwork is copied into a new bitmap of the same size and config.
            Bitmap b2 = Bitmap.createBitmap(width, height, config);

            Canvas tempCanvas = new Canvas(b2);
            tempCanvas.drawBitmap(bmpOriginal, 0, 0, null);

            // For width 600 and height 900, ticks go at x = 200 + 30 - 10 = 220. A nonzero check
            // draws one at y = 450 + 100 = 550, zero draws it at y = 450 + 225 + 35 = 710, and 2
            // adds a second at y = 450 + 300 + 56 = 806.
            int check = checkPrice();
            if (check != 0) {
                tempCanvas.drawBitmap(imgDone, width / 3 + width / 20 - 10, height / 2 + height / 9, null);
            } else {
                tempCanvas.drawBitmap(imgDone, width / 3 + width / 20 - 10, height / 2 + height / 4 + 35, null);
            }
            if (check == 2) {
                tempCanvas.drawBitmap(imgDone, width / 3 + width / 20 - 10, height / 2 + height / 3 + height / 16, null);
            }

            task.getPriceTimeSurcharge();

            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(30);

            // Saving first lets the restore below undo the rotation. All text drawn before it uses
            // the rotated frame, which is why some x values exceed the bitmap width.
            tempCanvas.save();
            // Rotates 90 degrees about the spot where the order number starts, which is (495, 112)
            // for a 600 by 900 bitmap, so that the text runs along the page's long side.
            tempCanvas.rotate(90, width / 2 + width / 3 - 5, height / 8);
            // paint order no onto canvas
            tempCanvas.drawText(task.getRefNo(), width / 2 + width / 3 - 5, height / 8, paint);

            // paint date and timestamp onto canvas
            tempCanvas.drawText(DateTimeUtil.getDateTimeForMfst(new Date().getTime()), width / 8 + width, height / 8, paint);

            // paint sender name onto canvas
            tempCanvas.drawText(task.getShipName(), width / 2 + width / 3, height / 5, paint);
            // paint sender city onto canvas
            tempCanvas.drawText(task.getShipCity(), width / 2 + width / 3, height / 4, paint);
            // paint sender ph no onto canvas
            tempCanvas.drawText(task.getShipPhNo(), width / 2 + width / 3, height / 3 - 17, paint);
            // paint receiver name onto canvas
            tempCanvas.drawText(task.getRecvName(), width / 2 + width / 3, height / 3 + height / 13, paint);
            // paint receiver city onto canvas
            tempCanvas.drawText(task.getRecvCity(), width / 2 + width / 3, height / 3 + height / 8, paint);
            // paint receiver ph no onto canvas
            tempCanvas.drawText(task.getRecvPhNo(), width / 2 + width / 3, height / 2 + 15, paint);

            // paint value of goods in rs
            tempCanvas.drawText(String.valueOf((int) task.getValueDeclr()), width / 2 - 20 + width, height / 4 - 20, paint);
            // paint cat
            tempCanvas.drawText(task.getCategoryView().getSymbol(), 2 * width - width / 4, height / 4 - 20, paint);
            // paint no of small items
            tempCanvas.drawText(String.valueOf(task.getItemSmall()), width / 2 - 20 + width, height / 3 - 45, paint);
            // paint no of large items
            tempCanvas.drawText(String.valueOf(task.getItemsLarge()), 2 * width - width / 3, height / 3 - 45, paint);
            // paint weight
            StringBuilder weight = new StringBuilder().append(task.getAllWeight());
            // getAllWeight must parse as a double. A larger volumetric weight is appended in
            // brackets with the unit symbol plus "s".
            if (task.getVolWeight() > Double.parseDouble(task.getAllWeight()))
                weight.append(" (" + CommonUtil.getInstance().twoDigitRoundOff(task.getVolWeight())
                        + " " + task.getWeightUnit().getSymbol() + "s)");
            tempCanvas.drawText(weight.toString(), 2 * width - width / 6, height / 3 - 45, paint);

            // The order, discount and actual amounts are printed only for tasks with prices
            // enabled.
            if (task.isPriceEnable()) {
                // paint order amt
                tempCanvas.drawText(CommonUtil.getInstance().getRoundOffFromDouble(task.getPriceInit()), width / 2 - 20 + width, height / 3 + height / 25, paint);
                // paint discount amt
                tempCanvas.drawText(CommonUtil.getInstance().getRoundOffFromDouble(task.getDiscount()), 2 * width - width / 3, height / 3 + height / 25, paint);
                // paint actual amt
                tempCanvas.drawText(task.getPriceActual(), 2 * width - width / 6, height / 3 + height / 25, paint);
            }

            // undo the rotation
            tempCanvas.restore();

            // FIT_XY stretches the bitmap to fill the view in both directions, without keeping its
            // aspect ratio.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(b2);

        }catch (Exception e) {
            Logger.getInstance().error(TAG, e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails at attach time with a
            // ClassCastException that names the context.
            mListener = (OnChildFragmentInteraction) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * To send data to activity handler
     * 
     * @param isNextFragment flag for current movement of screen
     * @param scrRef screen number for next movement
     */
    public void sendDataToActivity(boolean isNextFragment, int scrRef) {
        // Does nothing while detached. The back-move flag is always false, even when called from
        // the Back handler.
        if (mListener != null) {
            FragmentHandler object = new FragmentHandler();
            object.setTitle(task.getRefNo());
            object.setIsBackFragmentMove(false);
            object.setIsNextFragmentMove(isNextFragment);
            object.setData(task);
            object.setCurrFragment(this);
            object.setScrNo(scrRef);
            mListener.OnChildFragmentInteraction(object);
        }
    }

    /**
     * To initialize the button handlers for activity
     */
    private void initHandler() {
        // Tasks with a non-empty barcode always go to screen 21. Other tasks go to whatever screen
        // the host maps after 16.
        rvBottom.setOnClickListener(v -> {
            if (mListener != null) {
                // tasks with a barcode go to screen 21
                int ref = task.getBarcodeNumber() != null && !task.getBarcodeNumber().equalsIgnoreCase("")
                        ? 21 : mListener.getNextScreen(16);
                sendDataToActivity(true, ref);
                FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompManifest_Next", null);
            }
        });

        // Follows the same barcode rule but asks the host for the screen before 16, and still
        // sends it as a forward move.
        fvBack.setOnClickListener(v -> {
                int ref = task.getBarcodeNumber() != null && !task.getBarcodeNumber().equalsIgnoreCase("")
                        ? 21 : mListener.getBackScreen(16);
                sendDataToActivity(true, ref);
            FireBaseAnalyticsUtil.getInstance().logEvent("TaskCompManifest_Back", null);
        });
    }

    /**
     * To check whether price is to be added
     * 
     * @return flag for deciding price is to be printed
     */
    private int checkPrice() {
        // Returns 1 when the shipper pays and the type is 2, and 2 when the shipper pays and the
        // type is 4. Any other combination, or any exception, returns 0, and onResume uses the
        // result to place the check marks.
        try {
            if (task.getShipperPay() == 1
                    && (task.getType() == 2)) {
                return 1;
            }
            if (task.getShipperPay() == 1
                    && (task.getType() == 4)) {
                return 2;
            }
            task.getShipperPay();
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

}
