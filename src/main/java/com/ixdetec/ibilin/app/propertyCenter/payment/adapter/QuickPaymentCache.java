/*
 * Holds one bill row's views for QuickPaymentAdapter. Each child is looked up by id on first use,
 * and the stored reference is returned afterwards, so a recycled row skips repeated findViewById
 * calls.
 */
package com.ixdetec.ibilin.app.propertyCenter.payment.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class QuickPaymentCache {

    private View mView;

    private RelativeLayout mItem;

    // 状态
    private TextView mStatus;
    // 支付金额
    private TextView mAmountAll;
    // 创建时间
    private TextView mCreateOn;
    // 缴费明细
    private TextView mBillName;
    // 房号
    private TextView mRoom;

    /**
     * Every getter searches this row root, so it is the view inflated from list_item_payment.
     */
    public QuickPaymentCache(View mView) {
        this.mView=mView;
    }

    /**
     * A lookup that finds nothing leaves the field null, so the next call searches again.
     */
    public TextView getmStatus() {
        if(mStatus==null){
            mStatus= (TextView) mView.findViewById(R.id.status);
        }
        return mStatus;
    }
    public TextView getmAmountAll() {
        if(mAmountAll==null){
            mAmountAll= (TextView) mView.findViewById(R.id.amount);
        }
        return mAmountAll;
    }
    public TextView getmCreateOn() {
        if(mCreateOn==null){
            mCreateOn= (TextView) mView.findViewById(R.id.create_on);
        }
        return mCreateOn;
    }
    public RelativeLayout getmItem() {
        if(mItem==null){
            mItem= (RelativeLayout) mView.findViewById(R.id.item);
        }
        return mItem;
    }

    public TextView getmBillName() {
        if(mBillName==null){
            mBillName= (TextView) mView.findViewById(R.id.bill_name);
        }
        return mBillName;
    }
    public TextView getmRoom() {
        if(mRoom==null){
            mRoom= (TextView) mView.findViewById(R.id.room);
        }
        return mRoom;
    }
}
