/*
 * Fetches the list of query entries from the server and shows each as a square tile in a flow
 * layout; tapping a tile opens CheckedShowActivity with that entry. A loading dialog covers the
 * request and is dismissed in both the success and failure callbacks. Tiles share this activity's
 * onTouch for a press animation that shrinks them while held and restores them on release or
 * cancel. The back button leaves with a fade transition.
 */
package com.ixdetec.ibilin.app.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.QueryApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.query.HomeQueryTo;
import com.wefika.flowlayout.FlowLayout;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CheckedActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private FlowLayout flowLayout;
    /**
     * Holds the entries of the latest successful response; cleared and refilled before the tiles
     * are built.
     */
    private List<HomeQueryTo> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_check);
        findById();
        initDatas();
    }

    private void findById() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
    }

    /**
     * Shows the dialog before the request so it covers the whole call, then closes it in whichever
     * callback runs.
     */
    private void initDatas() {

        QueryApi api = ApiClient.create(QueryApi.class);

        final CustomDialogFragment customDialog = new CustomDialogFragment();
        customDialog.show
                (getSupportFragmentManager(), "");
        api.getHomeQueryInfo(new HttpCallback<MessageTo<List<HomeQueryTo>>>(this) {
            @Override
            public void success(MessageTo<List<HomeQueryTo>> msg, Response response) {
                // dismissAllowingStateLoss avoids an exception if the activity state was already
                // saved when the response arrives.
                customDialog.dismissAllowingStateLoss();
                // Only a success code of 0 builds tiles; any other value shows the returned
                // message as a toast instead.
                if (msg.getSuccess() == 0) {
                    mList.clear();
                    mList.addAll(msg.getData());

                    //设置查一查
                    int screenWidth = getScreenWidthPixels(getThisContext()) - 78;
                    // Tiles are square, a third of the width left after subtracting 78 pixels: on
                    // a 1080-pixel screen, (1080 - 78) / 3 = 334, so each tile is 334 by 334.
                    int width = screenWidth / 3;
                    // One LayoutParams instance with 7-pixel left and top margins is shared by
                    // every tile added in the loop.
                    FlowLayout.LayoutParams param = new FlowLayout.LayoutParams(width, width);
                    param.leftMargin = 7;
                    param.topMargin = 7;
                    for (int i = 0; i < mList.size(); i++) {
                        HomeQueryTo homeQueryTo = mList.get(i);

                        View view = getLayoutInflater().inflate(R.layout.gridview_item_check, null);
                        final ImageView queryImage = (ImageView) view.findViewById(R.id.queryImage);
                        final TextView queryName = (TextView) view.findViewById(R.id.queryName);
                        // The entry is stored as the view's tag so the click handler reads it from
                        // the clicked view rather than from a loop variable.
                        view.setTag(homeQueryTo);
                        // The entry's image name gets a .png suffix before loading.
                        displayImage(queryImage, homeQueryTo.getQueryImage() + ".png");
                        queryName.setText(homeQueryTo.getQueryName());
                        flowLayout.addView(view, param);

                        // Each tile uses this activity's onTouch for its press animation.
                        view.setOnTouchListener(CheckedActivity.this);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HomeQueryTo queryTo = (HomeQueryTo) v.getTag();
                                Intent intent = new Intent(getThisContext(), CheckedShowActivity.class);
                                // The entry is passed under the key "mode", so HomeQueryTo must be
                                // Serializable or Parcelable for this putExtra to compile.
                                intent.putExtra("mode", queryTo);
                                startActivity(intent);
                            }
                        });
                    }
                } else {
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                customDialog.dismissAllowingStateLoss();
                // Passes the error on to HttpCallback's own failure handling after the dialog is
                // closed.
                super.failure(error);
            }
        });
    }

    @Override
    protected String toPageName() {
        return "查一查页";
    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                // Replaces the default exit animation with a fade; it has to follow onBackPressed
                // to apply to this exit.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // ACTION_DOWN shrinks the tile, and both ACTION_UP and ACTION_CANCEL restore it, so a
        // press returns to normal size however it ends; moves and other actions are ignored.
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                view.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.scale_to_small_9));
                break;
            case MotionEvent.ACTION_CANCEL:
                view.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.scale_to_normal));
                break;
            case MotionEvent.ACTION_UP:
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_to_normal));
                break;
        }
        // Returning false leaves the event unconsumed, so the tile's click listener still runs and
        // opens the detail screen.
        return false;
    }
}
