/*
 * Holds one list row's view and finds its apartmentTag TextView on first request, then reuses that
 * reference so the lookup runs once per row.
 */
package com.ixdetec.ibilin.app.login.Adapter;

import android.view.View;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class HouseNoCache {
    private View view;
    private TextView mApartmentTag;

    public HouseNoCache(View view) {
        this.view = view;
    }

    public TextView getmApartmentTag() {
        if (mApartmentTag==null){
            mApartmentTag= (TextView) view.findViewById(R.id.apartmentTag);
        }
        return mApartmentTag;
    }
}
