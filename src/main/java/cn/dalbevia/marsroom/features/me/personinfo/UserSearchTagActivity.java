/*
 * Searches tags by keyword and returns the one the user taps. The keyboard's search action runs
 * searchTags, which calls ApiClient.searchKeywords with type 0 and puts a non-empty result list
 * into the TagAdapter. A tap comes back through onTagClick, which hands the tag to the opener
 * under "search_result" with RESULT_OK and closes the screen.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.me.tags.TagAdapter;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.TagListResult;
import cn.dalbevia.marsroom.server.result.bean.TagBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

/**
 * 搜索用户标签
 */
public class UserSearchTagActivity extends BaseActivity implements TagAdapter.TagClickListener {

    private EditText searchEdit; // 搜索输入框
    private RecyclerView resultRecycler; // 搜索结果列表

    private TagAdapter resultAdapter; // 结果列表的适配器

    private Dialog loadingDialog; // 等待对话框

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search_tag);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        searchEdit = (EditText) findViewById(R.id.user_search_tag_edit);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a query; other editor actions, such as enter
                // or done, do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchTags();
                }
                // Returning false leaves the event to the default editor handling as well.
                return false;
            }
        });

        findViewById(R.id.user_search_tag_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        resultRecycler = (RecyclerView) findViewById(R.id.user_search_tag_recycler);
        initResultList();
    }

    @Override
    protected void initData() {
    }

    /**
     * 初始化搜索结果列表
     */
    private void initResultList() {
        // Removing the item animator means that replacing the tag list redraws without change
        // animations.
        resultRecycler.setItemAnimator(null);
        // 设置布局管理器
        resultRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // 设置适配器
        resultAdapter = new TagAdapter();
        resultAdapter.setListener(this);
        resultRecycler.setAdapter(resultAdapter);
    }

    /**
     * 搜索用户标签
     */
    private void searchTags() {
        // The dialog is shown before the empty check, so the early return must dismiss it again.
        DialogUtils.showDialog(loadingDialog);

        String searchKeyWords = searchEdit.getText().toString().trim();
        // Because of trim, input made only of whitespace counts as empty and sends no request.
        if (TextUtils.isEmpty(searchKeyWords)) {
            DialogUtils.dismissDialog(loadingDialog);
            return;
        }

        // Type 0 is the keyword search; UserTagActivity passes 1 with a null keyword to fetch hot
        // tags.
        ApiClient.searchKeywords(0, searchKeyWords, new JsonCallback<TagListResult>() {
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
                // When checkRelogin returns true, nothing further is shown.
                if (checkRelogin(tagListResult)) {
                    return;
                }

                boolean success = false;
                if (null != tagListResult) {
                    List<TagBean> list = tagListResult.getData();
                    // An empty or null list shows the "no results" toast and returns, leaving the
                    // previous results in the adapter.
                    if (null != list && list.size() > 0) {
                        success = true;
                        resultAdapter.setTags(list);
                    } else {
                        TopToast.makeToast(getString(R.string.me_tag_search_empty)).show();
                        return;
                    }
                }

                // Reached with success false only when the result itself is null, which shows the
                // "no results" text; the getMsg branch is not reached from the cases above.
                if (!success) {
                    TopToast.makeToast(null != tagListResult ? tagListResult.getMsg() : getString(R.string.me_tag_search_empty)).show();
                }
            }
        });
    }

    @Override
    public void onTagClick(String tag) {
        Intent intent = new Intent();
        // "search_result" is the key UserTagActivity reads for request code 32768.
        intent.putExtra("search_result", tag);
        setResult(RESULT_OK, intent);
        finish();
    }
}
