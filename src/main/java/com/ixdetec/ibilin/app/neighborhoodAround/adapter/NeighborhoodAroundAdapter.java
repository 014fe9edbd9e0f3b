/*
 * Builds each row of a neighborhood post list from a NeighborPostTo: author avatar and name, post
 * time, an optional help badge, like, reply and share counts, a photo area and inline comment
 * previews. getView reuses a recycled row by reading its NeighborhoodAroundCache from the view
 * tag. It empties the photo group, and the comment container when comments exist, before refilling
 * them, so no photos or comments carry over from an earlier post. Taps on photos and on the
 * praise, reply and share areas are not handled here. They go to the INeighborhoodTo callback,
 * which may be unset, so each handler checks it for null first.
 */
package com.ixdetec.ibilin.app.neighborhoodAround.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.ihome.module.neighbor.NeighborCommentTo;
import com.mivilia.ihome.module.neighbor.NeighborPostTo;
import com.wefika.flowlayout.FlowLayout;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;

public class NeighborhoodAroundAdapter extends ModeListAdapter<NeighborPostTo> {


    private Context mContext;
    /**
     * Screen width in pixels, read once at construction; both photo sizing paths derive their
     * widths from it.
     */
    private int mScreenWidth = 0;

    /**
     * Receiver for row actions; it stays null until setiNeighborhoodTo is called, and until then
     * taps do nothing.
     */
    private INeighborhoodTo iNeighborhoodTo;


    public NeighborhoodAroundAdapter(Context context) {
        super(context);
        mContext = context;
        mScreenWidth = getScreenWidthPixels(context);
    }

    public void setiNeighborhoodTo(INeighborhoodTo iNeighborhoodTo) {
        this.iNeighborhoodTo = iNeighborhoodTo;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NeighborhoodAroundCache holder;

        // A new row is inflated only when no recycled view is supplied; the holder stored as its
        // tag keeps the child lookups for later binds.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_item_neighbord, null);
            holder = new NeighborhoodAroundCache(view);
            view.setTag(holder);
        } else {
            holder = (NeighborhoodAroundCache) view.getTag();
        }

        final NeighborPostTo postTo = mList.get(position);

        //显示用户头像和姓名
        if (postTo.getPostOwner() != null) {

            //显示用户名称
            holder.getmPostName().setText(postTo.getPostOwner().getName());

            //显示头像
            mImageLoader.displayImage(MainApp.getImagePath(postTo.getPostOwner().getIcon()),
                    holder.getmHeadImageView(), MainApp.mDefaultHeadImage);
        } else {
            // With no owner the avatar is still loaded with an empty path, so the default head
            // image replaces any avatar left from a recycled row.
            mImageLoader.displayImage("",
                    holder.getmHeadImageView(), MainApp.mDefaultHeadImage);
        }

        //显示发帖时间
        if (!TextUtils.isEmpty(postTo.getPostTimeStr())) {
            holder.getmPostTime().setText(postTo.getPostTimeStr());
        }

        //显示是否是求助的帖子
        holder.getmPostStyle().setVisibility(View.GONE);
        // A tag of 1 marks a help request and shows the badge; every other value hides it.
        if (postTo.getPostTag() == 1) {
            holder.getmPostStyle().setVisibility(View.VISIBLE);
            holder.getmPostStyle().setText("求助");
        } else {
            holder.getmPostStyle().setVisibility(View.GONE);
        }

        //显示帖子的赞，回复，分享
        //显示点赞数
        if (postTo.getCountLike() > 0) {
            // Counts above zero are shown as numbers, while zero or a negative count falls back to
            // the action label; for example 0 likes shows "赞".
            holder.getmPraise().setText(postTo.getCountLike() + "");
        } else {
            holder.getmPraise().setText("赞");
        }

