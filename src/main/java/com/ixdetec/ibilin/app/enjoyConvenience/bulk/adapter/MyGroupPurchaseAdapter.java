/*
 * Fills each row of the user's order list with its title, reserved count, amount and a colored pay
 * status. Views are looked up on every bind rather than cached.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.bulk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivilia.ihome.module.purchase.GroupPurchaseOrderTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

/**
 * 我的团购列表适配器
 */
public class MyGroupPurchaseAdapter extends ModeListAdapter<GroupPurchaseOrderTo> {

	public MyGroupPurchaseAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_group_purchase, parent, false);
		}
		GroupPurchaseOrderTo mode = mList.get(position);
		((TextView) convertView.findViewById(R.id.purchase_title)).setText(mode.getPurchaseTitle());
		((TextView) convertView.findViewById(R.id.purchase_qty)).setText("预约" + mode.getPurchaseQty() + "份");
		((TextView) convertView.findViewById(R.id.money)).setText("￥" + mode.getMoney());
		TextView payStatus = (TextView) convertView.findViewById(R.id.pay_status);
		// 0表示未支付  1表示已支付
		if ("0".equals(mode.getPayStatus())) {
			payStatus.setText("待支付");
			payStatus.setTextColor(Color.parseColor("#E65100"));
		} else {
			payStatus.setText("已支付");
			payStatus.setTextColor(Color.parseColor("#43A047"));
		}
		return convertView;
	}
}
