/*
 * Binds one property bill per row. getView reuses a recycled row when it is given one and keeps
 * that row's QuickPaymentCache in the view tag. It then fills the status, background, name,
 * amount, creation date and room from the bill at that position.
 */
package com.ixdetec.ibilin.app.propertyCenter.payment.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.bill.PropertyBillTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class QuickPaymentAdapter extends ModeListAdapter<PropertyBillTo> {

    private Context mContext;
    public QuickPaymentAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        QuickPaymentCache cache;
        View view = convertView;
        if (view == null) {
            // Because it is inflated without a parent, the layout root's own layout parameters are
            // not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_payment, null);
            cache = new QuickPaymentCache(view);
            view.setTag(cache);
        } else {
            // 取出holder
            cache = (QuickPaymentCache) view.getTag();
        }
        PropertyBillTo bill = mList.get(position);
        if (bill != null) {
            // Statuses 1 and 2 set both the text and the background. Any other status sets
            // neither, so a recycled row keeps what its previous bill set.
            switch (bill.getBillStatus()) {
                // 待支付
                case 1:
                    cache.getmStatus().setText("（待支付）");
                    cache.getmItem().setBackgroundResource(R.drawable.selector_item_paying);
                    break;
                // 已缴纳
                case 2:
                    // A paid bill with no pay time gets the paid background but keeps whatever
                    // status text is already on the row.
                    if (bill.getPayDateTime() != null) {
                        cache.getmStatus().setText("（已缴纳）");
                    }
                    cache.getmItem().setBackgroundResource(R.drawable.selector_item_payed);
                    break;
                default:
                    break;
            }
            cache.getmBillName().setText(bill.getBillName());
            cache.getmAmountAll().setText(bill.getBillMoney().toString());
            // The creation time is shown as year.month.day after a label prefix.
            cache.getmCreateOn().setText("创建时间："+ DateUtil.getDateTimeFormat("yyyy.MM.dd", bill.getBillCreatedTime()));
            cache.getmRoom().setText(bill.getRoomNo());

        }
        return view;
    }

}
