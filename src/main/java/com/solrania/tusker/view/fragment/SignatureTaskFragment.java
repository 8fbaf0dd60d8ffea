package com.solrania.tusker.view.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.solrania.tusker.R;
import com.solrania.tusker.analytics.FireBaseAnalyticsUtil;
import com.solrania.tusker.controller.ActionHandler;
import com.solrania.tusker.controller.DocumentDataHandler;
import com.solrania.tusker.controller.FragmentHandler;
import com.solrania.tusker.controller.OrderHandler;
import com.solrania.tusker.model.request.CreateOrder;
import com.solrania.tusker.model.view.Task;
import com.solrania.tusker.util.CommonUtil;
import com.solrania.tusker.util.FontUtil;
import com.solrania.tusker.util.Logger;
import com.solrania.tusker.view.OnChildFragmentInteraction;
import com.solrania.tusker.view.OnFragmentInteractionListener;
import com.solrania.tusker.wshandler.DbHandler;
import com.solrania.tusker.wshandler.S3Handler;

import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * Captures the shipper's or receiver's signature as an "ack" image in the upload folder, which
 * DbHandler and S3Handler upload and record as the order's s_ack (path with "SHIP") or r_ack.
 * Task step (screen 20 of TaskDetailActivity): the action status is marked done and the next
 * screen follows. New order (screen 4 of MainActivity, order JSON): the shipper signs, the order
 * is saved with the signature in lgl.s_ack ("oSHIP", so the upload sends no separate order
 * update) and the order list (screen 5) follows.
 */
public class SignatureTaskFragment extends Fragment {

    private static final String TASK_DATA = "task";
    private static final String DOCUMENT_POSITION = "documentPosition";
    private static final String SIG_ACT_STATUS = "sigSts";
    private static final String ORDER_DATA = "order";

    private Task task;
    private int documentPosition = -1;
    private String sigActStatus = "";
    private String orderJson;
    private boolean isSigDone = false;

    private OnChildFragmentInteraction mListener;
    private OnFragmentInteractionListener mOrderListener;
    private SignaturePad signaturePad;
    private TextView tvBottom;
    private final String TAG = this.getClass().getName();

    public SignatureTaskFragment() {
        // Required empty public constructor
    }

    /**
     * sigActStatus is "priority_state_type" (type 1 shipper, 2 receiver; state 2 done) or empty.
     */
    public static SignatureTaskFragment newInstance(DocumentDataHandler data, String sigActStatus) {
        SignatureTaskFragment fragment = new SignatureTaskFragment();
        Bundle args = new Bundle();
        args.putParcelable(TASK_DATA, (Task) data.getData());
        args.putInt(DOCUMENT_POSITION, data.getDocumentData().getDocumentPosition());
        args.putString(SIG_ACT_STATUS, sigActStatus);
        fragment.setArguments(args);
        return fragment;
    }

