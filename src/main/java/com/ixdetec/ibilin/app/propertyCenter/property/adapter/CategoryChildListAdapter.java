/*
 * Binds each ServiceTypeTo in the adapter's list to a list_category_child row, reusing recycled
 * rows through a CategoryChildListCache kept as the row's tag, and shows an arrow only for types
 * that have children.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.home.ServiceTypeTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class CategoryChildListAdapter extends ModeListAdapter<ServiceTypeTo>
{
    public CategoryChildListAdapter(Context context)
    {
        super(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CategoryChildListCache catcher = null;

        View view = convertView;

        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Only a freshly inflated row needs a new cache attached; a recycled row already carries
        // one in its tag.
        if (view == null)
        {
            view = layoutInflater.inflate(R.layout.list_category_child, null);
            catcher = new CategoryChildListCache(view);
            view.setTag(catcher);
        }
        else
        {
            catcher = (CategoryChildListCache) view.getTag();
        }

        ServiceTypeTo mode = mList.get(position);
        // An arrow needs a non-null, non-empty child list; resource 0 clears the background, so a
        // recycled row drops an arrow left from an earlier position.
        if(mode.getChildList()!=null&&mode.getChildList().size()>0){
            catcher.getmArrow().setBackgroundResource(R.drawable.arrow_icon);
        }else{
            catcher.getmArrow().setBackgroundResource(0);
        }
        catcher.getmTypeName().setText(mode.getTypeName());
        catcher.getmTypeDesc().setText(mode.getTypeDescription());
        return view;
    }
}
