/*
 * Shows one shop item, looked up by the "itemSid" extra and the apartment sid from mHelper, and
 * lets a logged-in user add it to the cart or buy it at once. onCreate wires the views, reads the
 * extras, shows the cart count, starts the item request and sets up the scroll and order-page
 * behaviour. The reply stores the item in itemTo, and setData fills in the name, prices, stock,
 * image pager, one comment and the HTML description. Cart actions and the badge go through the
 * updateStoreCartData instance. Purchase buttons send a logged-out user to login with request code
 * 201, after which the badge is refreshed.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.StoreCartTo;
import com.mivilia.ihome.module.shop.StoreItemCommentTo;
import com.mivilia.ihome.module.shop.StoreItemParam;
import com.mivilia.ihome.module.shop.StoreItemTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.common.PictureShowActivity;
import com.ixdetec.ibilin.app.common.adapter.ImagePagerAdapter;
import com.ixdetec.ibilin.app.login.LoginUserActivity;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AiKiaGoodsDetailsActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{

    private ScrollView mScrollView;
    private TextView mTotalPicture;
    private TextView mViewMore;
    private TextView mPictureNo;
    private RelativeLayout mLayoutDetail;
    private ImageView mImageViewAnim;

    private ViewPager mViewPager;
    private TextView mCommentUser;
    private TextView mGoodsComment;

    private TextView mGoodsQty;
    private TextView mGoodsName;
    private TextView mGoodsPrice;
    private TextView mGoodsRemain;
    private WebView mWebView;
    private TextView mMarketPrice;
    private RelativeLayout mImageDetail;

    private String itemSid = "";
    /**
     * Stays null until a success reply with data arrives; both purchase buttons check it before
     * use.
     */
    private StoreItemTo itemTo = null;
    /**
     * Any non-empty value makes initData open the order list on top of this page at once.
     */
    private String tag = "";

    /**
     * setData fills this array. Add-to-cart reads key 0, which holds the first image path, and
     * SparseArray.get returns null for it if the item has no images.
     */
    private SparseArray<String> sparseArray = new SparseArray<>();//保存图片地址，用于加入购物车动画

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);

        findById();
        getIntentData();
        // The badge needs no network data, so it is filled before the item request.
        getGoodsQty();
        getItemStoreData();
        initData();

    }

    private void findById(){
        findViewById(R.id.back).setOnClickListener(this);
        mGoodsName = (TextView)findViewById(R.id.goods_name);
        mGoodsPrice = (TextView)findViewById(R.id.total_price);
        mGoodsRemain = (TextView)findViewById(R.id.goods_remain);
        findViewById(R.id.add_trolley).setOnClickListener(this);
        findViewById(R.id.buy_now).setOnClickListener(this);
        mWebView = (WebView)findViewById(R.id.webView);
        mMarketPrice = (TextView)findViewById(R.id.market_price);
        // setFlags replaces the paint flags, so anti-aliasing has to be set again along with the
        // strike-through.
        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        findViewById(R.id.trolley).setOnClickListener(this);
        mLayoutDetail = (RelativeLayout)findViewById(R.id.layout_detail);
        mLayoutDetail.setOnClickListener(this);
        mImageDetail = (RelativeLayout)findViewById(R.id.image_detail);
        mScrollView = (ScrollView)findViewById(R.id.scrollView);
        mViewMore = (TextView)findViewById(R.id.view_more);
        mViewMore.setOnClickListener(this);
        mTotalPicture = (TextView)findViewById(R.id.total_pic);
        mPictureNo = (TextView)findViewById(R.id.pic_no);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        mCommentUser = (TextView)findViewById(R.id.comment_user);
        mGoodsComment = (TextView)findViewById(R.id.goods_comment);
        mGoodsQty = (TextView)findViewById(R.id.number);
        // Hidden until getGoodsQty finds a positive count for a logged-in user.
        mGoodsQty.setVisibility(View.GONE);
        mImageViewAnim = (ImageView)findViewById(R.id.image_anim);
    }

    private void getIntentData(){
        itemSid = getIntent().getStringExtra("itemSid");
        tag = getIntent().getStringExtra("tag");
    }

    /**
     * Reads the item count from the cart store and shows it only when it is above 0; for a
     * logged-out user the badge is left as it was.
     */
    private void getGoodsQty(){
        if(mUserHelper.isLogin()){
            int StoreQty = updateStoreCartData.getInstance(getApplication()).getQty();
            if(StoreQty > 0){
                mGoodsQty.setVisibility(View.VISIBLE);
                mGoodsQty.setText(String.valueOf(StoreQty));
            } else {
                mGoodsQty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for the item. A success code of 0 keeps the data, code 1 shows a fixed notice and
     * closes the page, and any other code shows the server's message. A null reply does nothing,
     * and a failure only dismisses the dialog before the base callback runs.
     */
    private void getItemStoreData(){
        ShopApi shopApi = ApiClient.create(ShopApi.class);
        StoreItemParam param = new StoreItemParam();
        param.setApartmentSid(mHelper.getSid());
        param.setItemSid(itemSid);
        final CustomDialogFragment fragment = new CustomDialogFragment();
        fragment.show(getSupportFragmentManager(), "");
        shopApi.findByItem(param, new HttpCallback<MessageTo<StoreItemTo>>(getThisContext()) {
            @Override
            public void success(MessageTo<StoreItemTo> storeItemToMessageTo, Response response) {
                fragment.dismissAllowingStateLoss();
                if(storeItemToMessageTo != null){
                    //商品不存在 或 其他异常
                    if(storeItemToMessageTo.getSuccess()== 0){
                        itemTo = storeItemToMessageTo.getData();
                        // A success response with no data leaves itemTo null; add-to-cart and
                        // buy-now then do nothing.
                        if(itemTo != null){
                            setData();
                        }
                    }  else if(storeItemToMessageTo.getSuccess()== 1) {
                        Toast.makeText(getThisContext(), "此商品数据异常，请联系物业", Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        Toast.makeText(getThisContext(), storeItemToMessageTo.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                fragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });
    }

    /**
     * Requires itemTo to be non-null. Values are shown as returned: for example, price 12.5 and
     * price2 15 with unit "kg" give "￥12.5" and "市场均价￥15/kg".
     */
    private void setData(){
        mGoodsName.setText(itemTo.getName());
        mGoodsPrice.setText("￥" + itemTo.getPrice());
        mMarketPrice.setText("市场均价￥" + itemTo.getPrice2() + "/" + itemTo.getUnit());
        mGoodsRemain.setText("剩余" + String.valueOf(itemTo.getItemQty())+"份");

        if(!TextUtils.isEmpty(itemTo.getImages())){
            // Image paths are joined by ";". Java's split drops trailing empty parts, so
            // "a.jpg;b.jpg;" gives 2 pages and the counter reads "1" over "/2".
            String [] mPath = itemTo.getImages().split(";");
            mTotalPicture.setText("/" + mPath.length);
            mPictureNo.setText("1");
            List<ImageView> list = new ArrayList<>();

            for (int i=0; i<mPath.length;i++){
                ImageView image = new ImageView(getThisContext());
                image.setLayoutParams(getLayoutParams());
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                displayImage(image, mPath[i]);
                image.setTag(R.id.tag_first,i);//用于放大显示
                image.setTag(R.id.tag_second,itemTo.getImages());
                list.add(image);
                sparseArray.put(i,mPath[0]);
                // Each page carries its own index and the full path string, so a tap opens the
                // viewer at the picture that was tapped.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getThisContext(), PictureShowActivity.class);
                        intent.putExtra("index", (int) v.getTag(R.id.tag_first));
                        intent.putExtra("path",(String)v.getTag(R.id.tag_second));
                        startActivity(intent);
                    }
                });
            }
            ImagePagerAdapter mAdapter = new ImagePagerAdapter(list);
            mViewPager.setLayoutParams(getLayoutParams());//设置高度
            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(0);
            // A limit equal to the page count keeps every page alive, so all images stay loaded
            // while the user swipes.
            mViewPager.setOffscreenPageLimit(list.size());
        }

        // Without a comment the "view more" link is hidden, so from this page the review list
        // opens only when a comment exists.
        StoreItemCommentTo itemCommentTo = itemTo.getComment();
        if(itemCommentTo != null){
            if(itemCommentTo.getUser() != null)
                mCommentUser.setText(itemCommentTo.getUser().getName());
            mGoodsComment.setText(itemCommentTo.getContent());
        } else {
            mCommentUser.setText("暂无评论");
            mViewMore.setVisibility(View.GONE);
        }

        // %% becomes a literal % after formatting. The style caps images at the WebView's width,
        // so wide pictures in the description shrink to fit.
        String html = String.format("<html><head><style>img{max-width:100%%;height:auto !important;width:auto !important;};</style></head><body style='margin:0; padding:0;'>%s</body></html>",itemTo.getContent());
        mWebView.loadDataWithBaseURL("",html, "text/html", "UTF-8",  "");
    }

    private void initData(){
        // When a drag reaches the bottom of the content (scrollY plus view height at least the
        // child's measured height), the compact detail bar is swapped for the image detail, the
        // same switch as tapping layout_detail. For example, with a height of 1000 and a child of
        // 2400, the switch happens once scrollY reaches 1400.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int count = 0;
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        int scrollY = view.getScrollY();//滑动距离
                        int height = view.getHeight();
                        int scrollViewMeasuredHeight = mScrollView.getChildAt(0).getMeasuredHeight();
                        if(scrollY+height >= scrollViewMeasuredHeight){
                            if(++count > 0){
                                mLayoutDetail.setVisibility(View.GONE);
                                mImageDetail.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
                // Returning false lets the ScrollView still handle the touch and scroll.
                return false;
            }
        });


        // A non-empty tag from the intent sends the user straight on to the order list.
        if (!TextUtils.isEmpty(tag)){
            Intent intent = new Intent(getThisContext(), MyOrderActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        Log.d("***刷新数据***", "重新获取购物车数据");
        // Refreshes the badge each time the page comes back to the front, for example after
        // returning from the cart screen.
        getGoodsQty();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.back:
                if(mUserHelper.isLogin()){
                    // For logged-in users, updateStoreCart is called on the cart store before
                    // leaving.
                    updateStoreCartData.getInstance(getApplication()).updateStoreCart();
                }
                onBackPressed();
                break;
            case R.id.trolley:
                if(mUserHelper.isLogin()){
                    intent = new Intent(getThisContext(), ShoppingCartActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除栈中位于其上的Activity
                    startActivity(intent);
                } else {
                    // onActivityResult matches request code 201 to refresh the badge after login.
                    startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
                }
                break;
            case R.id.view_more:
                intent = new Intent(getThisContext(),AiKiaGoodsCommentListActivity.class);
                intent.putExtra("itemSid", itemSid);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
            case R.id.layout_detail:
                mLayoutDetail.setVisibility(View.GONE);
                mImageDetail.setVisibility(View.VISIBLE);
                break;
            case R.id.add_trolley:
                if(mUserHelper.isLogin()){
                        // Does nothing until the item reply has arrived.
                        if(itemTo == null) break;
                        // Status 1 shows the unavailable notice, status 0 adds one unit, and any
                        // other value does nothing.
                        if(itemTo.getStatus() == 1){
                            Toast.makeText(getThisContext(), "商品无法下单，可能已下架或过期，请选购其他商品: )", Toast.LENGTH_LONG).show();
                        } else if(itemTo.getStatus() == 0){
                            mImageViewAnim.setVisibility(View.VISIBLE);
                            displayImage(mImageViewAnim, sparseArray.get(0));
                            Animation anim = AnimationUtils.loadAnimation(getThisContext(),R.anim.zoom_small);
                            mImageViewAnim.startAnimation(anim);
                            StoreCartTo CartTo = getStoreCart();
                            updateStoreCartData.getInstance(getThisContext()).add(CartTo);
                            mGoodsQty.setVisibility(View.VISIBLE);
                            // The badge is read again from the cart store after the add.
                            int mStoreQty = updateStoreCartData.getInstance(getApplication()).getQty();
                            mGoodsQty.setText(""+mStoreQty);
                            mImageViewAnim.setVisibility(View.GONE);
                        }

                } else {
                    startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
                }
                break;

            case R.id.buy_now:
                //立即购买
                if(mUserHelper.isLogin()){
                    if(itemTo == null) break;
                    if(itemTo.getStatus() == 1){
                        Toast.makeText(getThisContext(), "商品无法下单，可能已下架或过期，请选购其他商品: )", Toast.LENGTH_LONG).show();
                        break;
                    }
                    if(itemTo.getStatus() == 0){
                        // Buying now sends a one-item list with quantity 1 as JSON in "list", the
                        // whole cart in "cartList" and "detail" as the type, without adding the
                        // item to the cart.
                        List<StoreCartTo> list = new ArrayList<>();
                        StoreCartTo CartTo = getStoreCart();
                        list.add(CartTo);
                        Intent bIntent = new Intent(getThisContext(), SubmitOrderActivity.class);
                        bIntent.putExtra("list", JSON.toJSONString(list));
                        bIntent.putExtra("cartList",JSON.toJSONString(updateStoreCartData.getInstance(getApplication()).getList()));//传进去的cartList的所有数据
                        bIntent.putExtra("type", "detail");
                        startActivity(bIntent);

                    }
                } else {
                    startActivityForResult(new Intent(getThisContext(), LoginUserActivity.class), 201);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the login screen started with code 201 refreshes the badge.
        if (requestCode == 201) {
            switch (resultCode) {
                case RESULT_OK:
                    getGoodsQty();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    protected String toPageName() {
        return "商品详情";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Pages are 0-based and the counter is 1-based, so page 2 shows "3".
        mPictureNo.setText(String.valueOf(position + 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        // Removes this activity as a page listener before teardown.
        mViewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }

    /**
     * Builds a cart entry for one unit of itemTo, copying its name, id, prices and images; itemTo
     * must be non-null.
     */
    public StoreCartTo getStoreCart(){
        StoreCartTo CartTo = new StoreCartTo();
        CartTo.setBuyQty(1);
        CartTo.setName(itemTo.getName());
        CartTo.setItemSid(itemTo.getItemSid());
        CartTo.setPrice(itemTo.getPrice());
        CartTo.setImages(itemTo.getImages());
        CartTo.setPrice2(itemTo.getPrice2());

        return CartTo;
    }

    /**
     * Width fills the parent, and the height is 80% of the screen width, truncated: a 1080 px wide
     * screen gives 864, and 720 gives 576.
     */
    public RelativeLayout.LayoutParams getLayoutParams(){
        int mWidthScreen = getScreenWidthPixels(getThisContext());
        //获取控件的高度
        int mHeight = (int) ((mWidthScreen) * 0.8);
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
    }
}
