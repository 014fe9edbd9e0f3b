/*
 * Fills each row of the apartment search list with the item's apartment name, its place's address
 * and a fixed apartment icon, taking items by position from the list held by ModeListAdapter.
 */
package com.ixdetec.ibilin.app.position.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class SearchApartmentAdapter extends ModeListAdapter<ApartmentInfoTo> {

    private Context mContext;

    public SearchApartmentAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ApartmentViewCache viewCache;
        // A new row is inflated and its ApartmentViewCache kept as the tag only when no recycled
        // view is passed in, so later reuses skip the child lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_apartment_item, null);
            viewCache = new ApartmentViewCache(view);
            view.setTag(viewCache);
        } else {
            viewCache = (ApartmentViewCache) view.getTag();
        }
        ApartmentInfoTo mode = mList.get(position);
        viewCache.getTitle().setText(mode.getApartmentName());
        viewCache.getAddress().setText(mode.getPlace().getAddress());
        viewCache.getImage().setImageResource(R.drawable.apartment_ic);
        return view;
    }
}
