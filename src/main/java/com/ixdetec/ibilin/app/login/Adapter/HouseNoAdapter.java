/*
 * Shows a list of ApartmentTagTreeTo nodes as rows whose text is each node's apartment tag, and
 * marks nodes that have a child list with a trailing arrow icon. Rows are recycled, and a
 * HouseNoCache stored as each row's tag holds its looked-up TextView.
 */
package com.ixdetec.ibilin.app.login.Adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.apartment.ApartmentTagTreeTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class HouseNoAdapter extends ModeListAdapter<ApartmentTagTreeTo> {
    public HouseNoAdapter(Context context){
        super(context);
        this.mContext=context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HouseNoCache holder;

        if (view == null) {
            view = (LayoutInflater.from(mContext)).inflate(R.layout.list_item_house_no, null);
            holder=new HouseNoCache(view);
            view.setTag(holder);
        } else {
            holder = (HouseNoCache) view.getTag();
        }
        ApartmentTagTreeTo tagTreeTo=mList.get(position);
        // A recycled row may still carry the arrow from an earlier node, so both branches set the
        // right drawable explicitly. A non-null child list, even an empty one, gets the arrow, and
        // null clears it.
        if (tagTreeTo.getChildList()!=null){
            //代表还有下一层
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.getmApartmentTag().setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.house_next_ic,null), null);
            } else {
                holder.getmApartmentTag().setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.house_next_ic), null);
            }
        }else{
            //最后一层
            holder.getmApartmentTag().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.getmApartmentTag().setText(tagTreeTo.getApartmentTag());
        return view;
    }
}
