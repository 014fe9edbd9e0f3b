/*
 * Holds the child views of one cart row. Each getter looks its view up by id under the row given
 * to the constructor the first time it runs and returns the cached reference after that.
 * ShoppingCartAdapter creates one holder per inflated row and keeps it in the row's tag, so the
 * lookups happen once per row instead of on every bind.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class ShoppingCartCache {

    /**
     * Root of the row; every lookup searches below it, so it must be the view inflated from the
     * cart item layout.
     */
    private View mView;

    /**
     * Each field stays null until its getter first runs; if an id is not found, the field stays
     * null and the next call searches again.
     */
    private TextView mGoodsName, mGoodsUnitPrice, mBuyNumber, mGoodsNumber, mTip;
    private ImageView mChecked, mGoodsIcon;
    private Button mNumberDown, mNumberUp;
    private RelativeLayout mLayoutChecked, mLayoutInfo;

    public ShoppingCartCache(View view) {
        mView = view;
    }

    public TextView getmGoodsName() {
        if (null == mGoodsName) {
            mGoodsName = (TextView) mView.findViewById(R.id.goods_name);
        }
        return mGoodsName;
    }

    public TextView getmGoodsUnitPrice() {
        if (null == mGoodsUnitPrice) {
            mGoodsUnitPrice = (TextView) mView.findViewById(R.id.unit_price);
        }
        return mGoodsUnitPrice;
    }

    public ImageView getmChecked() {
        if (null == mChecked) {
            mChecked = (ImageView) mView.findViewById(R.id.checked);
        }
        return mChecked;
    }

    public TextView getmBuyNumber() {
        if (null == mBuyNumber) {
            mBuyNumber = (TextView) mView.findViewById(R.id.buy_number);
        }
        return mBuyNumber;
    }

    public Button getmNumberDown() {
        if (null == mNumberDown) {
            mNumberDown = (Button) mView.findViewById(R.id.btn_down);
        }
        return mNumberDown;
    }

    public Button getmNumberUp() {
        if (null == mNumberUp) {
            mNumberUp = (Button) mView.findViewById(R.id.btn_up);
        }
        return mNumberUp;
    }

    public ImageView getmGoodsIcon() {
        if (null == mGoodsIcon) {
            mGoodsIcon = (ImageView) mView.findViewById(R.id.goods_icon);
        }
        return mGoodsIcon;
    }

    public TextView getmGoodsNumber() {
        if (null == mGoodsNumber) {
            mGoodsNumber = (TextView) mView.findViewById(R.id.goods_number);
        }
        return mGoodsNumber;
    }


    public RelativeLayout getmLayoutChecked() {
        if (null == mLayoutChecked) {
            mLayoutChecked = (RelativeLayout) mView.findViewById(R.id.layout_checked);
        }
        return mLayoutChecked;
    }


    public RelativeLayout getmLayoutInfo() {
        if (null == mLayoutInfo) {
            mLayoutInfo = (RelativeLayout) mView.findViewById(R.id.layout_info);
        }
        return mLayoutInfo;
    }

    public TextView getmTip() {
        if (null == mTip) {
            mTip = (TextView) mView.findViewById(R.id.tip);
        }
        return mTip;
    }

}
