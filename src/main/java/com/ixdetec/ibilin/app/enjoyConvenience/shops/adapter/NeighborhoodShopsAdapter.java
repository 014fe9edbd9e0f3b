/*
 * Fills each row of the nearby-shops list from a StoreTo in the inherited mList. It inflates
 * list_item_neighborhoodshop once per new row and pairs it with a NeighborhoodShopCache stored as
 * the tag. On every call it writes the shop's texts and counts and starts loading its icon through
 * the inherited image loader.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivilia.ihome.module.store.StoreTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

/**
 * 附近商户列表适配器
 */
public class NeighborhoodShopsAdapter extends ModeListAdapter<StoreTo> {

    private Context mContext;

    public NeighborhoodShopsAdapter(Context context) {
        super(context);
        this.mContext = context;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        NeighborhoodShopCache shopCache;
        // A null convertView means there is no row to recycle; otherwise the tag set at inflation
        // is the row's cache, so the cast holds as long as every row comes from this branch.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_neighborhoodshop, null);
            shopCache = new NeighborhoodShopCache(view);
            view.setTag(shopCache);
        } else {
            shopCache = (NeighborhoodShopCache) view.getTag();
        }

        StoreTo mode = mList.get(position);
        if (!TextUtils.isEmpty(mode.getCallQty().toString())) {
            shopCache.getCallQty().setText(mode.getCallQty() + "");
        }
        shopCache.getCategoryName().setText(mode.getCategoryName());
        shopCache.getBusinessName().setText(mode.getBusinessName());
        shopCache.getPraiseQty().setText(String.valueOf(mode.getGood()));
        shopCache.getFallQty().setText(String.valueOf(mode.getBad()));
        // FIT_XY stretches the loaded icon to fill the view's bounds without keeping its aspect
        // ratio.
        shopCache.getBusinessIcon().setScaleType(ImageView.ScaleType.FIT_XY);
        mImageLoader.displayImage(MainApp.getImagePath(mode.getBusinessIcon()), shopCache.getBusinessIcon(), MainApp.mShopOptions);
        return view;
    }
}
