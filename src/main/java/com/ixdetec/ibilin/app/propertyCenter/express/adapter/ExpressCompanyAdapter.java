/*
 * Builds rows for a list of courier companies, reusing recycled rows through an
 * ExpressCompanyCache stored in the view tag and filling each row with the company's icon and
 * name.
 */
package com.ixdetec.ibilin.app.propertyCenter.express.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.express.ExpressCompanyTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class ExpressCompanyAdapter extends ModeListAdapter<ExpressCompanyTo> {

    private Context mContext = null;

    public ExpressCompanyAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ExpressCompanyCache holder = null;

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        if (null == v) {
            v = mInflater.inflate(R.layout.list_item_express_company, null);
            holder = new ExpressCompanyCache(v);
            v.setTag(holder);
        } else {
            holder = (ExpressCompanyCache) v.getTag();
        }

        ExpressCompanyTo company = mList.get(position);

        // There is no empty-icon check or default image here. Icon key "abc" loads express_abc.png
        // through MainApp.getImagePath.
        mImageLoader.displayImage(MainApp.getImagePath("express_" + company.getCompanyIcon() + ".png"), holder.getmIcon());

        // Only a non-empty name is written; otherwise the row keeps whatever text it already
        // shows.
        if (!TextUtils.isEmpty(company.getCompanyName())) {
            holder.getmCompanyName().setText(company.getCompanyName());
        }

        return v;
    }

}
