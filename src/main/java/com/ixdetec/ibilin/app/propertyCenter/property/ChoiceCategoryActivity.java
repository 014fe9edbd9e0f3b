/*
 * Lets the user drill down through service categories, one screen per level, and then opens
 * CallPropertyActivity for the chosen leaf. Started with a positive "type", it fetches the top
 * level from HomeApi for that type and the user's sid. Started with type 0, it shows the child
 * list that the previous level saved under "ServiceTypeTo" in shared preferences. Choosing an item
 * with children saves those children to that slot and starts another instance of this activity.
 * Choosing a leaf clears the slot and opens CallPropertyActivity with the type, categorySid and
 * the chosen ServiceTypeTo.
 */
package com.ixdetec.ibilin.app.propertyCenter.property;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HomeApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.home.ServiceTypeTo;
import com.mivilia.library.utils.ConfigUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.propertyCenter.property.adapter.CategoryChildListAdapter;
import com.ixdetec.ibilin.app.propertyCenter.property.adapter.CategoryServiceTypeAdapter;
import com.ixdetec.ibilin.app.util.AndTools;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择分类
 */
public class ChoiceCategoryActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitle;
    private ListView mList;

    /**
     * Holds the kind of request from the "type" extra. The titles map 1, 2 and 3 to complaint,
     * repair and service, and 0 marks a deeper level whose list comes from preferences.
     */
    private int mType = 0;

    private CategoryServiceTypeAdapter mAdapter = null;
    /**
     * Carries the top level's type down to deeper levels through the "flag" extra, and on to
     * CallPropertyActivity as "type".
     */
    private int flag = 0;// 1：投诉2：报修3：服务
    private String mCategorySid = "";
    /**
     * Path of parent category names, each ending in "/": empty at the top level, "A/" one level
     * under A, and "A/B/" under B.
     */
    private String mCategoryDesecAll = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_choice);
        findById();
        getIntentData();
    }

    private void findById() {
        findViewById(R.id.back).setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mList = (ListView) findViewById(R.id.list);
    }

    @SuppressLint("SetTextI18n")
    private void getIntentData() {
        mCategorySid = getIntent().getStringExtra("categorySid");
        mType = getIntent().getIntExtra("type", 0);
        // Only a positive type triggers the server load. A type above 3 still loads but keeps the
        // layout's title.
        if (mType > 0) {
            switch (mType) {
                case 1:
                    mTitle.setText("选择投诉分类");
                    break;
                case 2:
                    mTitle.setText("选择报修分类");
                    break;
                case 3:
                    mTitle.setText("选择服务分类");
                    break;
                default:
                    break;
            }
            setList();
        } else {
            String mParentTypeName = getIntent().getStringExtra("parentName");
            mCategoryDesecAll = getIntent().getStringExtra("allTypeName");
            mTitle.setText("选择" + mParentTypeName + "分类");
            // The level keeps the list it was started with in its own intent, so a recreated screen
            // shows it again after a deeper level has stored its list in the same slot.
            String mStr = getIntent().hasExtra("ServiceTypeTo") ? getIntent().getStringExtra("ServiceTypeTo") : ConfigUtil.getString(sp, "ServiceTypeTo", "");
            getIntent().putExtra("ServiceTypeTo", mStr);
            List<ServiceTypeTo> dataList = JSON.parseArray(mStr, ServiceTypeTo.class);
            flag = getIntent().getIntExtra("flag", 0);
            // Appends this level's parent name. A screen opened from A with allTypeName "" shows
            // "A/" and passes that on to its own children.
            mCategoryDesecAll = mCategoryDesecAll + mParentTypeName + "/";
            setData(dataList);
        }
    }

    /**
     * Shows a stored child list. The click handler reads the same list by position, so each
     * position maps to the row shown.
     */
    private void setData(final List<ServiceTypeTo> list) {
        CategoryChildListAdapter adapter = new CategoryChildListAdapter(getThisContext());
        adapter.setList(list);
        mList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ServiceTypeTo typeTo = list.get(position);
                if (typeTo.getChildList() != null && typeTo.getChildList().size() > 0) {
                    Intent intent = new Intent(getThisContext(), ChoiceCategoryActivity.class);
                    intent.putExtra("flag", flag);
                    intent.putExtra("categorySid", mCategorySid);
                    intent.putExtra("parentName", typeTo.getTypeName());
                    intent.putExtra("allTypeName", mCategoryDesecAll);
                    // This is written before startActivity, so the child list is in place when the
                    // new instance reads the slot in getIntentData.
                    ConfigUtil.saveString(sp, "ServiceTypeTo", JSON.toJSONString(typeTo.getChildList()));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getThisContext(), CallPropertyActivity.class);
                    // The slot is emptied at a leaf, so it holds no list once a category is
                    // chosen.
                    ConfigUtil.saveString(sp, "ServiceTypeTo", "");
                    intent.putExtra("type", flag);
                    intent.putExtra("categorySid", mCategorySid);
                    intent.putExtra("serviceType", typeTo);
                    intent.putExtra("allTypeName", mCategoryDesecAll);
                    // CLEAR_TOP finishes the activities above an existing CallPropertyActivity in
                    // the task, which removes these category screens from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches the top-level types for mType and the user's sid, then binds them with
     * CategoryServiceTypeAdapter. Unlike setData's handler, this item handler passes mType as both
     * "flag" and "type" and sends no allTypeName to CallPropertyActivity.
     */
    private void setList() {
        HomeApi api = ApiClient.create(HomeApi.class);
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        String mSid = mHelper.getSid();
        api.findServiceTypeInfoByApartmentAndCategory(mType, mSid, new HttpCallback<MessageTo<List<ServiceTypeTo>>>(getThisContext()) {
            @Override
            public void success(final MessageTo<List<ServiceTypeTo>> msg, Response response) {
                dialogFragment.dismissAllowingStateLoss();
                if (msg.getSuccess() == 0) {
                    mAdapter = new CategoryServiceTypeAdapter(getThisContext());
                    mAdapter.setList(msg.getData());
                    mList.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Reads the item from the response captured by this callback, which is
                            // the same list the adapter shows.
                            final ServiceTypeTo typeTo = msg.getData().get(position);
                            if (typeTo.getChildList() != null && typeTo.getChildList().size() > 0) {
                                Intent intent = new Intent(getThisContext(), ChoiceCategoryActivity.class);
                                intent.putExtra("flag", mType);
                                intent.putExtra("categorySid", mCategorySid);
                                intent.putExtra("parentName", typeTo.getTypeName());
                                intent.putExtra("allTypeName", mCategoryDesecAll);
                                ConfigUtil.saveString(sp, "ServiceTypeTo", JSON.toJSONString(typeTo.getChildList()));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getThisContext(), CallPropertyActivity.class);
                                ConfigUtil.saveString(sp, "ServiceTypeTo", "");
                                intent.putExtra("type", mType);
                                intent.putExtra("categorySid", mCategorySid);
                                intent.putExtra("serviceType", typeTo);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    // A non-zero code only shows the server's message, and the list stays without
                    // items.
                    AndTools.showToast(getThisContext(), msg.getMessage());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // The dialog is dismissed on failure as well; the rest of the error handling is
                // left to HttpCallback.
                dialogFragment.dismissAllowingStateLoss();
                super.failure(error);
            }
        });


    }

    @Override
    protected Context getThisContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            default:
                break;
        }
    }


}
