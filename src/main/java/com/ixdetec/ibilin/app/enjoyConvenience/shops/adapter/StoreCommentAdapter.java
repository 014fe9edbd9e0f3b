/*
 * Fills each row of a store's comment list from a StoreCommentTo in the inherited mList, using a
 * StoreCommentCache kept as the row's tag so recycled rows skip view lookups. Every call resets
 * the nickname and avatar before filling them, writes the date and text, and picks a praise or
 * fall marker from the comment type.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.store.StoreCommentTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

/**
 * 评论列表适配器
 */
public class StoreCommentAdapter extends ModeListAdapter<StoreCommentTo> {

    public StoreCommentAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        StoreCommentCache commentCache;
        // Inflation happens only for a new row; a recycled row's tag is the cache created in this
        // branch.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_item_comment, null);
            commentCache = new StoreCommentCache(view);
            view.setTag(commentCache);
        } else {
            commentCache = (StoreCommentCache) view.getTag();
        }
        StoreCommentTo commentTo = mList.get(position);
        // A user with a non-empty name replaces the layout's 匿名用户, which a recycled row gets back.
        commentCache.getNickname().setText("匿名用户");
        if (commentTo.getUserBasicTo() != null) {
            if (!TextUtils.isEmpty(commentTo.getUserBasicTo().getName())) {
                commentCache.getNickname().setText(commentTo.getUserBasicTo().getName());
            }
        }

        // The creation time is shown as year, month and day joined by dots, with no time of day.
        commentCache.getCommentDate().setText(DateUtil.getDateTimeFormat("yyyy.MM.dd", commentTo.getCreatedOn()));
        commentCache.getCommentContent().setText(commentTo.getCommentContent());
        //头像

        if (commentTo.getUserBasicTo() != null) {
            // The avatar path goes through MainApp.getImagePath before loading with the head-image
            // display options.
            mImageLoader.displayImage(MainApp.getImagePath(commentTo.getUserBasicTo().getIcon()), commentCache.getUserCommentHead(), MainApp.mHeadImage);
        } else {
            // No user: the empty picture, so a recycled row does not keep an earlier avatar.
            mImageLoader.displayImage(null, commentCache.getUserCommentHead(), MainApp.mHeadImage);
        }

        //标示图标
        if ("0".equals(commentTo.getCommentType())) {
            // Type "0" marks a praise and "1" a fall; any other type sets no marker image in this
            // method.
            commentCache.getCommentImage().setImageResource(R.drawable.praise_ic);
        } else if ("1".equals(commentTo.getCommentType())) {
            commentCache.getCommentImage().setImageResource(R.drawable.fall_ic);
        }

        return view;
    }


}
