/*
 * Binds one comment row on a post detail screen from a NeighborCommentTo: avatar, time, a coloured
 * "name 回复 name" header, the content and a delete button. The delete button is visible only when
 * the comment owner's sid equals the current user's sid from mUserHelper. The same check disables
 * the row, so the user's own comments cannot be tapped for a reply. Delete and reply taps go to
 * the INeighborCommentTo callback when one is set; without it taps do nothing.
 */
package com.ixdetec.ibilin.app.neighborhoodAround.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.ihome.module.neighbor.NeighborCommentTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class NeighborhoodDetailCommentAdapter extends ModeListAdapter<NeighborCommentTo> {


    public NeighborhoodDetailCommentAdapter(Context mContext) {
        super(mContext);
        // Stores the context in the inherited mContext field, which getView uses to inflate rows.
        this.mContext = mContext;
    }

    public INeighborCommentTo getiNeighborCommentTo() {
        return iNeighborCommentTo;
    }

    public void setiNeighborCommentTo(INeighborCommentTo iNeighborCommentTo) {
        this.iNeighborCommentTo = iNeighborCommentTo;
    }

    /**
     * The callback is read at click time, so setting it after rows are bound still takes effect.
     */
    public INeighborCommentTo iNeighborCommentTo;

    public interface INeighborCommentTo{
        void deleteCommentItem(NeighborCommentTo neighborCommentTo);

        void replyThisCommentContent(NeighborCommentTo neighborCommentTo);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NeighborhoodDetailCommentCache holder;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_around_detail_item, null);
            holder = new NeighborhoodDetailCommentCache(view);
            view.setTag(holder);
        } else {
            holder = (NeighborhoodDetailCommentCache) view.getTag();
        }

        final NeighborCommentTo commentTo = mList.get(position);

        //显示回复用户头像
        if (commentTo.getCommentOwner() != null) {
            mImageLoader.displayImage(MainApp.getImagePath(commentTo.getCommentOwner().getIcon()),
                    holder.getmCommentHeadImage(), MainApp.mDefaultHeadImage);
        } else {
            mImageLoader.displayImage("",
                    holder.getmCommentHeadImage(), MainApp.mDefaultHeadImage);
        }

        holder.getmCommentTime().setText(commentTo.getCommentTimeStr());

        SpannableString ss;

        //显示回复用户姓名
        if (commentTo.getCommentOwner() != null) {

            String commentUser = commentTo.getCommentOwner().getName();
            if (commentTo.getAtOwner() == null) {
                ss = new SpannableString(commentUser);
                ss.setSpan(new ForegroundColorSpan(0xff569fea), 0, commentUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {

                String atUser = commentTo.getAtOwner().getName();
                // For commentUser "Li" and atUser "Wang" the text is "Li 回复 Wang". The separator "
                // 回复 " is 4 characters, so the spans colour offsets 0 to 2 and 6 to 10, exactly
                // the two names.
                ss = new SpannableString(commentUser + " 回复 " + atUser);
                ss.setSpan(new ForegroundColorSpan(0xff569fea), 0, commentUser.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(0xff569fea), commentUser.length() + 4,
                        commentUser.length() + atUser.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.getmCommentUser().setText(ss);


        } else {

            if (commentTo.getAtOwner() == null) {
                // An empty string still replaces the header left over from a recycled row.
                ss = new SpannableString("");

            } else {
                String atUser = commentTo.getAtOwner().getName();
                ss = new SpannableString(" 回复 " + atUser);
                // Offsets 4 to atUser.length() + 4 skip the 4-character " 回复 " prefix and cover
                // only the name.
                ss.setSpan(new ForegroundColorSpan(0xff569fea), 4, atUser.length() + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            holder.getmCommentUser().setText(ss);

        }

        if (commentTo.getCommentOwner() != null) {
            // TextUtils.equals is null-safe and counts two null sids as equal.
            if (TextUtils.equals(commentTo.getCommentOwner().getSid(), mUserHelper.getSid())) {
                holder.getmCommentDelete().setVisibility(View.VISIBLE);
            } else {
                holder.getmCommentDelete().setVisibility(View.GONE);
            }
        } else {
            holder.getmCommentDelete().setVisibility(View.GONE);
        }

        holder.getmCommentContent().setText(commentTo.getCommentContent());
        // The comment is kept as the button's tag and read back on click, so the listener acts on
        // whichever comment was bound last.
        holder.getmCommentDelete().setTag(commentTo);
        holder.getmCommentDelete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iNeighborCommentTo != null){
                    iNeighborCommentTo.deleteCommentItem((NeighborCommentTo) v.getTag());
                }
            }
        });

        //自己的评论不能回复
        if (commentTo.getCommentOwner() != null
                && TextUtils.equals(commentTo.getCommentOwner().getSid(),mUserHelper.getSid())){
            // A disabled view does not run its click listener, so the reply listener set below has
            // no effect on the user's own comments.
            view.setEnabled(false);
        }else{
            view.setEnabled(true);
        }

        // view was reassigned above, so it is not effectively final, and the anonymous listener
        // needs this final copy.
        final View finalView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (iNeighborCommentTo != null){
                    finalView.setFocusable(true);
                    // Passes the comment captured for this bind. A fresh listener is attached on
                    // every getView, so a recycled row never reports an earlier comment.
                    iNeighborCommentTo.replyThisCommentContent(commentTo);
                }
            }
        });
        return view;
    }


}
