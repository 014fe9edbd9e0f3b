/*
 * Binds store items to grid cells that show the name, the remaining quantity, the price and the
 * first image. Recycled cells are reused through a GoodListCache kept in each cell's tag. The icon
 * and its cover are both sized by getLayoutParam from the screen width. The list, the image
 * loader, the context and the screen-width helper come from the ModeListAdapter base.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mivilia.ihome.module.shop.StoreItemListTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class GoodListAdapter extends ModeListAdapter<StoreItemListTo> {

    public GoodListAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        GoodListCache holder;

        // A new cell is inflated only when there is no recycled one, and its holder goes into the
        // tag so the cast in the else branch finds it.
        if (row == null){
            row = LayoutInflater.from(mContext).inflate(R.layout.gridview_item,null);
            holder = new GoodListCache(row);
            row.setTag(holder);
        }else {
            holder = (GoodListCache) row.getTag();
        }

        StoreItemListTo itemListTo = mList.get(position);

        holder.getmGoodsName().setText(itemListTo.getName());
        holder.getmGoodsRemain().setText("剩余" + itemListTo.getItemQty() + "份");
        holder.getmGoodsPrice().setText("￥" + itemListTo.getPrice());

        if (!TextUtils.isEmpty(itemListTo.getImages())){

            // Images is a semicolon-separated list and only the first entry is shown; for example
            // "a.jpg;b.jpg" gives "a.jpg".
            String[] path = itemListTo.getImages().split(";");

            // This check is still needed after the empty check, because a value of just ";" splits
            // into zero elements.
            if (path.length > 0){
                mImageLoader.displayImage(MainApp.getImagePath(path[0]),holder.getmGoodsIcon());

                // getLayoutParam is called once for each view, so the icon and the cover each get
                // their own params object.
                holder.getmGoodsIcon().setLayoutParams(getLayoutParam());
                holder.getmCover().setLayoutParams(getLayoutParam());
            }

        }

        return row;
    }

    public ViewGroup.LayoutParams getLayoutParam() {

        int mWidthScreen = getScreenWidthPixels(mContext);
        // Example: a 1080 px wide screen gives (1080 - 78) / 2 = 501 px per column and a height of
        // (int) 400.8 = 400 px; the returned params are full width by that height.
        int mWidth = (mWidthScreen - 78) / 2;
        int mHeight = (int) (mWidth * 0.8);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
        RelativeLayout.LayoutParams priceParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        priceParams.topMargin = 28;

        return params;
    }
}
