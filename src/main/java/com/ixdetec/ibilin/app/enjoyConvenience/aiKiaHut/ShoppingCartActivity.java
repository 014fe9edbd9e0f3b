/*
 * Shows the user's shopping cart in a pull-to-refresh list, keeps a running total and item count
 * for the items the user ticks, and offers an edit mode for deleting items as well as a way to
 * send the selection to checkout. setList fetches the cart from ShopApi and copies the reply into
 * two places: cartToList, which backs the adapter, and the updateStoreCartData singleton. It then
 * rebuilds selectedList. The adapter reports ticks, unticks and quantity changes through the
 * IStoreCart callbacks. These update selectedList and the shared copy, then recompute the total as
 * the sum of quantity times price. Edit mode works on the tag and valid fields of the same
 * StoreCartTo objects. updateStoreCart is called on the singleton before leaving or opening
 * checkout, and the singleton's onDataChange callback triggers a full reload.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.common.api.ShopApi;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.shop.StoreCartParam;
import com.mivilia.ihome.module.shop.StoreCartTo;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.aiKiaHut.adapter.ShoppingCartAdapter;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Outside code reaches this activity through the three interfaces: button clicks, per-item
 * callbacks from ShoppingCartAdapter, and onDataChange from the shared cart copy.
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener,ShoppingCartAdapter.IStoreCart,
        updateStoreCartData.CartDataChange {
    private ShoppingCartAdapter mAdapter = null;
    /**
     * Backs the adapter. It is only cleared and refilled in place, never reassigned, so the
     * reference handed to the adapter in onCreate stays the one being updated.
     */
    private List<StoreCartTo> cartToList = new ArrayList<>();
    /**
     * Items that count toward the total and the settlement number, and that are sent to
     * SubmitOrderActivity. selectorItem appends to it without checking for duplicates.
     */
    private List<StoreCartTo> selectedList = new ArrayList<>();
    /**
     * Items whose valid was 0 when edit mode began. Finish and cancel use it to set valid back to
     * 0 by matching itemSid.
     */
    private List<StoreCartTo> invalidList = new ArrayList<>();
    private Button mBtnCombine;
    private Button mBtnSettlement;
    private LinearLayout mLayoutSettlement;
    private Button mBtnEdit;
    private ImageView mImageViewTip;
    /**
     * True until the first pull. In setList it decides whether a reload comes back all selected or
     * all unselected; onDataChange does not reset it.
     */
    private boolean isFirstLoad = true;
    private PullToRefreshListView mPullToRefreshListView;
    private Button mBtnFinish;
    private Button mBtnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);


        // Views must be looked up first, because every line below uses mPullToRefreshListView and
        // setList writes to the buttons.
        findById();

        ListView mList = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

        mList.setItemsCanFocus(true);
        registerForContextMenu(mList);
        mAdapter = new ShoppingCartAdapter(getThisContext());
        // The adapter calls back into this activity through this link on every tick and quantity
        // change.
        mAdapter.setiStoreCart(this);
        mAdapter.setList(cartToList);
        mList.setAdapter(mAdapter);

        // The first load runs with isFirstLoad still true, so every item starts selected.
        setList();
        initData();
        getIntentData();
    }

    private void getIntentData() {
        // Any non-empty tag extra, whatever its value, opens MyOrderActivity on top of the cart
        // straight away.
        String tag = getIntent().getStringExtra("tag");
        if (!TextUtils.isEmpty(tag)) {
            Intent intent = new Intent(getThisContext(), MyOrderActivity.class);
            startActivity(intent);
        }
    }

    private void initData() {
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 结束加载时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pulling from either end reloads the whole cart, and isFirstLoad = false makes the
                // reload come back with nothing selected.
                isFirstLoad = false;
                setList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉
                String label = DateUtils.formatDateTime(getThisContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 结束加载时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                isFirstLoad = false;
                setList();
            }


        });
    }

    private void findById() {
        mBack = findViewById(R.id.back);

        mBack.setOnClickListener(this);
        mBtnSettlement = findViewById(R.id.btn_settlement);
        mBtnSettlement.setOnClickListener(this);
        mPullToRefreshListView = findViewById(R.id.list);
        mBtnCombine = findViewById(R.id.btn_combine);
        mBtnEdit = findViewById(R.id.btn_edit);
        mBtnEdit.setOnClickListener(this);
        mBtnFinish = findViewById(R.id.btn_finish);
        mBtnFinish.setOnClickListener(this);
        mLayoutSettlement = findViewById(R.id.layout_settlement);
        mImageViewTip = findViewById(R.id.image_tip);
        // The empty-cart image and the cancel button start hidden; setList and edit mode show them
        // when needed.
        mImageViewTip.setVisibility(View.GONE);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnCancel.setVisibility(View.GONE);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * Reloads the cart from the server and rebuilds the selection. On the first load (isFirstLoad
     * true) every item is marked selected and counted; after any pull, isFirstLoad is false and
     * every item comes back unselected, so the totals stay at zero. The buttons are reset first so
     * a failed request leaves zero totals rather than stale ones.
     */
    @SuppressLint("SetTextI18n")
    private void setList() {
        selectedList.clear();
        mBtnCombine.setText("合计：￥0.00");
        mBtnSettlement.setText("结算(0)");
        ShopApi api = ApiClient.create(ShopApi.class);
        StoreCartParam param = new StoreCartParam();
        param.setApartmentSid(mHelper.getSid());
        param.setUserSid(mUserHelper.getSid());

        // The blocking dialog is shown before the request and is dismissed in both the success and
        // the failure paths.
        final CustomDialogFragment dialogFragment = new CustomDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "");
        api.getCart(param, new HttpCallback<MessageTo<List<StoreCartTo>>>(getThisContext()) {

            @Override
            public void success(MessageTo<List<StoreCartTo>> msg, Response response) {
                // dismissAllowingStateLoss is used because the reply can arrive after the activity
                // has saved its state, where a plain dismiss would throw.
                dialogFragment.dismissAllowingStateLoss();
                // A success value of 0 marks a good reply. Any other value shows the server's
                // message and leaves the list as it was.
                if (msg.getSuccess() == 0) {
                    List<StoreCartTo> list = msg.getData();
                    // The shared copy is replaced before the emptiness check, so an empty reply
                    // empties it too.
                    updateStoreCartData.getInstance(getApplication()).getList().clear();
                    updateStoreCartData.getInstance(getApplication()).addAll(msg.getData());
                    if (list != null && list.size() > 0) {
                        mImageViewTip.setVisibility(View.GONE);
                        mBtnEdit.setVisibility(View.VISIBLE);
                        mLayoutSettlement.setVisibility(View.VISIBLE);
                        selectedList.clear();
                        for (StoreCartTo cartTo : list) {
                            // Tag 1 means selected in the adapter. A valid value of 1 is switched
                            // to 2 only on the first load, and only items with tag 1 and valid 2
                            // enter selectedList. In the else branch tag is set to 0 just above the
                            // check, so nothing is added there.
                            if (isFirstLoad) {
                                cartTo.setTag(1);
                                if (cartTo.getValid() == 1) {
                                    cartTo.setValid(2);
                                }
                                if (cartTo.getTag() == 1 && cartTo.getValid() == 2) {
                                    selectedList.add(cartTo);
                                }
                            } else {
                                cartTo.setTag(0);
                                if (cartTo.getValid() == 2) {
                                    cartTo.setValid(1);
                                }
                                if (cartTo.getTag() == 1 && cartTo.getValid() == 1) {
                                    selectedList.add(cartTo);
                                }
                            }


                        }
                        // Starting from 0.00 keeps at least two decimal places, since
                        // BigDecimal.add uses the larger scale. For example, quantity 3 at price
                        // 2.50 gives 7.50, and quantity 2 at a price of 4 still shows 8.00.
                        BigDecimal mTotalMoney = new BigDecimal("0.00");
                        for (StoreCartTo cartTo : selectedList) {
                            mTotalMoney = mTotalMoney.add(new BigDecimal(cartTo.getBuyQty()).multiply(cartTo.getPrice()));
                        }
                        int mSettlementNumber = selectedList.size();
                        // The font tags carry no attributes, so Html.fromHtml just drops them and
                        // the button shows plain text such as 合计：￥7.50.
                        String mCombine = String.format("<font>%s</font><font>%s</font>",
                                "合计：￥", mTotalMoney + "");
                        String mSettlement = String.format("<font>%s</font><font>%d</font><font>%s</font>",
                                "结算(", mSettlementNumber, ")");
                        mBtnCombine.setText(Html.fromHtml(mCombine));
                        mBtnSettlement.setText(Html.fromHtml(mSettlement));
                        // cartToList is refilled only after the selection loop, so the adapter
                        // sees the tags already set.
                        cartToList.clear();
                        cartToList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // For an empty or missing list, the empty-cart image is shown and editing
                        // and settlement are hidden.
                        mImageViewTip.setVisibility(View.VISIBLE);
                        mBtnEdit.setVisibility(View.GONE);
                        mLayoutSettlement.setVisibility(View.GONE);
                        cartToList.clear();
                        mAdapter.notifyDataSetChanged();
                    }


                } else {
                    Toast.makeText(getThisContext(), msg.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Ends the pull animation for every success outcome; failure does the same below.
                mPullToRefreshListView.onRefreshComplete();

            }

            @Override
            public void failure(RetrofitError error) {
                dialogFragment.dismissAllowingStateLoss();
                mPullToRefreshListView.onRefreshComplete();
                // The HttpCallback's default error handling runs after the local cleanup.
                super.failure(error);
            }
        });

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // updateStoreCart is called on the shared copy before the activity closes, so the
                // quantity changes stored there by downSelectorItem and upSelectorItem are handed
                // on.
                updateStoreCartData.getInstance(getApplication()).updateStoreCart();
                finish();
                // Called right after finish so that leaving uses the slide animations rather than
                // the default one.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.btn_settlement://结算
                // Checkout needs at least one selected item; otherwise a toast asks the user to
                // pick some.
                if (selectedList.size() > 0) {
                    updateStoreCartData.getInstance(getApplication()).updateStoreCart();
                    Intent intent = new Intent(getThisContext(), SubmitOrderActivity.class);
                    // Both the selection and the full cart travel as fastjson JSON strings in the
                    // intent.
                    intent.putExtra("list", JSON.toJSONString(selectedList));
                    intent.putExtra("cartList", JSON.toJSONString(cartToList));
                    intent.putExtra("type", "cart");
                    startActivity(intent);
                } else {
                    Toast.makeText(getThisContext(), "请选择要结算的商品", Toast.LENGTH_LONG).show();
                }
                break;
            // Edit mode clears the selection and disables pulling so a reload cannot rebuild the
            // list mid-edit. Items with valid 0 are turned into 1, so they show like the others,
            // and are remembered in invalidList so finish or cancel can put the 0 back.
            case R.id.btn_edit:
                selectedList.clear();
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                mBack.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.VISIBLE);
                mBtnCombine.setText("合计：￥0");
                mBtnSettlement.setText("结算(0)");
                mBtnEdit.setVisibility(View.GONE);
                mBtnFinish.setVisibility(View.VISIBLE);
                mLayoutSettlement.setVisibility(View.GONE);
                for (StoreCartTo cartTo : cartToList) {
                    cartTo.setTag(0);
                    if (cartTo.getValid() == 2) {
                        cartTo.setValid(1);
                    }
                    if (cartTo.getValid() == 0) {
                        cartTo.setValid(1);
                        invalidList.add(cartTo);
                    }
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_finish:
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                // Finish deletes the items ticked during edit mode. With nothing ticked it only
                // shows a toast and keeps the edit buttons.
                if (selectedList.size() > 0) {
                    mBack.setVisibility(View.VISIBLE);
                    mBtnCancel.setVisibility(View.GONE);
                    mBtnEdit.setVisibility(View.VISIBLE);
                    mBtnFinish.setVisibility(View.GONE);
                    mLayoutSettlement.setVisibility(View.VISIBLE);
                    // Removal goes through the shared copy, and cartToList is then rebuilt from
                    // what the shared copy still holds.
                    updateStoreCartData.getInstance(getApplication()).remove(selectedList);
                    cartToList.clear();
                    cartToList.addAll(updateStoreCartData.getInstance(getApplication()).getList());
                    if (cartToList.size() > 0) {
                        // Every remaining item comes back unselected with valid 1, except those
                        // recorded in invalidList, which get 0 again. For example, if item A had
                        // valid 0 and item B had 2 before editing, A ends at 0 and B at 1.
                        for (StoreCartTo cartTo : cartToList) {
                            cartTo.setTag(0);
                            cartTo.setValid(1);
                            for (StoreCartTo cart : invalidList) {
                                if (TextUtils.equals(cartTo.getItemSid(), cart.getItemSid())) {
                                    cartTo.setValid(0);
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    selectedList.clear();
                    // Both lists are cleared so the next edit session starts with no remembered
                    // entries.
                    invalidList.clear();

                    mBtnCombine.setText("合计：￥0.00");
                    mBtnSettlement.setText("结算(0)");
                } else {
                    Toast.makeText(getThisContext(), "请选择您要删除的商品", Toast.LENGTH_LONG).show();
                }
                break;

            // Cancel leaves the cart contents alone and only undoes the edit-mode changes, using
            // the same restore loop as finish.
            case R.id.btn_cancel:
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mBack.setVisibility(View.VISIBLE);
                mBtnEdit.setVisibility(View.VISIBLE);
                mBtnFinish.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.GONE);
                mLayoutSettlement.setVisibility(View.VISIBLE);
                if (cartToList.size() > 0) {
                    for (StoreCartTo cartTo : cartToList) {
                        cartTo.setTag(0);
                        cartTo.setValid(1);
                        for (StoreCartTo cart : invalidList) {
                            if (TextUtils.equals(cartTo.getItemSid(), cart.getItemSid())) {
                                cartTo.setValid(0);
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
                invalidList.clear();
                selectedList.clear();
                mBtnCombine.setText("合计：￥0.00");
                mBtnSettlement.setText("结算(0)");
                break;

        }

    }

    @Override
    protected Context getThisContext() {
        // The activity itself serves as the Context for the adapter, dialogs, toasts, intents and
        // the HTTP callback.
        return this;
    }


    /**
     * Called by the adapter when an item is ticked. The buyQty argument is not used; the total is
     * recomputed from every entry's own quantity and price. For example, quantity 2 at 3.00 plus
     * quantity 1 at 10.00 shows 合计：￥16.00 and 结算(2). Matching cartToList entries get tag 1.
     */
    @Override
    public void selectorItem(int buyQty, StoreCartTo item) {
        selectedList.add(item);
        int mSettlementNumber = selectedList.size();
        BigDecimal mTotalMoney = new BigDecimal("0.00");
        for (StoreCartTo cartTo : selectedList) {
            mTotalMoney = mTotalMoney.add(new BigDecimal(cartTo.getBuyQty()).multiply(cartTo.getPrice()));
        }
        String mCombine = String.format("<font>%s</font><font>%s</font>",
                "合计：￥", mTotalMoney + "");
        String mSettlement = String.format("<font>%s</font><font>%d</font><font>%s</font>",
                "结算(", mSettlementNumber, ")");
        mBtnCombine.setText(Html.fromHtml(mCombine));
        mBtnSettlement.setText(Html.fromHtml(mSettlement));
        for (StoreCartTo cartTo : cartToList) {
            if (TextUtils.equals(cartTo.getItemSid(), item.getItemSid())) {
                cartTo.setTag(1);
            }
        }
    }

    /**
     * Called by the adapter when an item is unchecked. Every selectedList entry with that itemSid is
     * removed, so repeated additions of one item all go.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void deleteSelectorItem(int buyQty, StoreCartTo item) {

        // An explicit iterator allows removal while walking the list, where a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<StoreCartTo> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            String itemSid = iterator.next().getItemSid();
            if (item.getItemSid().equals(itemSid)) {
                iterator.remove();
            }
        }
        int mSettlementNumber = selectedList.size();
        BigDecimal mTotalMoney = new BigDecimal("0.00");
        for (StoreCartTo cartTo : selectedList) {
            mTotalMoney = mTotalMoney.add(new BigDecimal(cartTo.getBuyQty()).multiply(cartTo.getPrice()));
        }
        // A total that is not above zero is written as the fixed 0.00 text instead.
        if (mTotalMoney.floatValue() > 0) {
            String mCombine = String.format("<font>%s</font><font>%s</font>",
                    "合计：￥", mTotalMoney + "");
            mBtnCombine.setText(Html.fromHtml(mCombine));
        } else {
            mBtnCombine.setText("合计：￥0.00");
        }

        if (mSettlementNumber >= 0) {
            String mSettlement = String.format("<font>%s</font><font>%d</font><font>%s</font>",
                    "结算(", mSettlementNumber, ")");
            mBtnSettlement.setText(Html.fromHtml(mSettlement));
        } else {
            mBtnSettlement.setText("结算(0)");
        }
        // Matching cartToList entries go back to tag 0, unselected.
        for (StoreCartTo cartTo : cartToList) {
            if (TextUtils.equals(cartTo.getItemSid(), item.getItemSid())) {
                cartTo.setTag(0);
            }
        }

    }

    /**
     * Called when the quantity is lowered. The local cartToList hides the field here and refers to
     * the shared cart copy, so the new quantity reaches it as well as selectedList. Unselected items
     * change in the shared copy only.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void downSelectorItem(int buyQty, StoreCartTo item) {
        List<StoreCartTo> cartToList = updateStoreCartData.getInstance(getApplication()).getList();
        for (StoreCartTo cartTo : cartToList) {
            if (cartTo.getItemSid().equals(item.getItemSid())) {
                cartTo.setBuyQty(buyQty);
            }
        }

        // The total is rebuilt after the matching selected entry is updated, so lowering a ticked
        // item from 3 to 2 at price 5.00 takes its share from 15.00 to 10.00.
        BigDecimal mTotalMoney = new BigDecimal("0.00");
        if (selectedList.size() > 0) {
            for (StoreCartTo cartTo : selectedList) {
                if (cartTo.getItemSid().equals(item.getItemSid())) {
                    cartTo.setBuyQty(buyQty);
                }
                mTotalMoney = mTotalMoney.add(new BigDecimal(cartTo.getBuyQty()).multiply(cartTo.getPrice()));
            }
        }
        // A quantity change does not alter the count; the button text is simply rewritten with the
        // current size.
        mBtnSettlement.setText("结算(" + selectedList.size() + ")");
        if (mTotalMoney.floatValue() > 0) {
            String mCombine = String.format("<font>%s</font><font>%s</font>",
                    "合计：￥", String.valueOf(mTotalMoney));
            mBtnCombine.setText(Html.fromHtml(mCombine));
        } else {
            mBtnCombine.setText("合计：￥0.00");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void upSelectorItem(int buyQty, StoreCartTo item) {
        List<StoreCartTo> cartToList = updateStoreCartData.getInstance(getApplication()).getList();
        for (StoreCartTo cartTo : cartToList) {
            if (cartTo.getItemSid().equals(item.getItemSid())) {
                cartTo.setBuyQty(buyQty);
            }
        }

        BigDecimal mTotalMoney = new BigDecimal("0.00");
        if (selectedList.size() > 0) {
            for (StoreCartTo cartTo : selectedList) {
                if (cartTo.getItemSid().equals(item.getItemSid())) {
                    cartTo.setBuyQty(buyQty);
                }
                mTotalMoney = mTotalMoney.add(new BigDecimal(cartTo.getBuyQty()).multiply(cartTo.getPrice()));
            }
        }
        mBtnSettlement.setText("结算(" + selectedList.size() + ")");
        String mCombine = String.format("<font>%s</font><font>%s</font>",
                "合计：￥", String.valueOf(mTotalMoney));
        mBtnCombine.setText(Html.fromHtml(mCombine));

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Both lists are emptied before the base teardown; the shared singleton copy is left as it
        // is.
        cartToList.clear();
        selectedList.clear();
        super.onDestroy();
    }

    @Override
    protected String toPageName() {
        // A fixed page name for this screen, returned to the base class.
        return "购物车";
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDataChange() {
        selectedList.clear();
        mBtnCombine.setText("合计：￥0.00");
        mBtnSettlement.setText("结算(0)");
        setList();
    }
}
