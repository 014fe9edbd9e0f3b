/*
 * Holds one list row and finds its name, description and arrow views on first request, keeping
 * each so later binds of the same recycled row skip findViewById.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class CategoryChildListCache
{

    /**
     * 服务类型名称
     */
    private TextView mTypeName;

    /**
     * 服务类型描述
     */
    private TextView mTypeDesc;

    private ImageView mArrow;

    private View mView;

    /**
     * The view must be an inflated list_category_child row, since each getter searches it for its
     * own id.
     */
    public CategoryChildListCache(View view)
    {
        this.mView = view;
    }

    public TextView getmTypeName()
    {
        if(this.mTypeName == null){
            this.mTypeName = (TextView)mView.findViewById(R.id.type_name);
        }
        return mTypeName;
    }

    public TextView getmTypeDesc()
    {
        if(this.mTypeDesc == null){
            this.mTypeDesc = (TextView)mView.findViewById(R.id.type_desc);
        }
        return mTypeDesc;
    }

    public ImageView getmArrow()
    {
        if(this.mArrow == null){
            this.mArrow = (ImageView)mView.findViewById(R.id.arrow);
        }
        return mArrow;
    }
}
