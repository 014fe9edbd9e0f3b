/*
 * Builds each row of a parcel list. getView reuses the row passed in when there is one, reading
 * its ExpressAdapterCache from the tag; otherwise it inflates list_item_express and attaches a new
 * cache. It then fills the status, courier logo, title and date from the ExpressTo at that
 * position in the inherited mList.
 */
package com.ixdetec.ibilin.app.propertyCenter.express.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.express.ExpressTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class ExpressAdapter extends ModeListAdapter<ExpressTo> {

    private Context mContext = null;

    public ExpressAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ExpressAdapterCache holder = null;
        if (null == v) {
            v = LayoutInflater.from(mContext).inflate(R.layout.list_item_express, null);
            holder = new ExpressAdapterCache(v);
            v.setTag(holder);
        } else {
            holder = (ExpressAdapterCache) v.getTag();
        }

        ExpressTo expressTo = mList.get(position);

        // Status 1 means still in transit, 2 means property management is holding it for pickup,
        // and 3 means already collected. Any other value writes nothing, so a recycled row keeps
        // its old status text.
        switch (expressTo.getExpressStatus()) {
            case 1:
                holder.getmStatus().setText("快递还在路上未到达小区");
                break;
            case 2:
                holder.getmStatus().setText("物业已帮您代收，请领取");
                break;
            case 3:
                holder.getmStatus().setText("这个快递已被领取");
                break;
        }

        if (!TextUtils.isEmpty(expressTo.getExpressIcon())) {
            // The icon key becomes an image name: key "abc" gives express_abc.png, resolved
            // through MainApp.getImagePath. MainApp.mDefaultExpress is passed as the display
            // option.
            mImageLoader.displayImage(MainApp.getImagePath("express_" + expressTo.getExpressIcon() + ".png"), holder.getmLogo(), MainApp.mDefaultExpress);
        } else {
            holder.getmLogo().setImageResource(R.drawable.default_ic);
        }

        if (!TextUtils.isEmpty(expressTo.getExpressCompany())) {
            // The courier name is added in brackets only when present, e.g. owner 1203 and company
            // X give "1203 的包裹(X)".
            holder.getmTitle().setText(expressTo.getExpressOwnerNo() + " 的包裹(" + expressTo.getExpressCompany() + ")");
        } else {
            holder.getmTitle().setText(expressTo.getExpressOwnerNo() + " 的包裹");
        }

        holder.getmDate().setText(DateUtil.getDateTimeFormat("yyyy.MM.dd", expressTo.getCreatedOn()));

        return v;
    }

}
