/*
 * Caches the child views of one shop list row: it keeps the row view and, for each of the icon,
 * name, category and three count views, calls findViewById only on the first getter call and
 * returns the stored field afterwards. NeighborhoodShopsAdapter makes one cache per inflated row
 * and keeps it as the row's tag, so a recycled row reuses its earlier lookups.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.util.ImageViewRound;

/**
 * 商店列表
 */
public class NeighborhoodShopCache {
    private View view;
    private ImageViewRound businessIcon;
    private TextView businessName;
    private TextView categoryName;
    private TextView praiseQty;
    private TextView fallQty;
    private TextView callQty;

    /**
     * Nothing is looked up here; each getter searches this view for its id the first time it is
     * called.
     */
    public NeighborhoodShopCache(View view) {
        this.view = view;
    }

    public ImageViewRound getBusinessIcon() {
        if (businessIcon == null) {
            businessIcon = (ImageViewRound) view.findViewById(R.id.businessIcon);
        }
        return businessIcon;
    }

    public TextView getBusinessName() {
        if (businessName == null) {
            businessName = (TextView) view.findViewById(R.id.businessName);
        }
        return businessName;
    }

    public TextView getCallQty() {
        if (callQty == null) {
            callQty = (TextView) view.findViewById(R.id.call_qty);
        }
        return callQty;
    }

    public TextView getCategoryName() {
        if (categoryName == null) {
            categoryName = (TextView) view.findViewById(R.id.categoryName);
        }
        return categoryName;
    }

    public TextView getFallQty() {
        if (fallQty == null) {
            fallQty = (TextView) view.findViewById(R.id.fall_qty);
        }
        return fallQty;
    }

    public TextView getPraiseQty() {
        if (praiseQty == null) {
            praiseQty = (TextView) view.findViewById(R.id.praise_qty);
        }
        return praiseQty;
    }
}
