/*
 * Holds one comment row's root view and finds its user, content and date text views on first
 * request. Each one is stored, so later binds of a recycled row reuse the same references.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.view.View;
import android.widget.TextView;

import com.ixdetec.ibilin.R;

public class GoodsCommentCache {

    /**
     * All lookups search beneath this view, and the cache lives in that view's tag.
     */
    private View mView;
    private TextView mCommentUser;
    private TextView mCommentContent;
    private TextView mCommentDate;

    public GoodsCommentCache(View view) {
        mView = view;
    }

    public TextView getmCommentUser() {
        if (mCommentUser == null)
            mCommentUser = (TextView) mView.findViewById(R.id.user);
        return mCommentUser;
    }

    public TextView getmCommentContent() {
        if (mCommentContent == null)
            mCommentContent = (TextView) mView.findViewById(R.id.comment_content);
        return mCommentContent;
    }

    public TextView getmCommentDate() {
        if (mCommentDate == null)
            mCommentDate = (TextView) mView.findViewById(R.id.comment_date);
        return mCommentDate;
    }

}
