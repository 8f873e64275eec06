/*
 * Shows one site's details and, when a door id is given, offers a button to open that door.
 * initData reads the site and door ids from the intent and calls loadCommunity. loadCommunity
 * fetches the site, and bindCommunity fills the views and shows the done area only for a positive
 * door id. The done button calls openDoor, which closes the screen on success and stays open on
 * any failure so the user can press again.
 */
package cn.dalbevia.marsroom.features.cassette;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.CommunityDetailResult;
import cn.dalbevia.marsroom.server.result.bean.SiteBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

public class StartCassetteActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout doneArea;
    private ScrollView scrollRoot;
    private FrameLayout placeholder;

    private ImageView thumbView;
    private TextView nameView;
    private TextView locationView;
    private TextView priceView;
    private TextView descView;
    private TextView doneButton;
    private long communityId; //场地id
    private long doorId; //门锁id
    private Dialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_detail_activity);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        doneArea = (FrameLayout) findViewById(R.id.community_detail_done_area);
        scrollRoot = (ScrollView) findViewById(R.id.community_detail_scroll_root);
        placeholder = (FrameLayout) findViewById(R.id.community_detail_content_placeholder);

        thumbView = (ImageView) findViewById(R.id.community_detail_thumb);
        nameView = (TextView) findViewById(R.id.community_detail_name);
        locationView = (TextView) findViewById(R.id.community_detail_location);
        priceView = (TextView) findViewById(R.id.community_detail_price);
        descView = (TextView) findViewById(R.id.community_detail_desc);
        doneButton = (TextView) findViewById(R.id.community_detail_done);
        findViewById(R.id.community_detail_back).setOnClickListener(this);
        doneButton.setOnClickListener(this);
        // Built once and reused by both requests.
        this.loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    protected void initData() {
        // Missing extras give 0. A door id of 0 keeps the open-door area out of bindCommunity's
        // reveal.
        communityId = getIntent().getLongExtra("community_id", 0L);
        doorId = getIntent().getLongExtra("door_id", 0L);
        loadCommunity();
    }

    private void loadCommunity() {
        // The dialog is shown before the request, and each callback below dismisses it.
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getSiteInfo(communityId, new JsonCallback<CommunityDetailResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(CommunityDetailResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean siteOK = false;
                if (response != null && response.getCode() == 0) {
                    SiteBean data = response.getData();
                    // A code-0 response with null data counts as a failure, and its server message
                    // is shown.
                    if (data != null) {
                        siteOK = true;
                        bindCommunity(data);
                    }
                }
                if (!siteOK) {
                    // A null response gets the site-specific error text instead of the generic
                    // network error.
                    TopToast.makeToast(response == null ? getString(R.string.community_detail_error) : response.getMsg()).show();
                }
            }
        });
    }

    private void bindCommunity(SiteBean data) {
        if (data != null) {
            // Only a positive door id reveals the done area. Zero or negative ids leave it as the
            // layout defines.
            if (doorId > 0) {
                doneArea.setVisibility(View.VISIBLE);
            }
            scrollRoot.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
            String name = data.getSite_name();
            List<SiteBean.ImagesBean> thumbList = data.getImages();
            // Only the first image's thumb is used, and a null or empty list gives an empty URL.
            String thumbUrl = thumbList == null || thumbList.isEmpty() ? "" : thumbList.get(0).getThumb();
            String addrss = data.getAddress();
            String desc = data.getRemarks();
            int price = data.getGo_point();
            nameView.setText(name);
            ImageLoader.getInstance().loadImage(this, thumbUrl, thumbView, MarsRoomApp.defaultOptions);
            locationView.setText(addrss);
            descView.setText(desc);
            // The price is shown as a bare number, without the formatted string the billing screen
            // uses.
            priceView.setText(price + "");
        }
    }

    private void openDoor() {
        DialogUtils.showDialog(loadingDialog);
        // The door id is not checked here; only the done area's visibility keeps the button from
        // being reached without one.
        ApiClient.openDoor(communityId, doorId, new JsonCallback<BaseResult>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                TopToast.makeToast(getString(R.string.network_error)).show();
            }

            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                if (response != null && response.getCode() == 0) {
                    // The screen closes only on success. A failure response shows a toast and
                    // leaves the screen open.
                    TopToast.makeToastWithDuration(getString(R.string.open_door_success), 1).show();
                    finish();
                } else {
                    TopToast.makeToast(response == null ? getString(R.string.open_door_error) : response.getMsg())
                            .show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; any other id is ignored.
        int id = v.getId();
        if (id == R.id.community_detail_back) {
            finish();
        } else if (id == R.id.community_detail_done) {
            openDoor();
        }
    }
}
