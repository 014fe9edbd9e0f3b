/*
 * Keeps the subject, date and two icon views of one survey row so that repeated binds skip
 * findViewById. The row view is fixed at construction. A getter whose lookup comes back null,
 * because its id is not in the layout, searches again on every later call, since only null
 * triggers the lookup.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

/**
 * Holds the views of one survey row (list_vote_item); each getter finds its view on first call.
 */
public class VoteCache {

    /**
     * Row view that every lookup searches; all four views must be its descendants.
     */
    private View mView;

    // 调查主题
    private TextView mVoteSubject;
    // 调查时间
    private TextView mVoteDate;
    private ImageView mVoteIcon;
    private ImageView mTimeIcon;

    public VoteCache(View mView) {
        this.mView = mView;
    }

    public TextView getmVoteSubject() {
        if (mVoteSubject == null) {
            mVoteSubject = (TextView) mView.findViewById(R.id.vote_subject);
        }
        return mVoteSubject;
    }

    public TextView getmVoteDate() {
        if (mVoteDate == null) {
            mVoteDate = (TextView) mView.findViewById(R.id.vote_date);
        }
        return mVoteDate;
    }

    public ImageView getmVoteIcon() {
        if (mVoteIcon == null) {
            mVoteIcon = (ImageView) mView.findViewById(R.id.vote_icon);
        }
        return mVoteIcon;
    }

    public ImageView getmTimeIcon() {
        if (mTimeIcon == null) {
            mTimeIcon = (ImageView) mView.findViewById(R.id.time_icon);
        }
        return mTimeIcon;
    }
}
