/*
 * Caches the child views of one comment row: date, content, avatar, nickname and the praise or
 * fall marker. Each getter looks its view up by id on the first call and returns the stored field
 * afterwards. StoreCommentAdapter creates one cache per inflated list_item_comment row and keeps
 * it as that row's tag.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.shops.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

/**
 * 评论列表
 */
public class StoreCommentCache {
    private View view;
    private TextView commentDate;
    private TextView commentContent;
    private ImageView userCommentHead;
    private TextView nickname;
    //标示评价好坏
    private ImageView commentImage;

    /**
     * Only the row view is stored here; no lookups run until a getter is called.
     */
    public StoreCommentCache(View view) {
        this.view = view;
    }

    public TextView getCommentContent() {
        if (commentContent == null) {
            commentContent = (TextView) view.findViewById(R.id.comment_content);
        }
        return commentContent;
    }

    public TextView getCommentDate() {
        if (commentDate == null) {
            commentDate = (TextView) view.findViewById(R.id.comment_date);
        }
        return commentDate;
    }

    public ImageView getUserCommentHead() {
        if (userCommentHead == null) {
            userCommentHead = (ImageView) view.findViewById(R.id.headImage);
        }
        return userCommentHead;
    }

    public ImageView getCommentImage() {
        if (commentImage == null) {
            commentImage = (ImageView) view.findViewById(R.id.comments_image);
        }
        return commentImage;
    }

    public TextView getNickname() {
        if (nickname == null) {
            nickname = (TextView) view.findViewById(R.id.tv_nickname);
        }
        return nickname;
    }
}
