/*
 * Fetches the community list through ApiClient, groups the entries by province and adds one
 * CommunityListItem per province below a fixed "all communities" item. Every name item goes into
 * nameItems, which both updateSelection and onNameClick walk to highlight the chosen item in white
 * and reset the rest to the primary text color. The id passed in as "community_id" marks the
 * initial selection. initView must run before initData, because it resets the ids and seeds
 * nameItems with the fixed item.
 */
package cn.dalbevia.marsroom.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.community.item.CommunityListItem;
import cn.dalbevia.marsroom.features.community.item.CommunityNameItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.CommunityListResult;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

public class CommunitySelectorActivity extends BaseActivity implements View.OnClickListener, CommunityNameItem.OnNameClickListener {

    private LinearLayout listContainer;
    /** 全部社区View, 其他的都是动态添加的 */
    private CommunityNameItem allCommunityItem;
    /** 被选中的社区item */
    private long selectedId;
    /**
     * Read from the intent in initData; it is -1 when the extra is absent.
     */
    private long initialId;
    private String selectedName;
    /**
     * Holds the fixed item plus every item added per province, and is never cleared.
     */
    private List<CommunityNameItem> nameItems = new ArrayList<>();
    private Map<String, List<SiteBean>> communitiesByProvince;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_community_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.all_community_back).setOnClickListener(this);
        findViewById(R.id.all_community_done).setOnClickListener(this);
        listContainer = findViewById(R.id.all_community_list);
        allCommunityItem = findViewById(R.id.all_community_all);
        allCommunityItem.setItemClicker(this);
        selectedId = -1;
        initialId = -1;
        selectedName = getString(R.string.home_community_all);
        nameItems.add(allCommunityItem);
    }

    @Override
    protected void initData() {
        initialId = getIntent().getLongExtra("community_id", -1);
        loadCommunities();
    }

    private void loadCommunities() {
        ApiClient.getCommunityList(new JsonCallback<CommunityListResult>() {
            @Override
            public void onSuccess(CommunityListResult result, int id) {
                // On a non-zero code, a null result or an error, nothing is added. The screen
                // keeps only the fixed item, and no initial selection is applied.
                if (result != null && result.getCode() == 0) {
                    List<SiteBean> list = result.getData();
                    showCommunities(list);
                }
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
            }
        });
    }

    private void showCommunities(List<SiteBean> list) {
        if (list == null) {
            return;
        }
        // 根据省份把社区区分开
        communitiesByProvince = new HashMap<>();
        for (SiteBean bean : list) {
            String province = bean.getProvince();
            // Entries without a province are skipped and never appear on screen.
            if (TextUtils.isEmpty(province)) {
                continue;
            }
            List<SiteBean> sameProvinceList;
            if (communitiesByProvince.containsKey(province)) {
                sameProvinceList = communitiesByProvince.get(province);
            } else {
                // A province's list is created the first time it is seen. Later entries for the
                // same province are appended to it.
                sameProvinceList = new ArrayList<>();
            }
            sameProvinceList.add(bean);
            communitiesByProvince.put(province, sameProvinceList);
        }
        // 动态添加到界面
        Set keys = communitiesByProvince.keySet();
        if (keys.size() > 0) {
            Iterator keyIt = keys.iterator();
            while (keyIt.hasNext()) {
                String key = (String) keyIt.next();
                CommunityListItem listItem = createProvinceItem(key, communitiesByProvince.get(key));
                listContainer.addView(listItem);
            }
        }
        // Runs after all items are added, so the initial id can match an item in any province.
        updateSelection();
    }

    private void updateSelection() {
        if (nameItems != null && nameItems.size() > 0) {
            for (CommunityNameItem item : nameItems) {
                long id = item.getUniuqeId();
                // Any item whose id equals initialId is highlighted, and its id and name become
                // the selection. If none match, all are cleared and the selection keeps its
                // earlier values.
                if (initialId == id) {
                    selectedId = item.getUniuqeId();
                    selectedName = item.getCommunityName();
                    item.setContentSelected(true);
                    item.setContentColor(Color.WHITE);
                    continue;
                }
                item.setContentColor(getResources().getColor(R.color.color_app_text_primary));
                item.setContentSelected(false);
            }
        }
    }

    private CommunityListItem createProvinceItem(String province, List<SiteBean> list) {
        CommunityListItem listItem = new CommunityListItem(this);
        listItem.setHeader(province);
        nameItems.addAll(listItem.addNames(list, this));
        return listItem;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_community_back:
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0,R.anim.anime_drop_left);
                break;
            case R.id.all_community_done:
                // Only the id is compared. Picking the initial community again returns nothing,
                // and the caller sees the default RESULT_CANCELED.
                if (selectedId != initialId) {
                    // 传送用户选择的结果
                    Intent intent = new Intent();
                    intent.putExtra("community_id", selectedId);
                    intent.putExtra("community_name", selectedName);
                    setResult(RESULT_OK, intent);
                }
                finish();
                overridePendingTransition(0,R.anim.anime_drop_left);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNameClick(CommunityNameItem item, boolean clickSelectd) {
        // When the flag is true, the click is ignored and the current selection stands.
        if (clickSelectd) {
            return;
        }
        // 记录用户选择的item
        selectedId = item.getUniuqeId();
        selectedName = item.getCommunityName();
        // 恢复所有Item为未选择状态
        for (CommunityNameItem eachItem : nameItems) {
            eachItem.setContentColor(getResources().getColor(R.color.color_app_text_primary));
            eachItem.setContentSelected(false);
        }
        item.setContentSelected(true);
        item.setContentColor(Color.WHITE);
    }
}
