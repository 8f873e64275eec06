/*
 * Edits the member's tag list, keeping at most five distinct tags. initData splits the
 * comma-joined string from the opener into selectedTags, which is the single source that
 * showMyTags redraws. onCreate also fetches hot tags to show as chips. Tapping a chip, or picking
 * one in UserSearchTagActivity, goes through addTag or removal and then redraws. Complete joins
 * the list with commas and returns it only if it differs from the saved profile; back closes
 * without a result.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.community.item.CommunityNameItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.TagListResult;
import cn.dalbevia.marsroom.server.result.bean.TagBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * 用户标签编辑
 */
public class UserTagActivity extends BaseActivity implements View.OnClickListener, CommunityNameItem.OnNameClickListener {

    private TextView myTagTitle; // 我的标签标题
    private TextView hotTagTitle; // 热门标签标题
    private BamAutoLineList myTagList; // 我的标签列表
    private BamAutoLineList hotTagList; // 热门标签列表

    /**
     * Order is insertion order, which is also the order saveTags joins in.
     */
    private List<String> selectedTags = new ArrayList<String>(); // 选择的标签

    private Dialog loadingDialog; // 等待对话框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tag);
        initView();
        initData();

        // Runs after initData, so the user's own tags show before the hot-tag request returns.
        fetchHotTags();
    }

    @Override
    protected void initView() {
        myTagTitle = (TextView) findViewById(R.id.user_tag_my_tag_title);
        hotTagTitle = (TextView) findViewById(R.id.user_tag_hot_tag_title);
        myTagList = (BamAutoLineList) findViewById(R.id.user_tag_my_tag_list);
        hotTagList = (BamAutoLineList) findViewById(R.id.user_tag_hot_tag_list);

        findViewById(R.id.user_tag_back).setOnClickListener(this);
        findViewById(R.id.user_tag_complete).setOnClickListener(this);
        findViewById(R.id.user_tag_search_area).setOnClickListener(this);

        loadingDialog = DialogUtils.createLoadingDialog(this, false);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("modify_data");
        // With no bundle, the list starts empty and the "my tags" section keeps its layout
        // visibility.
        if (null == bundle) {
            return;
        }

        String tagStr = bundle.getString("modify_data");
        if (!TextUtils.isEmpty(tagStr)) {
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
            // addTag and remove.
            List<String> list = Arrays.asList(tagStr.split(","));
            selectedTags = new ArrayList<String>(list);
            showMyTags();
        }
    }

    /**
     * 获取热门搜素标签
     */
    private void fetchHotTags() {
        DialogUtils.showDialog(loadingDialog);

        // Type 1 with no keyword asks for hot tags, unlike the type 0 keyword search.
        ApiClient.searchKeywords(1, null, new JsonCallback<TagListResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);

                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(TagListResult tagListResult, int id) {
                super.onSuccess(tagListResult, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(tagListResult)) {
                    return;
                }

                if (null != tagListResult) {
                    List<TagBean> list = tagListResult.getData();
                    showHotTags(list);
                }
            }
        });
    }

    /**
     * 显示我的标签
     */
    private void showMyTags() {
        if (null != selectedTags && selectedTags.size() > 0) {
            myTagTitle.setVisibility(View.VISIBLE);
            myTagList.setVisibility(View.VISIBLE);

            int padding = DensityUtil.dp2px(this, 5);
            // Clears the old chips so each call mirrors selectedTags exactly, which lets add and
            // remove simply call this again.
            myTagList.removeAllViews();
            for (String tagStr : selectedTags) {
                CommunityNameItem tag = new CommunityNameItem(this, tagStr);
                tag.setPadding(padding, padding, padding, padding);
                tag.setId(R.id.community_item_id);
                tag.setItemClicker(this);
                // Chips in this section are marked selected, while hot-tag chips are left
                // unselected; onNameClick branches on the selection flag it receives.
                tag.setContentSelected(true); // 设置为选中状态
                tag.setContentColor(Color.WHITE); // 设置 Content 字体颜色
                myTagList.addView(tag);
            }
        } else {
            myTagTitle.setVisibility(View.GONE);
            // An empty list hides both the title and the list, for example after the last tag is
            // removed.
            myTagList.setVisibility(View.GONE);
        }
    }

    /**
     * 显示热门标签
     *
     * @param list 热门标签
     */
    private void showHotTags(List<TagBean> list) {
        if (null == list) {
            return;
        }

        hotTagList.setVisibility(View.VISIBLE);
        hotTagTitle.setVisibility(View.VISIBLE);

        int padding = DensityUtil.dp2px(this, 5);
        // Hot chips are appended without clearing the list; fetchHotTags runs only from onCreate,
        // and null entries are skipped.
        for (TagBean tagBean : list) {
            if (null == tagBean) {
                continue;
            }

            String tag = tagBean.getTag_name();
            CommunityNameItem item = new CommunityNameItem(this, tag);
            item.setPadding(padding, padding, padding, padding);
            item.setId(R.id.community_item_id);
            item.setItemClicker(this);
            hotTagList.addView(item);
        }
    }

    /**
     * 保存标签并退出
     */
    private void saveTags() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The comparison uses the stored profile value, not the string passed in by the opener.
        String currentTags = AccountManager.INSTANCE.getSaveInfo().getMember_tag();
        String newTag = "";
        if (null != selectedTags && selectedTags.size() > 0) { // 用逗号拼接标签
            newTag = selectedTags.get(0);
            int size = selectedTags.size();
            // For example, [a, b, c] becomes "a,b,c"; an empty list stays "".
            for (int i = 1; i < size; i++) {
                newTag += "," + selectedTags.get(i);
            }
        }
        // When the joined string equals the saved tags, no result is set, so the opener sees a
        // cancelled result and changes nothing. An empty selection against a saved null still
        // differs, so "" is returned.
        if (!TextUtils.equals(newTag, currentTags)) {
            // 与原来的标签不同时才返回修改结果
            bundle.putString("modify_data", newTag);
            intent.putExtra("modify_type", ModifyType.TAG);
            intent.putExtra("modify_data", bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 打开标签搜索
     */
    private void openTagSearch() {
        Intent intent = new Intent(this, UserSearchTagActivity.class);
        startActivityForResult(intent, 32768);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply to the search request adds a tag, and it goes through the same
        // duplicate and limit checks as a chip tap.
        if (requestCode == 32768 && resultCode == RESULT_OK) {
            String name = data.getStringExtra("search_result");
            addTag(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_tag_back:
                finish();
                break;
            case R.id.user_tag_complete:
                saveTags();
                break;
            case R.id.user_tag_search_area:
                openTagSearch();
                break;
            default:
        }
    }

    @Override
    public void onNameClick(CommunityNameItem item, boolean isSelected) {
        String name = item.getCommunityName();
        if (!isSelected) { // 如果没有选中则加入列表，显示在我的标签中
            addTag(name);
        } else { // 已被选择的，则取消选择，并从我的标签中删除
            if (null != selectedTags && selectedTags.size() > 0) {
                // Removes the first entry equal to the chip's name and then redraws, which turns
                // the chip back into plain text in neither list, since hot chips are not redrawn.
                selectedTags.remove(name);
                showMyTags(); // 重绘标签列表
            }
        }
    }

    /**
     * 添加标签
     * 只有当标签不存在，且当前标签存在数量少于5个时才进行添加
     *
     * @param name 标签名字
     */
    private void addTag(String name) {
        if (null == selectedTags) {
            selectedTags = new ArrayList<String>();
        }

        // Checked before the size limit, so a duplicate gets the "already used" toast even when
        // five tags are already set.
        if (selectedTags.contains(name)) { // 如果已经存在则返回
            TopToast.makeToast(getString(R.string.me_tag_used)).show();
            return;
        }

        // The cap of five means a sixth tag is refused with a toast and the list stays unchanged.
        if (selectedTags.size() >= 5) { // 如果标签已达到五个，则不让添加
            TopToast.makeToast(getString(R.string.me_tag_out_of_bunds)).show();
            return;
        }

        selectedTags.add(name);
        showMyTags();
    }
}
