/*
 * Holds one grid cell's root view and looks up each child view the first time its getter is
 * called. Later calls return the stored reference, so a recycled cell does not search its views
 * again.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.util.RoundImageView;

public class GoodListCache {

    /**
     * All lookups search beneath this view, so a cache must stay paired with the cell it was built
     * for.
     */
    private View view;
    private RoundImageView mGoodsIcon;
    private TextView mGoodsName;
    private TextView mGoodsPrice;
    private TextView mGoodsRemain;
    private ImageView mCover;

    public GoodListCache(View view) {
        this.view = view;
    }

    /**
     * The cast to RoundImageView requires the goods_icon view in the inflated layout to be of that
     * type.
     */
    public RoundImageView getmGoodsIcon() {
        if (mGoodsIcon == null)
            mGoodsIcon = (RoundImageView) view.findViewById(R.id.goods_icon);
        return mGoodsIcon;
    }

    public TextView getmGoodsName() {
        if (mGoodsName == null)
            mGoodsName = (TextView) view.findViewById(R.id.goods_name);
        return mGoodsName;
    }

    public TextView getmGoodsPrice() {
        if (mGoodsPrice == null)
            mGoodsPrice = (TextView) view.findViewById(R.id.goods_price);
        return mGoodsPrice;
    }

    public TextView getmGoodsRemain() {
        if (mGoodsRemain == null)
            mGoodsRemain = (TextView) view.findViewById(R.id.goods_remain);
        return mGoodsRemain;
    }

    public ImageView getmCover() {
        if (mCover == null)
            mCover = (ImageView) view.findViewById(R.id.cover);
        return mCover;
    }
}
