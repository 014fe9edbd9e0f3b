/*
 * Entry screen for the convenience features, where four tiles open AiKiaGoodsTableActivity,
 * BulkActivity, NeighborhoodShopsActivity and MyRoomProductionActivity. The banner and tile sizes
 * are computed once from the screen width when the view is set up. Tapped tiles shrink while
 * pressed through onTouch and return to normal size on release or cancel, while onClick starts the
 * matching screen. The back button leaves through onBackPressed.
 */
package com.ixdetec.ibilin.app.enjoyConvenience;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.AiKiaGoodsTableActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.bulk.BulkActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.MyRoomProductionActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.shops.NeighborhoodShopsActivity;
import com.ixdetec.ibilin.app.util.LayoutParamsUtil;

public class EnjoyConvenienceActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enjoy_convenience);
        initView();
    }

    /**
     * Wires the back button and four tappable tiles, then sizes the banner and all six tile
     * layouts from the screen width; layout_item01 and layout_item02 are sized but get no click or
     * touch listener.
     */
    protected void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        ImageView imageBanner = (ImageView) findViewById(R.id.image);
        RelativeLayout mLayoutCabin = (RelativeLayout) findViewById(R.id.layout_cabin);
        mLayoutCabin.setOnClickListener(this);
        // Each tappable tile gets both listeners: onTouch plays the press animation and onClick
        // opens its screen.
        mLayoutCabin.setOnTouchListener(this);
        RelativeLayout mLayoutBulk = (RelativeLayout) findViewById(R.id.layout_bulk);
        mLayoutBulk.setOnClickListener(this);
        mLayoutBulk.setOnTouchListener(this);
        RelativeLayout mLayoutShop = (RelativeLayout) findViewById(R.id.layout_around_shop);
        mLayoutShop.setOnClickListener(this);
        mLayoutShop.setOnTouchListener(this);
        RelativeLayout mLayoutHouse = (RelativeLayout) findViewById(R.id.layout_house);
        mLayoutHouse.setOnClickListener(this);
        mLayoutHouse.setOnTouchListener(this);
        RelativeLayout mLayoutItem01 = (RelativeLayout) findViewById(R.id.layout_item01);
        RelativeLayout mLayoutItem02 = (RelativeLayout) findViewById(R.id.layout_item02);
        //动态设置布局高度
        int mScreenWidth = getScreenWidthPixels(getThisContext());
        // Each tile takes a third of the width left after subtracting 9 pixels, and its height is
        // 1.1 times that width, truncated: on a 1080-pixel screen, (1080 - 9) / 3 = 357 wide and
        // (int)(357 * 1.1) = 392 high.
        int mWidth = (mScreenWidth - 9) / 3;
        int mHeight = (int) (mWidth * 1.1f);
        // The banner spans the full width and is 43% of it high, truncated: 1080 gives 464.
        int mHeight01 = (int)(mScreenWidth*0.43f);
        // Each view gets its computed width and height through LayoutParamsUtil, and all six tiles
        // receive the same size.
        imageBanner.setLayoutParams(LayoutParamsUtil.getLayoutParams(imageBanner,mScreenWidth,mHeight01));
        mLayoutCabin.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutCabin, mWidth, mHeight));
        mLayoutBulk.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutBulk, mWidth, mHeight));
        mLayoutShop.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutShop, mWidth, mHeight));
        mLayoutHouse.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutHouse, mWidth, mHeight));
        mLayoutItem01.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutItem01, mWidth, mHeight));
        mLayoutItem02.setLayoutParams(LayoutParamsUtil.getLayoutParams(mLayoutItem02, mWidth, mHeight));

    }

    @Override
    public void onClick(View v) {
        // Each tile id starts its own screen on top of this one; ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.layout_cabin:
                startActivity(new Intent(getThisContext(), AiKiaGoodsTableActivity.class));
                break;
            case R.id.layout_bulk:
                startActivity(new Intent(getThisContext(), BulkActivity.class));
                break;
            case R.id.layout_around_shop:
                startActivity(new Intent(getThisContext(), NeighborhoodShopsActivity.class));
                break;
            case R.id.layout_house:
                startActivity(new Intent(getThisContext(), MyRoomProductionActivity.class));
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_DOWN shrinks the tile, and ACTION_UP and ACTION_CANCEL both restore it; moves and
        // other actions leave the current animation alone.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.scale_to_small_9));
                break;
            case MotionEvent.ACTION_CANCEL:
                v.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.scale_to_normal));
                break;
            case MotionEvent.ACTION_UP:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_normal));
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener on the same tile
        // still runs and opens its screen.
        return false;
    }


}
