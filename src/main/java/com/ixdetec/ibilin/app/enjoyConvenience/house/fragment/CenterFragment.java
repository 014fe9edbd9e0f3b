/*
 * Shows a paged, pull-to-refresh list of houses for rent or sale in the apartment whose sid
 * mHelper holds. onCreateView hands the list field to the adapter and asks for page 0, and
 * initData makes pull-down reload page 0 and pull-up ask for the next page, both through setList.
 * setList sends a HouseApi request. On a success code of 0 it rebuilds or extends list, redraws
 * the adapter, ends the pull and records the page in pageIndex. With no apartment sid, no request
 * is sent and no pull listener is registered.
 */
package com.ixdetec.ibilin.app.enjoyConvenience.house.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.common.api.ApiClient;
import com.mivilia.common.api.HouseApi;
import com.mivilia.common.api.HttpCallback;
import com.mivilia.ihome.infrastructure.MessageTo;
import com.mivilia.ihome.module.apartment.ApartmentInfoTo;
import com.mivilia.ihome.module.house.HouseListParam;
import com.mivilia.ihome.module.house.HouseTo;
import com.mivilia.library.utils.DateUtil;
import com.ixdetec.ibilin.R;
import com.ixdetec.ibilin.app.base.BaseFragment;
import com.ixdetec.ibilin.app.enjoyConvenience.house.HouseRentSaleDetailActivity;
import com.ixdetec.ibilin.app.enjoyConvenience.house.adapter.HouseRentSaleCenterAdapter;
import com.ixdetec.ibilin.app.util.CustomDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 出租出售Fragment中心
 */
public class CenterFragment extends BaseFragment {
    /**
     * The inner ListView of the pull-to-refresh view; the item positions it reports count a header
     * row ahead of the data rows.
     */
    private ListView mList;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Page of the last successful reply, 0 at start and after a pull-down; a pull-up asks for
     * pageIndex + 1.
     */
    private int pageIndex = 0;

