/*
 * Lets the user pick a community from a two-column list that can be narrowed by province. On
 * creation it fetches all communities once, groups them by province into sitesByProvince, adds one
 * toggleable name chip per province to provinceList, and shows the list. selectedProvinces holds
 * the provinces toggled on, and filterSites rebuilds the adapter data from it each time a chip
 * changes, showing every community when none is selected. Choosing a community starts
 * StartCassetteActivity with its id and closes this screen.
 */
package cn.dalbevia.marsroom.features.community;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.cassette.StartCassetteActivity;
import cn.dalbevia.marsroom.features.community.adapter.MyCommunityAdapter;
import cn.dalbevia.marsroom.features.community.item.CommunityNameItem;
import cn.dalbevia.marsroom.features.community.item.MyCommunityItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.CommunityListResult;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class MyCommunityActivity extends BaseActivity
        implements View.OnClickListener,
        CommunityNameItem.OnNameClickListener,
        MyCommunityItem.OnItemClickListener {

    private RecyclerView communityList;
    private BamAutoLineList provinceList;
    private FrameLayout contentPlaceholder;
    private MyCommunityAdapter adapter;

    private Dialog loadingDialog;

    /**
     * Maps each province name to its communities, kept in server order within each province; it
     * stays null until a non-null list loads, and sites with no province are left out.
     */
    private Map<String, List<SiteBean>> sitesByProvince;

    /**
     * Names of the provinces currently toggled on; an empty list means no filter.
     */
    private List<String> selectedProvinces = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community_list);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        communityList = findViewById(R.id.my_community_community_scroller);
        provinceList = findViewById(R.id.my_community_community_province);
        contentPlaceholder = findViewById(R.id.my_community_content_placeholder);

        findViewById(R.id.my_community_back).setOnClickListener(this);

        setupList();
    }

    private void setupList() {
        communityList.setItemAnimator(null);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        communityList.setLayoutManager(layoutManager);
        adapter = new MyCommunityAdapter();
        adapter.setOnItemClickListener(this);
        communityList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        requestCommunities();
    }

    private void requestCommunities() {
        // The dialog is dismissed in both the success and the error callback, so it does not stay
        // on screen once the request ends.
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getCommunityList(new JsonCallback<CommunityListResult>() {
            @Override
            public void onSuccess(CommunityListResult result, int id) {
                super.onSuccess(result, id);

                DialogUtils.dismissDialog(loadingDialog);

                // A non-zero code shows the server's message, and a null result shows the network
                // error string instead.
                if (result != null && result.getCode() == 0) {
                    List<SiteBean> sites = result.getData();
                    showSites(sites);
                } else {
                    String msg = "";
                    if (result != null) {
                        msg = result.getMsg();
                    } else {
                        msg = getString(R.string.network_error);
                    }
                    TopToast.makeToast(msg).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }
        });
    }

    /**
     * 按省份分组展示社区列表
     *
     * @param sites 社区列表
     */
    private void showSites(List<SiteBean> sites) {
        // A null list leaves the placeholder showing and the lists hidden.
        if (sites == null) {
            return;
        }

        // An empty but non-null list still swaps in the lists, which then stay empty, because
        // filterSites returns early for an empty map.
        contentPlaceholder.setVisibility(View.GONE);
        provinceList.setVisibility(View.VISIBLE);
        communityList.setVisibility(View.VISIBLE);

        sitesByProvince = new HashMap<>();

        for (SiteBean siteBean : sites) {
            String provinceName = siteBean.getProvince();

            if (TextUtils.isEmpty(provinceName)) {
                continue;
            }

            List<SiteBean> provinceSites;
            // One list is kept per province: for sites A and B both in province P, A creates P's
            // list and B is appended to it, giving P -> [A, B].
            if (sitesByProvince.containsKey(provinceName)) {
                provinceSites = sitesByProvince.get(provinceName);
            } else {
                provinceSites = new ArrayList<>();
            }

            provinceSites.add(siteBean);

            sitesByProvince.put(provinceName, provinceSites);
        }
        addProvinceItems();
        filterSites();
    }

    private void addProvinceItems() {
        int padding = DensityUtil.dp2px(this, 5.0F);
        // HashMap key order sets the chip order, so chips follow neither alphabetical nor server
        // order.
        Set<String> provinces = sitesByProvince.keySet();
        if (provinces.size() > 0) {
            for (String provinceName : provinces) {
                CommunityNameItem nameItem = new CommunityNameItem(this, provinceName);
                nameItem.setPadding(padding, padding, padding, padding);
                // Every chip shares this one id; the listener tells them apart by the chip it
                // receives, not by the id.
                nameItem.setId(R.id.community_item_id);
                nameItem.setItemClicker(this);
                provinceList.addView(nameItem);
            }
        }
    }

    private void filterSites() {
        if (sitesByProvince.isEmpty()) {
            return;
        }

        List<SiteBean> data = new ArrayList<>();

        // With no province selected, every community from every province is shown.
        if (selectedProvinces == null || selectedProvinces.size() <= 0) {
            Collection<List<SiteBean>> allBeans = sitesByProvince.values();
            for (List<SiteBean> beans : allBeans) {
                data.addAll(beans);
            }
        } else {
            // Walking the map's keys instead of the selection keeps only provinces that exist,
            // grouped per province in map order.
            Set<String> allProvinces = sitesByProvince.keySet();
            for (String key : allProvinces) {
                if (selectedProvinces.contains(key)) {
                    List<SiteBean> beans = sitesByProvince.get(key);
                    data.addAll(beans);
                }
            }
        }

        adapter.setSites(data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_community_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(SiteBean siteBean) {
        Intent intent = new Intent();
        intent.setClass(this, StartCassetteActivity.class);
        intent.putExtra("community_id", siteBean.getId());
        startActivity(intent);
        // This screen is finished after launching, so going back from StartCassetteActivity does
        // not return here.
        finish();
    }

    @Override
    public void onNameClick(CommunityNameItem view, boolean selected) {
        String community = view.getCommunityName();

        // 刷新界面显示
        view.setContentSelected(!selected);
        view.setContentColor(!selected ? Color.WHITE : 0xff333333);

        // 刷新社区列表
        if (selected) {
            selectedProvinces.remove(community);
        } else {
            selectedProvinces.add(community);
        }
        filterSites();
    }
}
