/*
 * Holds the child views of one neighborhood post row so the adapter does not search the view tree
 * on every bind. Each getter looks up its view by id on the first call and keeps it in a field.
 * Later calls on the same recycled row return the stored reference.
 */
package com.ixdetec.ibilin.app.neighborhoodAround.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivilia.library.emojicon.EmojiconTextView;
import com.mivilia.library.utils.HeadImageView;
import com.wefika.flowlayout.FlowLayout;
import com.ixdetec.ibilin.R;

/**
 * One instance is created per inflated row and stored as that row's tag. It must be built with the
 * row's root view, since every lookup runs against it.
 */
public class NeighborhoodAroundCache {

    private HeadImageView mHeadImageView;
    private TextView mPostName;
    private TextView mPostTime;

    private Button mPostStyle;
    private FlowLayout mPostImageViewGroup;
    private EmojiconTextView mPostContent;

    private RelativeLayout mLayoutReply;
    private RelativeLayout mLayoutPraise;
    private RelativeLayout mLayoutShare;

    private TextView mPraise;
    private TextView mReplay;
    private TextView mShare;

    private LinearLayout mLayoutComment;

    /**
     * Root of the row; all ids below are resolved inside it, and each cast requires the layout's
     * view type to match the field.
     */
    private View mView;

    public NeighborhoodAroundCache(View mView) {
        this.mView = mView;
    }


    /**
     * If the id is absent from the layout, findViewById returns null, the field stays null and the
     * lookup is repeated on the next call.
     */
    public TextView getmPostName() {
        if (mPostName == null) {
            mPostName = (TextView) mView.findViewById(R.id.name);
        }
        return mPostName;
    }

    public TextView getmPostTime() {
        if (mPostTime == null) {
            mPostTime = (TextView) mView.findViewById(R.id.time);
        }
        return mPostTime;
    }

    public Button getmPostStyle() {
        if (mPostStyle == null) {
            mPostStyle = (Button) mView.findViewById(R.id.btn_style);
        }
        return mPostStyle;
    }

    public FlowLayout getmPostImageViewGroup() {
        if (mPostImageViewGroup == null) {
            mPostImageViewGroup = (FlowLayout) mView.findViewById(R.id.viewGroup);
        }
        return mPostImageViewGroup;
    }

    /**
     * The method returns a TextView but casts the view to EmojiconTextView, so the layout must use
     * that type at R.id.content.
     */
    public TextView getmPostContent() {
        if (mPostContent == null) {
            mPostContent = (EmojiconTextView) mView.findViewById(R.id.content);
        }
        return mPostContent;
    }

    public RelativeLayout getmLayoutReply() {
        if (mLayoutReply == null) {
            mLayoutReply = (RelativeLayout) mView.findViewById(R.id.layout_reply);
        }
        return mLayoutReply;
    }

    public RelativeLayout getmLayoutPraise() {
        if (mLayoutPraise == null) {
            mLayoutPraise = (RelativeLayout) mView.findViewById(R.id.layout_praise);
        }
        return mLayoutPraise;
    }

    public RelativeLayout getmLayoutShare() {
        if (mLayoutShare == null) {
            mLayoutShare = (RelativeLayout) mView.findViewById(R.id.layout_share);
        }
        return mLayoutShare;
    }

    public HeadImageView getmHeadImageView() {
        if (mHeadImageView == null) {
            mHeadImageView = (HeadImageView) mView.findViewById(R.id.head_image);
        }
        return mHeadImageView;
    }

    public TextView getmPraise() {
        if (mPraise == null) {
            mPraise = (TextView) mView.findViewById(R.id.praise);
        }
        return mPraise;
    }

    public TextView getmReplay() {
        if (mReplay == null) {
            mReplay = (TextView) mView.findViewById(R.id.reply);
        }
        return mReplay;
    }

    public TextView getmShare() {
        if (mShare == null) {
            mShare = (TextView) mView.findViewById(R.id.share);
        }
        return mShare;
    }

    /**
     * Container for inline comment previews; the adapter removes and re-adds its children on each
     * bind that has comments.
     */
    public LinearLayout getmLayoutComment() {
        if (mLayoutComment == null) {
            mLayoutComment = (LinearLayout) mView.findViewById(R.id.layout_response);
        }
        return mLayoutComment;
    }
}