    private HouseRentSaleCenterAdapter mAdapter;
    /**
     * The rows setList builds; onCreateView gives this object to mAdapter, and each change to it
     * is followed by notifyDataSetChanged.
     */
    private List<HouseTo> list = new ArrayList<>();
    /**
     * Created and shown by the first setList that sends a request and never set back to null, so
     * later requests show no dialog while each reply still dismisses this one.
     */
    private CustomDialogFragment dialogFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_rental_sale_center, container, false);
        findById(rootView);
        // BOTH enables pull-down and pull-up; what each does is set in initData.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mList = mPullToRefreshListView.getRefreshableView();
        mList.setItemsCanFocus(true);
        registerForContextMenu(mList);
        mAdapter = new HouseRentSaleCenterAdapter(getActivity());
        mAdapter.setList(list);
        mList.setAdapter(mAdapter);

        // init registers the pull listeners only when an apartment sid exists; setList(0) then
        // loads the first page, or just ends the pull state when there is no sid.
        init();
        setList(0);

        return rootView;
    }

    private void init() {
        if(!TextUtils.isEmpty(mHelper.getSid()))
            initData();
    }

    private void findById(View view){
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_PullToRefreshListView);
    }

    private void initData(){
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Resetting before the request means a failed reload still leaves pageIndex at 0,
                // so the next pull-up asks for page 1.
                pageIndex = 0;
                setList(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                listViewPullToRefreshBase.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-up asks for the next page and appends its rows. pageIndex moves on only once
                // that page has come, so after a failed request the next pull-up asks for it again.
                setList(pageIndex + 1);
            }
        });
    }

    /**
     * 获取出租出售的所有房源
     */
    private void setList(final int Index){
        if(!TextUtils.isEmpty(mHelper.getSid())) {
            //根据小区获取房源信息

            HouseListParam param = new HouseListParam();
            // Houses are filtered by apartment; the owner sid is added only for a logged-in user.
            param.setApartmentSid(mHelper.getSid());
            if(mUserHelper.isLogin()) {
                param.setOwnerSid(mUserHelper.getSid());
            }
            param.setPageIndex(Index);
            HouseApi api = ApiClient.create(HouseApi.class);

            if(dialogFragment == null){
                dialogFragment = new CustomDialogFragment();
                dialogFragment.show(getFragmentManager(), "");
            }

            api.findAllHouseInfo(param, new HttpCallback<MessageTo<List<HouseTo>>>(getActivity()) {
                @Override
                public void success(MessageTo<List<HouseTo>> msg, Response response) {
                    dialogFragment.dismissAllowingStateLoss();
                    // Only a success code of 0 changes the rows; any other code shows the server
                    // message as a toast and ends the pull.
                    if (msg.getSuccess() == 0) {
                        pageIndex = Index;
                        List<HouseTo> houseList = new ArrayList<>();
                        // Page 0 replaces all rows; later pages append to the rows already there.
                        if(Index == 0)
                            list.clear();

                        // The tag payload is read only on a successful reply with a non-empty tag.
                        if(msg.getTag() != null && !"".equals(msg.getTag())) {
                            houseList.clear();
                            // The tag is cast to a list of string-keyed maps, one per house; each
                            // key that is present is copied into a new HouseTo, and the keys also
                            // checked against "" skip empty strings.
                            List<HashMap<String, Object>> tagList = (List<HashMap<String, Object>>) msg.getTag();
                            for (HashMap<String, Object> map : tagList) {
                                HouseTo houseTo = new HouseTo();
                                ApartmentInfoTo info = new ApartmentInfoTo();
                                if(map.get("apartmentSid") != null)
                                    houseTo.setApartmentSid(map.get("apartmentSid").toString());

                                if(map.get("houseOrientation") != null)
                                    houseTo.setHouseOrientation(map.get("houseOrientation").toString());

                                // Price and area are parsed from the value's string form, so a
                                // value that is not a number of that type throws here and the
                                // reply is not applied.
                                if(map.get("housePrice") != null)
                                    houseTo.setHousePrice(Integer.parseInt(map.get("housePrice").toString()));

                                if(map.get("houseFloor") != null)
                                    houseTo.setHouseFloor(map.get("houseFloor").toString());

                                if(map.get("rentType") != null)
                                    houseTo.setRentType(map.get("rentType").toString());

                                if(map.get("houseImages") != null)
                                    houseTo.setHouseImages(map.get("houseImages").toString());

                                if(map.get("houseArea") != null)
                                    houseTo.setHouseArea(Float.parseFloat(map.get("houseArea").toString()));

                                if(map.get("houseCity") != null)
                                    houseTo.setHouseCity(map.get("houseCity").toString());

                                if(map.get("houseDate") != null)
                                    houseTo.setHouseDate(map.get("houseDate").toString());

                                if(map.get("houseDecoration") != null)
                                    houseTo.setHouseDecoration(map.get("houseDecoration").toString());

                                if(map.get("houseDesc") != null)
                                    houseTo.setHouseDesc(map.get("houseDesc").toString());

                                if(map.get("houseNo") != null)
                                    houseTo.setHouseNo(map.get("houseNo").toString());

                                if(map.get("houseYear") != null)
                                    houseTo.setHouseYear(map.get("houseYear").toString());

                                if(map.get("housePhone") != null)
                                    houseTo.setHousePhone(map.get("housePhone").toString());

                                if(map.get("houseType") != null && !"".equals(map.get("houseType")))
                                    houseTo.setHouseType(map.get("houseType").toString());

                                if(map.get("status") != null && !"".equals(map.get("status")))
                                    houseTo.setStatus(map.get("status").toString());

                                if(map.get("publishTime") != null && !"".equals(map.get("publishTime"))){
                                    // A publishTime that DateUtil returns null for leaves the
                                    // field unset.
                                    Date date = DateUtil.getFormatDateLongTime(map.get("publishTime").toString());
                                    if(date != null)
                                        houseTo.setPublishTime(date);
                                }

                                if(map.get("publishOwnerSid") != null && !"".equals(map.get("publishOwnerSid")))
                                    houseTo.setPublishOwnerSid(map.get("publishOwnerSid").toString());

                                if(map.get("propertySid") != null && !"".equals(map.get("propertySid")))
                                    houseTo.setPropertySid(map.get("propertySid").toString());

                                if(map.get("publishType") != null && !"".equals(map.get("publishType")))
                                    houseTo.setPublishType(map.get("publishType").toString());

                                // Only apartmentName is read from the nested map, and info is
                                // attached to the house only when that map is present.
                                if(map.get("apartmentInfoTo") != null && !"".equals(map.get("apartmentInfoTo"))){
                                    Map<String, Object> mp = (Map<String, Object>) map.get("apartmentInfoTo");
                                    if(mp.get("apartmentName") != null && !"".equals(mp.get("apartmentName")))
                                        info.setApartmentName(mp.get("apartmentName").toString());

                                    houseTo.setApartmentInfoTo(info);
                                }

                                houseList.add(houseTo);
                            }
                        }

                        // Tag rows are added only for page 0; on later pages the parsed houseList
                        // is not used. Page 0 is laid out as the tag rows, then one blank HouseTo
                        // whose propertySid is "1", then the data rows; for example 2 tag houses
                        // and 3 data houses give 6 rows.
                        if(Index == 0) {
                            list.addAll(houseList);
                            HouseTo house = new HouseTo();
                            house.setPropertySid("1");
                            list.add(house);
                        }
                        list.addAll(msg.getData());
                        mAdapter.notifyDataSetChanged();
                        setListComplete();

                        // The listener is replaced after each successful reply and reads list when
                        // the click happens.
                        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Subtracting one skips the header row, so the first data row, at
                                // position 1, maps to list index 0.
                                HouseTo house = list.get(position - 1);
                                Intent intent = new Intent(getActivity(), HouseRentSaleDetailActivity.class);
                                intent.putExtra("mode", house);
                                startActivity(intent);
                            }
                        });

                    } else {
                        Toast.makeText(getActivity(), msg.getMessage(), Toast.LENGTH_LONG).show();
                        setListComplete();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    dialogFragment.dismissAllowingStateLoss();
                    // The dialog is dismissed before the base failure handling, so it never stays
                    // open after an error; the pull ends too.
                    super.failure(retrofitError);
                    setListComplete();
                }
            });
        } else {
            // Without an apartment sid nothing is requested; ending the pull keeps the loading
            // indicator from staying on.
            setListComplete();
        }
    }
    /**
     * Called on every outcome of setList so the pull header or footer leaves its loading state.
     */
    private void setListComplete() {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onDestroy() {
        // The dialog exists only if a request was sent; dismissAllowingStateLoss lets the dismiss
        // go through even after state has been saved.
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }
}
