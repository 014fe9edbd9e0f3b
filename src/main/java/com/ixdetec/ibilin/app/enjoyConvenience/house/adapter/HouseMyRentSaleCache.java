/*
 * Holds one row view of the house list and looks up each child view the first time its getter is
 * called, then keeps it. The adapter stores an instance as the row's tag, so a recycled row skips
 * repeated findViewById calls. If a lookup returns null, the next call searches again.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.util.ImageViewRound;

public class HouseMyRentSaleCache {
    private ImageViewRound mHousePic; // 房屋图片
    private TextView mHouseType; // 房屋类型（xx栋xx室）
    private TextView mPublishType; // 发布类型
    private TextView mHousePrice;// 房屋价格
    private TextView mPublishDate;// 发布时间
    private View view;
    private ImageView mIvTag;

    /**
     * v must be a row inflated from list_item_my_rent_sale, because every getter searches it for
     * that layout's ids.
     */
    public HouseMyRentSaleCache(View v) {
        view = v;
    }

    public ImageViewRound getmHousePic() {
        if (mHousePic == null) {
            mHousePic = (ImageViewRound) view.findViewById(R.id.house_pic);
        }
        return mHousePic;
    }

    public TextView getmHouseType() {
        if (mHouseType == null) {
            mHouseType = (TextView) view.findViewById(R.id.house_type);
        }
        return mHouseType;
    }

    public TextView getmHousePrice() {
        if (mHousePrice == null) {
            mHousePrice = (TextView) view.findViewById(R.id.price);
        }
        return mHousePrice;
    }

    public TextView getmPublishType() {
        if (mPublishType == null) {
            mPublishType = (TextView) view.findViewById(R.id.publish_type);
        }
        return mPublishType;
    }

    public TextView getmPublishDate() {
        if (mPublishDate == null) {
            mPublishDate = (TextView) view.findViewById(R.id.publish_date);
        }
        return mPublishDate;
    }

    public ImageView getmIvTag() {
        if (mIvTag == null) {
            mIvTag = (ImageView) view.findViewById(R.id.iv_tag);
        }
        return mIvTag;
    }

}