    public static SignatureTaskFragment newInstance(String orderJson) {
        SignatureTaskFragment fragment = new SignatureTaskFragment();
        Bundle args = new Bundle();
        args.putString(ORDER_DATA, orderJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            task = getArguments().getParcelable(TASK_DATA);
            documentPosition = getArguments().getInt(DOCUMENT_POSITION, -1);
            sigActStatus = getArguments().getString(SIG_ACT_STATUS, "");
            orderJson = getArguments().getString(ORDER_DATA);
        }
        if (sigActStatus == null)
            sigActStatus = "";
        String[] sigActs = sigActStatus.split("_");
        isSigDone = sigActs.length > 2 && sigActs[1].equals("2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendCurrScreen();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_signature_task, container, false);
        initUi(view);
        FireBaseAnalyticsUtil.getInstance().logCurrScreen(TAG);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChildFragmentInteraction) {
            mListener = (OnChildFragmentInteraction) context;
        } else if (context instanceof OnFragmentInteractionListener) {
            mOrderListener = (OnFragmentInteractionListener) context;
        } else {
            throw new ClassCastException(context.toString() + getString(R.string.wr_frgmnt));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mOrderListener = null;
    }

    private void initUi(View view) {
        TextView tvOrderLbl = view.findViewById(R.id.tv_order_lbl);
        TextView tvOrderNo = view.findViewById(R.id.tv_order_no);
        TextView tvSigLbl = view.findViewById(R.id.tv_sig_lbl);
        TextView tvClear = view.findViewById(R.id.tv_clear);
        ImageView ivBack = view.findViewById(R.id.iv_back);
        FrameLayout flSig = view.findViewById(R.id.fl_sig);
        tvBottom = view.findViewById(R.id.tv_bottom);

        tvOrderNo.setText(task != null ? task.getRefNo() : "");
        tvSigLbl.setText(getString(isShipper() ? R.string.label_ship : R.string.label_recv));
        tvOrderLbl.setTypeface(FontUtil.getInstance().getFont(1));
        tvOrderNo.setTypeface(FontUtil.getInstance().getFont(1));
        tvSigLbl.setTypeface(FontUtil.getInstance().getFont(0));
        tvClear.setTypeface(FontUtil.getInstance().getFont(0));
        tvBottom.setTypeface(FontUtil.getInstance().getFont(0));

        signaturePad = new SignaturePad(getContext());
        signaturePad.onSign = () -> showBottom(true);
        flSig.addView(signaturePad, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showBottom(false);

        tvClear.setOnClickListener(v -> {
            signaturePad.clear();
            showBottom(false);
        });
        tvBottom.setOnClickListener(v -> {
            if (signaturePad.isSigned) {
                saveSignature();
            } else if (isSigDone) {
                moveNext();
            }
        });
        ivBack.setOnClickListener(v -> moveBack());
    }

    /**
     * With a new drawing the button saves; an already signed step without one just moves on.
     */
    private void showBottom(boolean isSigned) {
        tvBottom.setText(getString(isSigned || !isSigDone ? R.string.save : R.string.next));
        boolean enabled = isSigned || isSigDone;
        tvBottom.setEnabled(enabled);
        tvBottom.setAlpha(enabled ? 1f : 0.5f);
    }

    private boolean isShipper() {
        return task == null || task.getType() == 2;
    }

    private void saveSignature() {
        try {
            String prefix = task == null ? "ack_oSHIP" : (isShipper() ? "ack_SHIP" : "ack_RECV");
            String filePath = CommonUtil.getInstance().getOutputMediaFileUri(CommonUtil.MEDIA_TYPE_IMAGE, prefix).getPath();
            Bitmap bitmap = signaturePad.getBitmap();
            try (FileOutputStream out = new FileOutputStream(filePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            if (task == null) {
                saveOrder(filePath);
            } else {
                upload(filePath, task.getOrderId());
                updateActionStatus();
                moveNext();
            }
            FireBaseAnalyticsUtil.getInstance().logEvent("Signature_Save", null);
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e);
            Toast.makeText(getContext(), "Signature could not be saved, please try again", Toast.LENGTH_LONG).show();
        }
    }

    private void upload(String filePath, String orderId) {
        new DbHandler(S3Handler.getS3Handler(getActivity().getApplicationContext()), null)
                .execute(filePath, orderId);
    }

    private void updateActionStatus() {
        if (sigActStatus.isEmpty() || mListener == null)
            return;
        String[] sigActs = sigActStatus.split("_");
        ActionHandler.getInstance().checkActionStatus(Integer.parseInt(sigActs[2]), false, false);
        mListener.updatedActionStatus();
        sigActStatus = sigActs[0] + "_2_" + sigActs[2];
        isSigDone = true;
        mListener.OnActionStatus(sigActStatus);
    }

    /**
     * The order is queued for the server (ids still "new_" are left out, as for orders saved
     * without signature) and kept locally under one new id, which the upload records s_ack on.
     */
    private void saveOrder(String filePath) throws Exception {
        Gson gson = new Gson();
        CreateOrder order = gson.fromJson(orderJson, CreateOrder.class);
        order.pl.lgl = new CreateOrder.Legal();
        order.pl.lgl.s_ack = filePath.substring(filePath.indexOf("ack"));
        CreateOrder request = gson.fromJson(gson.toJson(order), CreateOrder.class);
        if (request.pl.cust != null && isNewId(request.pl.cust.id))
            request.pl.cust.id = null;
        if (request.pl.shppr != null && isNewId(request.pl.shppr.id))
            request.pl.shppr.id = null;
        if (request.pl.rcvr != null && isNewId(request.pl.rcvr.id))
            request.pl.rcvr.id = null;

        String orderId = CommonUtil.getInstance().getUniqueId();
        OrderHandler orderHandler = new OrderHandler(getContext());
        orderHandler.saveNewOrder(new JSONObject(gson.toJson(request)), orderId);
        orderHandler.saveOrder(order.pl, orderId);
        upload(filePath, orderId);
        sendOrderScreen(true, 5, null);
    }

    private boolean isNewId(String id) {
        return id != null && id.startsWith("new_");
    }

    private void moveNext() {
        if (mListener == null)
            return;
        DocumentDataHandler handler = new DocumentDataHandler();
        handler.setData(task);
        handler.getDocumentData().setDocumentPosition(documentPosition);
        sendTaskScreen(true, mListener.getNextScreen(20), handler, null);
    }

    /**
     * Back returns to the last document when the task has documents, else to the screen before
     * this one. A new order goes back to its consignment screen.
     */
    private void moveBack() {
        if (mListener != null) {
            if (documentPosition >= 0) {
                DocumentDataHandler handler = new DocumentDataHandler();
                handler.setData(task);
                handler.getDocumentData().setDocumentPosition(documentPosition);
                sendTaskScreen(true, 35, handler, 20);
            } else {
                sendTaskScreen(true, mListener.getBackScreen(20), task, null);
            }
        } else {
            sendOrderScreen(true, 8, orderJson);
        }
    }

    private void sendCurrScreen() {
        if (mListener != null) {
            sendTaskScreen(false, 20, task, null);
        } else if (mOrderListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle("");
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(false);
            fragmentHandler.setData(orderJson);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(4);
            fragmentHandler.setBackScrNo(8);
            mOrderListener.onFragmentInteraction(fragmentHandler);
        }
    }

    private void sendTaskScreen(boolean isNext, int scrNo, Object data, Integer backScrNo) {
        if (mListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle(task.getRefNo());
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNext);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(scrNo);
            fragmentHandler.setBackScrNo(backScrNo);
            mListener.OnChildFragmentInteraction(fragmentHandler);
        }
    }

    private void sendOrderScreen(boolean isNext, int scrNo, Object data) {
        if (mOrderListener != null) {
            FragmentHandler fragmentHandler = new FragmentHandler();
            fragmentHandler.setTitle("");
            fragmentHandler.setIsBackFragmentMove(false);
            fragmentHandler.setIsNextFragmentMove(isNext);
            fragmentHandler.setData(data);
            fragmentHandler.setCurrFragment(this);
            fragmentHandler.setScrNo(scrNo);
            mOrderListener.onFragmentInteraction(fragmentHandler);
        }
    }

    /**
     * Black strokes on white, drawn with the finger; getBitmap renders them at the view's size.
     */
    static class SignaturePad extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        boolean isSigned = false;
        Runnable onSign;

        SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    if (!isSigned) {
                        isSigned = true;
                        if (onSign != null)
                            onSign.run();
                    }
                    break;
                default:
                    return false;
            }
            invalidate();
            return true;
        }

        void clear() {
            path.reset();
            isSigned = false;
            invalidate();
        }

        Bitmap getBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }
    }
}
