/*
 * Renders ServiceMainTo records as list_item_my_call rows, reusing each row's ServiceMainToCache
 * from its tag. Each row shows the creation date, type name, service description and status text,
 * plus a category icon picked by matching the service category against three fixed ids, with the
 * complaint icon used when the category is empty.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.home.ServiceMainTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class MyCallAdapter extends ModeListAdapter<ServiceMainTo>
{
    /**
     * Context used to build the LayoutInflater for new rows, set from the constructor argument.
     */
    private Context mContext;

    public MyCallAdapter(Context context)
    {
        super(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ServiceMainToCache cacher = null;

        View view = convertView;

        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        if (view == null) {

            view = layoutInflater.inflate(R.layout.list_item_my_call, null);
            cacher = new ServiceMainToCache(view);
            view.setTag(cacher);

        } else {

            cacher = (ServiceMainToCache) view.getTag();

        }

        ServiceMainTo mode = mList.get(position);
        // The creation time is formatted with the pattern yyyy.MM.dd: a four-digit year, then
        // two-digit month and day, joined by dots.
        cacher.getTime().setText(DateUtil.getDateTimeFormat("yyyy.MM.dd",mode.getCreatedOn()));
        cacher.getTypeName().setText(mode.getTypeName());
        cacher.getTypeDesc().setText(mode.getServiceDesc());
        cacher.getProgress().setText(mode.getStatusStr());
        // TextUtils.isEmpty treats null and an empty string alike, so both fall through to the
        // default complaint icon.
        if(!TextUtils.isEmpty(mode.getServiceCategory())){
            // category ids: complaint, repair, service
            if("7D2B996C-12EC-4CD4-8499-B453E96AF11F".equals(mode.getServiceCategory())){
                cacher.getImage().setImageResource(R.drawable.choice_category_complaint_icon);
            }else if("C733AA3D-32FA-4F5B-B299-061044661DC0".equals(mode.getServiceCategory())){
                cacher.getImage().setImageResource(R.drawable.choice_category_repair_icon);
            }else if("9098ED29-072D-4653-A37D-3C2F6DF80861".equals(mode.getServiceCategory())){
                cacher.getImage().setImageResource(R.drawable.choice_category_service_icon);
            }
        }else{
            cacher.getImage().setImageResource(R.drawable.choice_category_complaint_icon);
        }
        return view;
    }
}