        // The pressed icon marks posts the current user has already liked.
        if (postTo.isUserLike()) {
            holder.getmPraise().setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_press_icon, 0, 0, 0);
        } else {
            holder.getmPraise().setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_like_icon, 0, 0, 0);
        }

        //显示回复数
        if (postTo.getCountComment() > 0) {
            holder.getmReplay().setText(postTo.getCountComment() + "");
        } else {
            holder.getmReplay().setText("回复");
        }

        //显示分享数
        if (postTo.getCountShare() > 0) {
            holder.getmShare().setText(postTo.getCountShare() + "");
        } else {
            holder.getmShare().setText("分享");
        }

        //显示邻里圈照片
        holder.getmPostImageViewGroup().removeAllViews();
        // The group was emptied just above because recycled rows still hold the ImageViews added
        // for a previous post.
        if (!TextUtils.isEmpty(postTo.getPostImages())) {
            holder.getmPostImageViewGroup().setVisibility(View.VISIBLE);

            //拆分邻里圈的照片
            //大于1张照片才有分隔,装入照片数组
            String[] mPath = postTo.getPostImages().split(";");
            // Image paths are joined with ";" in one string, so "a.jpg;b.jpg" gives two paths. The
            // single-photo frame is 72 pixels narrower than the screen: on a 1080-pixel screen
            // mWidth is 1008.
            final int mWidth = mScreenWidth - 72;
            // A lone photo takes its bitmap's own size when the image loader already holds it in
            // memory; otherwise it gets a 3:2 frame, 1008 by 672 in the example above.
            if (mPath.length == 1) {
                ImageView imageView = new ImageView(mContext);
                Bitmap bitmap = mImageLoader.getMemoryCache().get(MainApp.getImagePath(mPath[0]));
                FlowLayout.LayoutParams layoutParams;
                if (bitmap != null) {
                    layoutParams = new FlowLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                } else {
                    layoutParams = new FlowLayout.LayoutParams(mWidth, mWidth * 2 / 3);
                }
                imageView.setMaxWidth(mWidth);
                // Each photo carries the whole unsplit image string plus its own index, so the
                // preview callback receives the full list and knows which photo was tapped.
                imageView.setTag(R.id.tag_first, postTo.getPostImages());
                // The single photo is index 0, as the first photo in the grid branch is.
                imageView.setTag(R.id.tag_second, 0);
                imageView.setLayoutParams(layoutParams);
                holder.getmPostImageViewGroup().addView(imageView);

                mImageLoader.displayImage(MainApp.getImagePath(mPath[0]), imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * 预览图片
                         */
                        if (iNeighborhoodTo != null) {
                            // The tags are cast back to String and int; tag_second holds an
                            // autoboxed Integer.
                            iNeighborhoodTo.previewPictureItem((String) v.getTag(R.id.tag_first), (int) v.getTag(R.id.tag_second));
                        }
                    }
                });
            } else {
                // index starts at -1 so the increment at the top of the loop gives the first photo
                // index 0.
                int index = -1;
                // One LayoutParams object is shared by all thumbnails, so every thumbnail gets the
                // same square size and 8-pixel right and top margins.
                FlowLayout.LayoutParams layoutParams = getLayoutParam();
                layoutParams.rightMargin = 8;
                layoutParams.topMargin = 8;
                for (String url : mPath) {
                    index++;
                    ImageView imageView = new ImageView(mContext);
                    imageView.setTag(R.id.tag_first, postTo.getPostImages());
                    imageView.setTag(R.id.tag_second, index);
                    // FIT_XY stretches each image to fill its square thumbnail whatever its aspect
                    // ratio.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setLayoutParams(layoutParams);
                    mImageLoader.displayImage(MainApp.getImagePath(url), imageView);
                    holder.getmPostImageViewGroup().addView(imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            /**
                             * 预览图片
                             */
                            if (iNeighborhoodTo != null) {
                                iNeighborhoodTo.previewPictureItem((String) v.getTag(R.id.tag_first), (int) v.getTag(R.id.tag_second));
                            }
                        }
                    });
                }
            }
        } else {
            // Posts without photos hide the group entirely.
            holder.getmPostImageViewGroup().setVisibility(View.GONE);
        }

        //显示评论用户和内容
        if (postTo.getCommentList() != null && postTo.getCommentList().size() > 0) {
            // Comment rows are rebuilt on each bind. Old ones are removed only in this branch;
            // when the list is empty the container is hidden instead.
            holder.getmLayoutComment().removeAllViews();
            holder.getmLayoutComment().setVisibility(View.VISIBLE);
            // i tracks the comment's position, becoming 0 after the first increment, for the
            // divider rule below.
            int i = -1;
            for (NeighborCommentTo commentTo : postTo.getCommentList()) {
                i++;
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View itemView = inflater.inflate(R.layout.item_inner_neighborhood, null);

                TextView mRUser = (TextView) itemView.findViewById(R.id.rs_user);
                TextView mContent = (TextView) itemView.findViewById(R.id.rs_content);
                View vLine = itemView.findViewById(R.id.line);
                // With exactly one comment the divider is hidden, and with two the first row's
                // divider is shown. In all other cases it keeps the visibility set in the item
                // layout.
                if (postTo.getCommentList().size() == 1) {
                    vLine.setVisibility(View.GONE);
                } else if (postTo.getCommentList().size() == 2 && i == 0) {
                    vLine.setVisibility(View.VISIBLE);
                }
                String sCommentContent = commentTo.getCommentContent();
                mContent.setText(sCommentContent);

                SpannableString ss;
                if (commentTo.getCommentOwner() != null) {

                    String user = commentTo.getCommentOwner().getName();

                    if (commentTo.getAtOwner() == null) {
                        // The name and the full-width colon are coloured blue, so the span ends at
                        // user.length() + 1.
                        ss = new SpannableString(user + "：");
                        ss.setSpan(new ForegroundColorSpan(0xff569fea), 0,
                                user.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        String atUser = commentTo.getAtOwner().getName();
                        // For user "Li" and atUser "Wang" the text is "Li 回复 Wang：", 11
                        // characters. The first span colours offsets 0 to 2 ("Li") and the second
                        // colours offsets 5 to 11, from the space before "Wang" through the colon.
                        ss = new SpannableString(user + " 回复 " + atUser + "：");
                        ss.setSpan(new ForegroundColorSpan(0xff569fea), 0,
                                user.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(0xff569fea), user.length() + 3,
                                user.length() + atUser.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mRUser.setText(ss);
                } else {
                    if (commentTo.getAtOwner() == null) {
                        // Without an owner the header shows a blue colon followed by the comment
                        // text in grey, which spans offsets 1 to the content length plus 1.
                        ss = new SpannableString("：" + sCommentContent);
                        ss.setSpan(new ForegroundColorSpan(0xff569fea), 0, 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //设置指定位置文字的颜色
                        ss.setSpan(new ForegroundColorSpan(0xff979797), 1,
                                sCommentContent.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        String atUser = commentTo.getAtOwner().getName();
                        ss = new SpannableString(" 回复 " + atUser + "：" + sCommentContent);
                        ss.setSpan(new ForegroundColorSpan(0xff569fea), 2,
                                atUser.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mRUser.setText(ss);
                }

                holder.getmLayoutComment().addView(itemView);
            }
        } else {
            holder.getmLayoutComment().setVisibility(View.GONE);
        }

        //显示邻里圈内容
        if (!TextUtils.isEmpty(postTo.getPostContent())) {
            holder.getmPostContent().setText(postTo.getPostContent());
        } else {
            holder.getmPostContent().setText("");
        }

        // The post is stored as the view's tag and read back in onClick, so a recycled row's
        // listener acts on the post bound most recently.
        holder.getmLayoutReply().setTag(postTo);
        holder.getmLayoutReply().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iNeighborhoodTo != null) {
                    iNeighborhoodTo.replyPostItem((NeighborPostTo) v.getTag());
                }
            }
        });

        holder.getmLayoutShare().setTag(postTo);
        holder.getmLayoutShare().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iNeighborhoodTo != null) {
                    iNeighborhoodTo.sharePostItem((NeighborPostTo) v.getTag());
                }
            }
        });

        holder.getmLayoutPraise().setTag(postTo);
        holder.getmLayoutPraise().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iNeighborhoodTo != null) {
                    iNeighborhoodTo.praisePostItem((NeighborPostTo) v.getTag());
                }

            }
        });

        holder.getmPostStyle().setTag(postTo);
        return view;
    }

    /**
     * Gives the thumbnail size for multi-photo posts: three squares per row, each a third of the
     * screen width minus 88 pixels. On a 1080-pixel screen, integer division gives (1080 - 88) / 3
     * = 330.
     */
    public FlowLayout.LayoutParams getLayoutParam() {
        final int mWidth = (mScreenWidth - 88) / 3;
        return new FlowLayout.LayoutParams(mWidth, mWidth);
    }

    /**
     * The hosting screen implements these callbacks to handle row actions. The adapter passes
     * along only the tapped post, or for photos the ";"-separated image string and the tapped
     * index.
     */
    public interface INeighborhoodTo {
        void praisePostItem(NeighborPostTo neighborPostTo);

        void replyPostItem(NeighborPostTo neighborPostTo);

        void sharePostItem(NeighborPostTo neighborPostTo);

        void previewPictureItem(String postImage, int index);
    }

}
