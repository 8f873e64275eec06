/*
 * Benefit landing screen that sends two list requests together from initData. One adds horizontal
 * items to the root layout and the other adds vertical items to the recommend list. A shared
 * counter keeps a single loading dialog up until both have answered. The search box and the "more"
 * button open BenefitAllActivity, with or without a search key. Item taps come back to this
 * activity as the OnBenefitClickListener and open BenefitDetailActivity.
 */
package cn.dalbevia.marsroom.features.room.benefit;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.room.benefit.item.BenefitHorizontalItem;
import cn.dalbevia.marsroom.features.room.benefit.item.BenefitVerticalItem;
import cn.dalbevia.marsroom.features.room.benefit.item.OnBenefitClickListener;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BenefitListResult;
import cn.dalbevia.marsroom.server.result.bean.BenefitBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;

import java.util.List;

import okhttp3.Call;

public class BenefitHomeActivity extends BaseActivity implements View.OnClickListener, OnBenefitClickListener {
    private LinearLayout recommendList;
    private EditText searchEdit;
    private LinearLayout rootLayout;

    private Dialog loadingDialog;
    /**
     * Count of list requests in flight. Each showLoading must be matched by exactly one
     * hideLoading, on either the success or the error path.
     */
    private int pendingRequests;

    @Override
    protected void onCreate(@Nullable Bundle saveInstance) {
        super.onCreate(saveInstance);

        setContentView(R.layout.activity_benefit_home);

        initView();
        initData();
    }

    @Override
    protected void initView() {
        recommendList = findViewById(R.id.benefit_home_recommend_list);
        rootLayout = findViewById(R.id.benefit_home_root);
        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        findViewById(R.id.benefit_home_back).setOnClickListener(this);
        findViewById(R.id.benefit_home_more).setOnClickListener(this);

        searchEdit = findViewById(R.id.benefit_home_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // getText may be null, and a null or empty keyword does not launch a search.
                    String keyword = (searchEdit.getText() == null ? null : searchEdit.getText().toString());
                    if(!TextUtils.isEmpty(keyword)) {
                        // Cleared before launching, so the box is empty when the user comes back.
                        searchEdit.setText("");

                        Intent intent = new Intent();
                        intent.setClass(BenefitHomeActivity.this, BenefitAllActivity.class);
                        intent.putExtra("search_key", keyword);
                        startActivity(intent);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // The two requests are sent back to back, and their responses may arrive in either order.
        loadHorizontalList();
        loadVerticalList();
    }

    private void loadVerticalList() {
        showLoading();
        // List type 1, page 0, size 10 and no search key; the horizontal request differs only in
        // the first argument.
        ApiClient.getBenefitList(1, 0, 10, null, new JsonCallback<BenefitListResult>() {
            @Override
            public void onSuccess(BenefitListResult result, int id) {
                super.onSuccess(result, id);
                // Decremented before checkRelogin, so an early return still lets the dialog close.
                hideLoading();

                if(checkRelogin(result)) {
                    return;
                }

                if(result != null && result.getCode() == 0) {
                    List<BenefitBean> beans = result.getData();
                    if(beans != null && beans.size() > 0) {
                        for (BenefitBean bean : beans) {
                            BenefitVerticalItem item = new BenefitVerticalItem(BenefitHomeActivity.this);
                            item.bind(bean, BenefitHomeActivity.this);
                            // Items are appended after any existing children. initData runs once
                            // from onCreate, so no clearing is done.
                            recommendList.addView(item);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                hideLoading();
            }
        });
    }

    private void loadHorizontalList() {
        showLoading();
        ApiClient.getBenefitList(0, 0, 10, null, new JsonCallback<BenefitListResult>() {
            @Override
            public void onSuccess(BenefitListResult result, int id) {
                super.onSuccess(result, id);
                hideLoading();

                if(checkRelogin(result)) {
                    return;
                }

                if(result != null && result.getCode() == 0) {
                    List<BenefitBean> beans = result.getData();
                    if(beans != null && beans.size() > 0) {
                        for(int i = 0; i < beans.size(); i++) {
                            BenefitBean bean = beans.get(i);
                            BenefitHorizontalItem item = new BenefitHorizontalItem(BenefitHomeActivity.this);
                            // bind receives a 1-based rank: the first bean gets 1 and the tenth
                            // gets 10.
                            item.bind(i+1, bean, BenefitHomeActivity.this);
                            // Added as the last children of rootLayout, after the views from the
                            // layout file.
                            rootLayout.addView(item);
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                hideLoading();
            }
        });
    }

    // The dialog is shown for the first pending request and dismissed after the last one finishes
    private void showLoading() {
        pendingRequests++;

        if(pendingRequests == 1) {
            DialogUtils.showDialog(loadingDialog);
        }
    }

    private void hideLoading() {
        // Example: two requests raise the count to 2; the first response brings it to 1 and leaves
        // the dialog up, and the second brings it to 0 and dismisses it.
        pendingRequests--;

        if(pendingRequests == 0) {
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public void onBenefitClick(BenefitBean bean) {
        if(bean != null) {
            long benefitId = bean.getId();

            Intent intent = new Intent();
            intent.setClass(this, BenefitDetailActivity.class);
            // Uses the same extra key that BenefitAllActivity sends, read by BenefitDetailActivity
            // as a long.
            intent.putExtra("benefit_id", benefitId);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.benefit_home_back:
                finish();
                break;
            case R.id.benefit_home_more:
                // No search_key extra is added, so BenefitAllActivity's searchKey is null: its
                // requests send null and its failure toast uses the non-search message.
                Intent intent = new Intent();
                intent.setClass(this, BenefitAllActivity.class);
                startActivity(intent);
                break;
        }
    }
}
