/*
 * Binds product comments to list rows that show the author name, the text and the creation time.
 * Recycled rows are reused through a GoodsCommentCache stored in each row's tag.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.shop.StoreItemCommentTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class GoodsCommentAdapter extends ModeListAdapter<StoreItemCommentTo> {

    /**
     * This is the adapter's own context field, set in the constructor next to the one passed to
     * the base class; it is used only to inflate rows.
     */
    private Context mContext;

    public GoodsCommentAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        GoodsCommentCache holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // A row is inflated and given a holder only when no recycled row is passed in; otherwise
        // the holder is read back from the tag.
        if (row == null){
            row = inflater.inflate(R.layout.list_item_goods_comment, null);
            holder = new GoodsCommentCache(row);
            row.setTag(holder);
        }else {
            holder = (GoodsCommentCache) row.getTag();
        }

        StoreItemCommentTo commentTo = mList.get(position);

        // The name is set only when a user is attached to the comment; otherwise the name view is
        // left untouched.
        if (commentTo.getUser() != null)
            holder.getmCommentUser().setText(commentTo.getUser().getName());

        holder.getmCommentContent().setText(commentTo.getContent());
        // The creation time is formatted by DateUtil as a full date and time, down to seconds.
        holder.getmCommentDate().setText(DateUtil.getDateTimeFormat("yyyy-MM-dd HH:mm:ss",commentTo.getCreateOn()));

        return row;
    }
}
