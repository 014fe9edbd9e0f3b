/*
 * Holds one order row's root view and finds each child view on first request: date, time, status,
 * action buttons, comment area, item container and remark. Each view is stored, so later binds of
 * a recycled row skip the lookup. Each cast assumes the view types of the list_item_my_order
 * layout that the adapter inflates, so the cache must be built from such a row.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class MyOrderCache {

    /**
     * The root row view: every lookup searches beneath it, and the adapter keeps this cache in its
     * tag.
     */
    private View mView;
    private TextView mOrderDate;
    private TextView mOrderTime;
    private TextView mOrderStatus;
    private Button mPayOrder;
    private LinearLayout mViewGroup;
    private Button mCancelOrder;
    private Button mBtnConfirm;
    private RelativeLayout mRelativeLayoutComment;
    private TextView mRemarkContent;

    /**
     * Nothing is looked up here; each child is found only when its getter is first called.
     */
    public MyOrderCache(View view) {
        mView = view;
    }

    public TextView getmOrderDate() {
        if (mOrderDate == null)
            mOrderDate = (TextView) mView.findViewById(R.id.order_date);
        return mOrderDate;
    }

    public TextView getmOrderTime() {
        if (mOrderTime == null)
            mOrderTime = (TextView) mView.findViewById(R.id.order_time);
        return mOrderTime;
    }

    public TextView getmOrderStatus() {
        if (mOrderStatus == null)
            mOrderStatus = (TextView) mView.findViewById(R.id.order_status);
        return mOrderStatus;
    }

    /**
     * The adapter shows this area for statuses 1 and 2 and hides it for the others.
     */
    public RelativeLayout getmRelativeLayoutComment() {
        if (mRelativeLayoutComment == null)
            mRelativeLayoutComment = (RelativeLayout) mView.findViewById(R.id.relativeLayout_comment);
        return mRelativeLayoutComment;
    }

    /**
     * Used together with the cancel button, and shown only while an order awaits payment.
     */
    public Button getmPayOrder() {
        if (mPayOrder == null)
            mPayOrder = (Button) mView.findViewById(R.id.pay_order);
        return mPayOrder;
    }

    /**
     * The container for per-item views; its height is set by the adapter.
     */
    public LinearLayout getmViewGroup() {
        // Found on the first call like the others; the adapter then replaces its children and
        // height on each bind that has items.
        if (mViewGroup == null)
            mViewGroup = (LinearLayout) mView.findViewById(R.id.viewGroup);
        return mViewGroup;
    }

    public Button getmCancelOrder() {
        if (mCancelOrder == null)
            mCancelOrder = (Button) mView.findViewById(R.id.cancel_order);
        return mCancelOrder;
    }

    /**
     * The confirm-receipt button, which the adapter shows only for status 2.
     */
    public Button getmBtnConfirm() {
        if (mBtnConfirm == null)
            mBtnConfirm = (Button) mView.findViewById(R.id.btn_confirm);
        return mBtnConfirm;
    }

    /**
     * The adapter hides this view when the order has no remark.
     */
    public TextView getmRemarkContent() {
        if (mRemarkContent == null)
            mRemarkContent = (TextView) mView.findViewById(R.id.remark_content);
        return mRemarkContent;
    }
}
