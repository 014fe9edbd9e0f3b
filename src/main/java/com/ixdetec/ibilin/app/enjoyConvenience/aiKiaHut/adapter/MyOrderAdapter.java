/*
 * Renders the user's store orders. Each row shows the creation date and time, a status label,
 * action buttons chosen by status, one nested view per ordered item and an optional remark. Button
 * clicks go to a host through the IStoreOrderMain callback set with setiStoreOrderMain. A tap on
 * an item view instead opens the goods details screen directly. The order is stored in each
 * button's tag on every bind, so listeners act on the order the row shows now. Rows are recycled
 * through a MyOrderCache kept in the row tag.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilia.ihome.module.shop.StoreItemCommentTo;
import com.mivilia.ihome.module.shop.StoreOrderDetailTo;
import com.mivilia.ihome.module.shop.StoreOrderMainTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.MainApp;
import com.ixdetec.ibilin.app.common.adapter.ModeListAdapter;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsDetailsActivity;

import java.util.List;

public class MyOrderAdapter extends ModeListAdapter<StoreOrderMainTo> {

    private Context mContext;
    /**
     * The host callback stays null until setiStoreOrderMain is called; until then, cancel, pay,
     * comment and preview taps do nothing.
     */
    private IStoreOrderMain iStoreOrderMain;

    public MyOrderAdapter(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Actions the host implements: viewing an existing item comment, writing one for an order
     * item, and cancelling, paying for or confirming receipt of an order.
     */
    public interface IStoreOrderMain {
        void previewComment(StoreItemCommentTo comment);
        void postOrderItemComment(StoreOrderMainTo mainTo, StoreOrderDetailTo detailTo);
        void cancelOrder(StoreOrderMainTo mainTo);
        void payOrder(StoreOrderMainTo mainTo);
        void confirmReceived(StoreOrderMainTo mainTo);
    }

    public IStoreOrderMain getiStoreOrderMain() {
        return iStoreOrderMain;
    }

    public void setiStoreOrderMain(IStoreOrderMain iStoreOrderMain) {
        this.iStoreOrderMain = iStoreOrderMain;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View row = convertView;
        MyOrderCache holder;

        if (row == null){
            row = inflater.inflate(R.layout.list_item_my_order, null);
            holder = new MyOrderCache(row);
            row.setTag(holder);
        }else {
            holder = (MyOrderCache) row.getTag();
        }

        final StoreOrderMainTo mainTo = mList.get(position);

        // The same createdOn value is formatted twice, once as the date part and once as the time
        // part, into separate views.
        holder.getmOrderDate().setText(DateUtil.getDateTimeFormat("yyyy-MM-dd",mainTo.getCreatedOn()));
        holder.getmOrderTime().setText(DateUtil.getDateTimeFormat("HH:mm:ss",mainTo.getCreatedOn()));
        
        // Status codes 0 to 5 set the label and button visibility; any other code leaves the
        // recycled row's previous state.
        switch (mainTo.getOrderStatus()) {
            // Status 1, awaiting payment, is the only state that shows both cancel and pay. Status
            // 2 shows only the confirm-receipt button, and both of these keep the comment area
            // visible. Statuses 0, 3, 4 and 5 hide every action and the comment area.
            case 1:
                holder.getmOrderStatus().setText("待支付");
                holder.getmRelativeLayoutComment().setVisibility(View.VISIBLE);
                holder.getmCancelOrder().setVisibility(View.VISIBLE);
                holder.getmPayOrder().setVisibility(View.VISIBLE);
                holder.getmBtnConfirm().setVisibility(View.GONE);
                break;
            case 2:
                holder.getmOrderStatus().setText("待收货");
                holder.getmCancelOrder().setVisibility(View.GONE);
                holder.getmPayOrder().setVisibility(View.GONE);
                holder.getmBtnConfirm().setVisibility(View.VISIBLE);
                holder.getmRelativeLayoutComment().setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.getmOrderStatus().setText("待评价");
                holder.getmCancelOrder().setVisibility(View.GONE);
                holder.getmRelativeLayoutComment().setVisibility(View.GONE);

                holder.getmPayOrder().setVisibility(View.GONE);
                holder.getmBtnConfirm().setVisibility(View.GONE);
                break;
            case 4:
                holder.getmOrderStatus().setText("已完成");
                holder.getmRelativeLayoutComment().setVisibility(View.GONE);

                holder.getmCancelOrder().setVisibility(View.GONE);
                holder.getmPayOrder().setVisibility(View.GONE);
                holder.getmBtnConfirm().setVisibility(View.GONE);
                break;
            case 5:
                holder.getmOrderStatus().setText("交易退款");
                holder.getmCancelOrder().setVisibility(View.GONE);
                holder.getmPayOrder().setVisibility(View.GONE);
                holder.getmBtnConfirm().setVisibility(View.GONE);
                holder.getmRelativeLayoutComment().setVisibility(View.GONE);
                break;
            case 0:
                holder.getmOrderStatus().setText("已取消");
                holder.getmPayOrder().setVisibility(View.GONE);
                holder.getmCancelOrder().setVisibility(View.GONE);
                holder.getmBtnConfirm().setVisibility(View.GONE);
                holder.getmRelativeLayoutComment().setVisibility(View.GONE);
                break;
        }

        // The tags are reset on every bind because the listeners below read the order back from
        // v.getTag().
        holder.getmCancelOrder().setTag(mainTo);
        holder.getmPayOrder().setTag(mainTo);

        // Each bind installs a fresh listener, and it replaces the earlier one because a view
        // keeps only one click listener.
        holder.getmCancelOrder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (iStoreOrderMain != null)
                    iStoreOrderMain.cancelOrder((StoreOrderMainTo) v.getTag());
            }
        });

        holder.getmPayOrder().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iStoreOrderMain != null)
                    iStoreOrderMain.payOrder((StoreOrderMainTo) v.getTag());
            }
        });

        holder.getmBtnConfirm().setTag(mainTo);
        holder.getmBtnConfirm().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iStoreOrderMain.confirmReceived((StoreOrderMainTo) v.getTag());
            }
        });

        final List<StoreOrderDetailTo> detailToList = mainTo.getDetails();

        if (detailToList != null && detailToList.size() > 0){

            // Item views are rebuilt on every bind, so the children left from the row's previous
            // order are removed first.
            if (holder.getmViewGroup().getChildCount() > 0)
                holder.getmViewGroup().removeAllViews();

            //获取手机的像素密度，计算高度
            DisplayMetrics metric = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metric);
            float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
            Log.d("****手机密度*****",density + "");

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getmViewGroup().getLayoutParams();
            // The container height is fixed at 100 dp per item, converted to pixels with the
            // density. For example, density 2.0 and 3 items give 100 * 2.0 * 3 = 600 px. The cast
            // requires the container's parent to be a LinearLayout.
            params.height = (int) (100 * density * detailToList.size());
            holder.getmViewGroup().setLayoutParams(params);

            for (final StoreOrderDetailTo detailTo : detailToList) {

                View mView = inflater.inflate(R.layout.list_item_goods, null);
                ImageView mGoodsIcon = (ImageView) mView.findViewById(R.id.goods_icon);
                TextView mGoodsName = (TextView) mView.findViewById(R.id.goods_name);
                TextView mUnitPrice = (TextView) mView.findViewById(R.id.unit_price);
                TextView mBuyQty = (TextView) mView.findViewById(R.id.number);
                Button mItemComment = (Button) mView.findViewById(R.id.goods_comment);
                final Button mPreviewComment = (Button) mView.findViewById(R.id.preview_comment);

                // Status 3 shows the comment button. For status 4, an item that already has a
                // comment shows the preview button; otherwise it shows the comment button. Every
                // status other than 4 hides the preview button.
                if (mainTo.getOrderStatus() == 3){
                    mItemComment.setVisibility(View.VISIBLE);
                }else {
                    mItemComment.setVisibility(View.GONE);
                }

                if (mainTo.getOrderStatus() == 4){
                    if (detailTo.getCommentTo() != null){
                        mPreviewComment.setVisibility(View.VISIBLE);
                        mItemComment.setVisibility(View.GONE);
                    }else {
                        mItemComment.setVisibility(View.VISIBLE);
                        mPreviewComment.setVisibility(View.GONE);
                    }
                }else {
                    mPreviewComment.setVisibility(View.GONE);
                }

                // Only the first semicolon-separated image path is loaded, and it is stretched
                // with FIT_XY.
                if (!TextUtils.isEmpty(detailTo.getImages())){

                    String[] mPath = detailTo.getImages().split(";");
                    if (mPath.length > 0){
                        mGoodsIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                        mImageLoader.displayImage(MainApp.getImagePath(mPath[0]),mGoodsIcon);
                    }
                }

                // Two keyed tags carry both the order and the item to the comment listener, since
                // the plain view tag holds only one object.
                mItemComment.setTag(R.id.tag_first,mainTo);
                mItemComment.setTag(R.id.tag_second,detailTo);
                // The item sid is read back with a String cast on tap, so getItemSid must yield a
                // String.
                mView.setTag(detailTo.getItemSid());

                mGoodsName.setText(detailTo.getName());
                mBuyQty.setText(String.valueOf(detailTo.getItemQty()) + "份");
                // Shows the line total rather than the unit price: the price as a float times the
                // quantity, so 2.5 and 3 give "￥7.5".
                mUnitPrice.setText("￥" + detailTo.getItemPrice().floatValue() * detailTo.getItemQty());

                holder.getmViewGroup().addView(mView);

                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, AiKiaGoodsDetailsActivity.class);
                        intent.putExtra("itemSid",(String)v.getTag());
                        // With FLAG_ACTIVITY_CLEAR_TOP, a details activity already in the task is
                        // brought forward and the activities above it are finished, instead of a
                        // new one being stacked.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    }
                });

                mItemComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order and the item come back from the keyed tags set above, not from
                        // the loop variables.
                        if (iStoreOrderMain != null)
                            iStoreOrderMain.postOrderItemComment((StoreOrderMainTo) v.getTag(R.id.tag_first),(StoreOrderDetailTo) v.getTag(R.id.tag_second));
                    }
                });

                mPreviewComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item's comment is put into the button's tag at click time and read
                        // straight back, so the host receives this item's comment.
                        mPreviewComment.setTag(detailTo.getCommentTo());
                        if (iStoreOrderMain != null)
                        	iStoreOrderMain.previewComment((StoreItemCommentTo) v.getTag());
                    }
                });
            }
        }

        // When present, the remark is shown with a prefix; otherwise it is hidden, so a recycled
        // row does not keep a previous order's remark.
        if (!TextUtils.isEmpty(mainTo.getOrderRemark())){
            holder.getmRemarkContent().setVisibility(View.VISIBLE);
            holder.getmRemarkContent().setText("备注：" + mainTo.getOrderRemark());
        }else {
            holder.getmRemarkContent().setVisibility(View.GONE);
        }
        
        return row;
    }


}
