/*
 * Caches the views of one list_item_service_category row: the category icon, name, description and
 * arrow are each found by id on first request and kept for reuse when the row is recycled.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class ServiceTypeToCache
{

    /**
     * 服务类别图标
     */
    private ImageView imageView;

    /**
     * 服务类别名称
     */
    private TextView typeName;

    /**
     * 服务类别描述
     */
    private TextView typeDescription;

    /**
     * Arrow image that the adapter fills or clears depending on whether the type has children;
     * found under the id arrow.
     */
    private ImageView mArrow;

    private View view;

    /**
     * The view must contain tv_category, tv_category_desc, iv_category and arrow for the getters
     * to return non-null views.
     */
    public ServiceTypeToCache(View view)
    {
        this.view = view;
    }

    public TextView getTypeName()
    {
        if(typeName == null){
            typeName = (TextView)view.findViewById(R.id.tv_category);
        }

        return typeName;
    }

    public TextView getTypeDescription()
    {
        if(typeDescription == null){
            typeDescription = (TextView)view.findViewById(R.id.tv_category_desc);
        }

        return typeDescription;
    }

    public ImageView getImageView()
    {
        if(imageView == null){
            imageView = (ImageView)view.findViewById(R.id.iv_category);
        }
        return imageView;
    }

    public ImageView getmArrow()
    {
        if(this.mArrow == null){
            this.mArrow = (ImageView)view.findViewById(R.id.arrow);
        }
        return mArrow;
    }
}
