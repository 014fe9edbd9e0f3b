/*
 * Binds each group purchase to a list row showing its image, title, two unit prices, the number
 * already reserved and the remaining-time text. Row views are looked up once per inflated row and
 * kept in a ViewHolder tag, so recycled rows skip findViewById.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.bulk.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.ihome.module.purchase.GroupPurchaseTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

import java.text.DecimalFormat;

/**
 * 物业团购列表适配器
 */
public class GroupPurchaseToAdapter extends ModeListAdapter<GroupPurchaseTo> {

	/**
	 * Keeps two decimal places and a leading zero, e.g. 12.5 gives "12.50" and 0.3 gives "0.30".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	public GroupPurchaseToAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_group_purchase, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.purchase_image);
			holder.title = (TextView) convertView.findViewById(R.id.purchase_title);
			holder.price2 = (TextView) convertView.findViewById(R.id.unit_price2);
			holder.price = (TextView) convertView.findViewById(R.id.unit_price);
			// Set only when the row is inflated, and recycled rows keep it, so unit_price is
			// always struck out. setFlags replaces all paint flags, so anti-aliasing has to be
			// included alongside strike-through.
			holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.qty = (TextView) convertView.findViewById(R.id.purchase_qty);
			holder.time = (TextView) convertView.findViewById(R.id.remin_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupPurchaseTo mode = mList.get(position);
		mImageLoader.displayImage(MainApp.getImagePath(mode.getPurchaseImage()), holder.image, MainApp.mShopOptions);
		holder.title.setText(mode.getPurchaseTitle());
		holder.price2.setText("￥" + df.format(mode.getUnitPrice2()));
		holder.price.setText("￥" + df.format(mode.getUnitPrice()));
		// e.g. purchaseQty 5 shows "已预约5份".
		holder.qty.setText("已预约" + mode.getPurchaseQty() + "份");
		holder.time.setText(mode.getReminTime());
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView title;
		TextView price2;
		TextView price;
		TextView qty;
		TextView time;
	}
}
