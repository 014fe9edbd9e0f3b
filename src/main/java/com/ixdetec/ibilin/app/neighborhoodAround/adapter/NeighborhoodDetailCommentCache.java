/*
 * Caches the child views of one comment row on the detail screen. Each getter finds its view by id
 * in the row root on first use and keeps it, so a recycled row skips repeated tree searches.
 */
package com.ixdetec.ibilin.app.neighborhoodAround.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivilia.library.emojicon.EmojiconTextView;
import com.mivilia.library.utils.HeadImageView;
import com.ixdetec.ibilin.R;

public class NeighborhoodDetailCommentCache {

    private HeadImageView mCommentHeadImage;
    private TextView mCommentUser;
    private EmojiconTextView mCommentContent;
    private TextView mCommentTime;
    private Button mCommentDelete;

    private View view;

    /**
     * Takes the root of an inflated list_around_detail_item row, as the adapter supplies, because
     * every lookup is made inside it.
     */
    public NeighborhoodDetailCommentCache(View mView) {
        this.view = mView;
    }

    public HeadImageView getmCommentHeadImage() {

        if (mCommentHeadImage == null) {
            mCommentHeadImage = (HeadImageView) view.findViewById(R.id.comment_head_image);
        }
        return mCommentHeadImage;
    }

    public TextView getmCommentUser() {
        if (mCommentUser == null) {
            mCommentUser = (TextView) view.findViewById(R.id.comment_user);
        }
        return mCommentUser;
    }

    /**
     * The view at R.id.comment_emojiconTextView must be an EmojiconTextView or this cast fails.
     */
    public EmojiconTextView getmCommentContent() {
        if (mCommentContent == null) {
            mCommentContent = (EmojiconTextView) view.findViewById(R.id.comment_emojiconTextView);
        }
        return mCommentContent;
    }

    public TextView getmCommentTime() {
        if (mCommentTime == null) {
            mCommentTime = (TextView) view.findViewById(R.id.comment_time);
        }
        return mCommentTime;
    }

    public Button getmCommentDelete() {
        if (mCommentDelete == null) {
            mCommentDelete = (Button) view.findViewById(R.id.delete_comment);
        }
        return mCommentDelete;
    }
}
