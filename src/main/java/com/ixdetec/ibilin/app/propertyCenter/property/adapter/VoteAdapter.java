/*
 * Lists VoteTo entries, where an entry whose vote sid is "1" acts as a divider: it is disabled and
 * drawn as a plain TextView band instead of a vote row. Other entries use list_vote_item rows
 * cached through VoteCache tags and show the subject, a date range and a color and icons that
 * depend on whether the vote is ongoing or ended.
 */
package com.ixdetec.ibilin.app.propertyCenter.property.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivilia.ihome.module.vote.VoteTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class VoteAdapter extends ModeListAdapter<VoteTo> {

    public VoteAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public boolean isEnabled(int position) {
        if("1".equals(mList.get(position).getVoteSid())){
            return false;
        }else{
            return super.isEnabled(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VoteCache voteCache = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        VoteTo voteTo = mList.get(position);
        // A new divider is built on every call, ignoring convertView, with height 40 pixels and
        // width equal to the screen width in pixels.
        if("1".equals(voteTo.getVoteSid())) {
            TextView devide = new TextView(mContext);
            devide.setBackgroundResource(R.drawable.shape_devider_item);
            devide.setHeight(40);
            devide.setWidth(getScreenWidth());
            view = devide;
        }else{
            if (view == null) {
                view = layoutInflater.inflate(R.layout.list_vote_item, null);
                voteCache = new VoteCache(view);
                view.setTag(voteCache);
            } else {
                voteCache = (VoteCache) view.getTag();
                // A recycled view can be a divider TextView from an earlier position, which has no
                // tag, so a fresh vote row is inflated in that case.
                if (voteCache == null) {
                    view = layoutInflater.inflate(R.layout.list_vote_item, null);
                    voteCache = new VoteCache(view);
                }
            }
            if (!TextUtils.isEmpty(voteTo.getVoteSubject())) {
                voteCache.getmVoteSubject().setText(voteTo.getVoteSubject());
            }
            // Stays empty when createdOn is null, so the date text then begins directly with the
            // dash.
            String mCreateOn = "";
            if (voteTo.getCreatedOn() != null) {
                mCreateOn = DateUtil.getDateTimeFormat("yyyy.MM.dd", voteTo.getCreatedOn());
            }
            // Finish 0 marks an ongoing vote and 1 an ended one; dashes in the due date become
            // dots to match the yyyy.MM.dd start date, and the text color and icons switch with
            // the state.
            switch (voteTo.getFinish()) {
                case 0://进行中
                    voteCache.getmVoteDate().setText(mCreateOn + "—" + voteTo.getDueDate().replace("-", ".") + "（进行中）");
                    voteCache.getmVoteDate().setTextColor(0xFF3DACE6);
                    voteCache.getmVoteIcon().setBackgroundResource(R.drawable.vote_n_icon);
                    voteCache.getmTimeIcon().setBackgroundResource(R.drawable.time_n_icon);
                    break;
                case 1://已结束
                    voteCache.getmVoteDate().setText(mCreateOn + "—" + voteTo.getDueDate().replace("-", ".") + "（已结束）");
                    voteCache.getmVoteDate().setTextColor(0xFFADADAD);
                    voteCache.getmVoteIcon().setBackgroundResource(R.drawable.vote_h_icon);
                    voteCache.getmTimeIcon().setBackgroundResource(R.drawable.time_h_icon);
                    break;
            }
        }
        return view;
    }

    /**
     * Delegates to getScreenWidthPixels with the adapter's context; used to size divider rows.
     */
    public int getScreenWidth(){
        return getScreenWidthPixels(mContext);
    }

}
