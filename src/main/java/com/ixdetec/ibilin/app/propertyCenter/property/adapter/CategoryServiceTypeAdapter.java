/*
 * Binds ServiceTypeTo items to list_item_service_category rows, reusing rows through a
 * ServiceTypeToCache kept in each row's tag. Besides name and description, it shows an arrow when
 * the type has children and picks a category icon by comparing the category sid with three fixed
 * ids.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.home.ServiceTypeTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class CategoryServiceTypeAdapter extends ModeListAdapter<ServiceTypeTo>
{

    public CategoryServiceTypeAdapter(Context context)
    {
        super(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        ServiceTypeToCache serviceTypeToCache = null;

        // A null convertView means there is no row to recycle, so one is inflated and given a
        // cache; otherwise the cache tagged earlier is reused.
        if (view == null)
        {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_service_category, null);
            serviceTypeToCache = new ServiceTypeToCache(view);
            view.setTag(serviceTypeToCache);
        }
        else
        {
            serviceTypeToCache = (ServiceTypeToCache) view.getTag();
        }

        ServiceTypeTo mode = mList.get(position);

        // Resource 0 clears the arrow, so a recycled row that showed one for a parent type drops
        // it for a type with a null or empty child list.
        if(mode.getChildList()!=null&&mode.getChildList().size()>0){
            serviceTypeToCache.getmArrow().setBackgroundResource(R.drawable.arrow_icon);
        }else{
            serviceTypeToCache.getmArrow().setBackgroundResource(0);
        }

        serviceTypeToCache.getTypeName().setText(mode.getTypeName());
        serviceTypeToCache.getTypeDescription().setText(mode.getTypeDescription());
        // category ids: complaint, repair, service
        if("7D2B996C-12EC-4CD4-8499-B453E96AF11F".equals(mode.getCategorySid())){
            serviceTypeToCache.getImageView().setImageResource(R.drawable.list_category_complaint);
        }else if("C733AA3D-32FA-4F5B-B299-061044661DC0".equals(mode.getCategorySid())){
            serviceTypeToCache.getImageView().setImageResource(R.drawable.list_category_repair);
        }else if("9098ED29-072D-4653-A37D-3C2F6DF80861".equals(mode.getCategorySid())){
            serviceTypeToCache.getImageView().setImageResource(R.drawable.list_category_service);
        }
        return view;
    }
}
