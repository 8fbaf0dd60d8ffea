package com.solrania.tusker.view.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.tusker.R;
import com.solrania.tusker.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swipe selection for task rows (set with recyclerView.setOnTouchListener). A row that
 * canDismiss allows follows the finger; released past a quarter of its width, a swipe to the right
 * selects the task and a swipe to the left undoes the selection. Selected rows are highlighted and
 * kept in CommonUtil's selected-view map by position, from where they are later completed with
 * performDismiss.
 */
public class SwipeDismissRecyclerViewTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        boolean addSelTask(int position);

        boolean undoSelTask(int position);

        /**
         * Called once every row passed to performDismiss has collapsed; positions are sorted from
         * high to low.
         */
        void onDismiss(RecyclerView recyclerView, int[] reverseSortedPositions);
    }

    private final Context context;
    private final RecyclerView recyclerView;
    private final DismissCallbacks callbacks;
    private final int slop;
    private final long animationTime;

    private float downX;
    private float downY;
    private boolean swiping;
    private boolean paused;
    private View downView;
    private int downPosition = RecyclerView.NO_POSITION;

    private final List<Integer> pendingPositions = new ArrayList<>();
    private final List<View> pendingViews = new ArrayList<>();
    private final List<Integer> pendingHeights = new ArrayList<>();
    private int dismissAnimationRefCount = 0;

    public SwipeDismissRecyclerViewTouchListener(Context context, RecyclerView recyclerView, DismissCallbacks callbacks) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
        slop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * No swipe starts while the list is being scrolled.
     */
    public RecyclerView.OnScrollListener makeScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                paused = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                if (paused) {
                    return false;
                }
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION && callbacks.canDismiss(position)) {
                        downView = child;
                        downPosition = position;
                        downX = event.getRawX();
                        downY = event.getRawY();
                    }
                }
                return false;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downView == null || paused) {
                    break;
                }
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    downView.setTranslationX(deltaX);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (downView == null) {
                    break;
                }
                boolean wasSwiping = swiping;
                if (swiping) {
                    float deltaX = event.getRawX() - downX;
                    if (Math.abs(deltaX) > downView.getWidth() / 4f) {
                        if (deltaX > 0) {
                            selectRow(downView, downPosition);
                        } else {
                            undoRow(downView, downPosition);
                        }
                    }
                    downView.animate().translationX(0).setDuration(animationTime).setListener(null);
                }
                reset();
                return wasSwiping;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (downView != null && swiping) {
                    downView.animate().translationX(0).setDuration(animationTime).setListener(null);
                }
                reset();
                break;
            }
            default:
                break;
        }
        return false;
    }

    private void reset() {
        downView = null;
        downPosition = RecyclerView.NO_POSITION;
        swiping = false;
    }

    /**
     * Marks the row as selected without a swipe (rows whose tag or barcode was scanned).
     */
    public void selRfIdBasedEnable(View lytContainer, int position) {
        selectRow(lytContainer, position);
    }

    private void selectRow(View row, int position) {
        if (callbacks.addSelTask(position)) {
            CommonUtil.getInstance().selTaskView(position, row);
            highlight(row, true);
        }
    }

    private void undoRow(View row, int position) {
        if (callbacks.undoSelTask(position)) {
            CommonUtil.getInstance().undoTaskView(position);
            highlight(row, false);
        }
    }

    private void highlight(View row, boolean selected) {
        View selector = row.findViewById(R.id.view_order_selector);
        if (selector == null) {
            selector = row.findViewById(R.id.orderRefNoView);
        }
        if (selector != null) {
            selector.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        View tasksLayout = row.findViewById(R.id.tasksLayout);
        if (tasksLayout != null) {
            tasksLayout.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.grey : R.color.transparent));
        }
    }

    /**
     * Collapses the row, then reports its position through onDismiss together with every other
     * row dismissed meanwhile. The row gets its height back afterwards, as it is reused.
     */
    public void performDismiss(final View rowView, final int position) {
        final ViewGroup.LayoutParams lp = rowView.getLayoutParams();
        pendingPositions.add(position);
        pendingViews.add(rowView);
        pendingHeights.add(lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        dismissAnimationRefCount++;

        ValueAnimator animator = ValueAnimator.ofInt(Math.max(rowView.getHeight(), 1), 1).setDuration(animationTime);
        animator.addUpdateListener(valueAnimator -> {
            if (lp != null) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                rowView.setLayoutParams(lp);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (--dismissAnimationRefCount > 0) {
                    return;
                }
                Collections.sort(pendingPositions, Collections.reverseOrder());
                int[] positions = new int[pendingPositions.size()];
                for (int i = 0; i < positions.length; i++) {
                    positions[i] = pendingPositions.get(i);
                }
                callbacks.onDismiss(recyclerView, positions);
                for (int i = 0; i < pendingViews.size(); i++) {
                    View v = pendingViews.get(i);
                    v.setTranslationX(0);
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    if (params != null) {
                        params.height = pendingHeights.get(i);
                        v.setLayoutParams(params);
                    }
                }
                pendingPositions.clear();
                pendingViews.clear();
                pendingHeights.clear();
            }
        });
        animator.start();
    }
}
