/*
 * Wraps one list_item_my_call row and finds its icon, type name, description, time and progress
 * views lazily, each on its first getter call, then returns the stored reference on later binds of
 * the same recycled row.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class ServiceMainToCache
{
    /**
     * The inflated row that every getter searches; set once in the constructor.
     */
    private View view;

    /**
     * 服务类别图标
     */
    private ImageView image;
    /**
     * 服务类别名称
     */
    private TextView typeName;

    /**
     * 服务类别描述
     */
    private TextView typeDesc;

    /**
     * 时间
     */
    private TextView time;

    /**
     * 进度
     */
    private TextView progress;

    public ServiceMainToCache(View view)
    {
        this.view = view;
    }

    public ImageView getImage()
    {
        // If findViewById finds no view with this id, the field stays null and the lookup runs
        // again on the next call.
        if (image == null){
            image = (ImageView)view.findViewById(R.id.iv_image);
        }
        return image;
    }

    public TextView getTypeName()
    {
        if(typeName == null){
            typeName = (TextView)view.findViewById(R.id.tv_type_name);
        }
        return typeName;
    }
    public TextView getTypeDesc()
    {
        if(typeDesc == null){
            typeDesc = (TextView)view.findViewById(R.id.type_desc);
        }
        return typeDesc;
    }
    public TextView getTime()
    {
        if(time == null){
            time = (TextView)view.findViewById(R.id.tv_time);
        }
        return time;
    }

    public TextView getProgress()
    {
        if(progress == null){
            progress = (TextView)view.findViewById(R.id.tv_progress);
        }
        return progress;
    }
}
