/*
 * Adapter for the house rent and sale list. It draws each HouseTo as either a header line or a
 * listing row. An item whose propertySid is "1" is a non-clickable "全部租售信息" header. Other items
 * fill a cached row with title, price, publish type, date and first image. A listing published by
 * the logged-in user gets the tag icon and the "我的租售" label. Other listings are labelled by
 * publishType: 0 for sale, 1 for whole rent, 2 for single-room rent. mList, mUserHelper and
 * mImageLoader come from ModeListAdapter.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivilia.ihome.module.house.HouseTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

/**
 * 房屋租售中心列表adapter
 */

public class HouseRentSaleCenterAdapter extends ModeListAdapter<HouseTo> {
    /**
     * Context used to inflate rows.
     */
    private Context mContext;

    public HouseRentSaleCenterAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header items are disabled so they can't be tapped or selected.
        return !"1".equals(mList.get(position).getPropertySid()) && super.isEnabled(position);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        HouseTo mode = mList.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Header rows ignore convertView and get no tag. If one later comes back as convertView,
        // getTag returns null and a listing row is inflated in its place.
        if ("1".equals(mode.getPropertySid())) {
            row = inflater.inflate(R.layout.list_item_tag, null);
            TextView textView = (TextView) row.findViewById(R.id.list_item_text);
            textView.setText("全部租售信息");
        } else {
            HouseMyRentSaleCache holder;
            if (row == null) {
                row = inflater.inflate(R.layout.list_item_my_rent_sale, null);
                holder = new HouseMyRentSaleCache(row);
                row.setTag(holder);
            } else {
                holder = (HouseMyRentSaleCache) row.getTag();
                // A convertView without a holder cannot be reused, so a fresh row and holder are
                // built. This row is not tagged, so it goes through the same path if it is
                // recycled again.
                if (holder == null) {
                    row = inflater.inflate(R.layout.list_item_my_rent_sale, null);
                    holder = new HouseMyRentSaleCache(row);
                }
            }
            if (mode.getApartmentInfoTo() != null) {
                // When there is no apartment info the title is cleared, so a recycled row does not
                // keep another listing's title.
                holder.getmHouseType().setText(mode.getTitle());
            } else {
                holder.getmHouseType().setText("");
            }
            // getPublishOwnerSid must be non-null for a logged-in user. publishType must parse as
            // an int. A value outside 0 to 2 leaves the label and price as the recycled row had
            // them.
            if (mUserHelper.isLogin() && mode.getPublishOwnerSid().equals(mUserHelper.getSid())) {
                // A recycled row may have hidden the tag and recoloured the label for another's listing.
                holder.getmIvTag().setVisibility(View.VISIBLE);
                holder.getmPublishType().setTextColor(row.getResources().getColor(R.color.house_publish_type));
                // For the user's own listings every type reads "我的租售" and only the unit differs. A
                // price of 120 with type 0 shows "120万"; with type 1 or 2 it shows "120元/月".
                switch (Integer.parseInt(mode.getPublishType())) {
                    case 0:
                        holder.getmPublishType().setText("我的租售");
                        if (mode.getHousePrice() != null) {
                            holder.getmHousePrice().setText(mode.getHousePrice() + "万");
                        }
                        break;
                    case 1:
                        holder.getmPublishType().setText("我的租售");
                        if (mode.getHousePrice() != null) {
                            holder.getmHousePrice().setText(mode.getHousePrice() + "元/月");
                        }
                        break;
                    case 2:
                        holder.getmPublishType().setText("我的租售");
                        if (mode.getHousePrice() != null) {
                            holder.getmHousePrice().setText(mode.getHousePrice() + "元/月");
                        }
                        break;
                }
            } else {
                holder.getmIvTag().setVisibility(View.GONE);
                switch (Integer.parseInt(mode.getPublishType())) {
                    case 0:
                        holder.getmPublishType().setTextColor(row.getResources().getColor(R.color.house_publish_type2));
                        holder.getmPublishType().setText("房屋出售");
                        if (mode.getHousePrice() != null) {
                            holder.getmHousePrice().setText(mode.getHousePrice() + "万");
                        }
                        break;
                    case 1:
                        holder.getmPublishType().setTextColor(row.getResources().getColor(R.color.house_publish_type));
                        holder.getmPublishType().setText("整套出租");
                        if (mode.getHousePrice() != null) {
                            holder.getmHousePrice().setText(mode.getHousePrice() + "元/月");
                        }
                        break;
                    case 2:
                        // A single-room listing is labelled only when rentType is set. Otherwise
                        // the label and price keep their earlier text.
                        if (mode.getRentType() != null) {
                            holder.getmPublishType().setTextColor(row.getResources().getColor(R.color.house_publish_type));
                            holder.getmPublishType().setText("单间出租");
                            if (mode.getHousePrice() != null) {
                                holder.getmHousePrice().setText(mode.getHousePrice() + "元/月");
                            }
                        }
                        break;
                }
            }
            // A time is shown as yyyy.MM.dd. A null time leaves the date text as it was.
            if (mode.getPublishTime() != null) {
                holder.getmPublishDate().setText(DateUtil.getDateTimeFormat("yyyy.MM.dd", mode.getPublishTime()));
            }
            // Cleared first so a recycled row does not keep the previous listing's picture while
            // the new one loads.
            holder.getmHousePic().setImageDrawable(null);
            if (!TextUtils.isEmpty(mode.getHouseImages())) {
                // Only the first image is shown: "a.jpg;b.jpg" loads a.jpg. The string ";" splits
                // into zero parts, so it falls back to the default background.
                String[] path = mode.getHouseImages().split(";");
                if (path.length > 0) {
                    mImageLoader.displayImage(MainApp.getImagePath(path[0]), holder.getmHousePic(), MainApp.mDefaultShop);
                } else {
                    holder.getmHousePic().setBackgroundResource(R.drawable.neighborhood_shop_ic);
                }
            } else {
                holder.getmHousePic().setBackgroundResource(R.drawable.neighborhood_shop_ic);
            }
        }
        return row;
    }
}
