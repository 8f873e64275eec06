/*
 * Shows one campaign's details and lets the user apply to it. onCreate binds the views, then
 * initData reads the campaign id from the intent and calls loadCampaignDetail. A successful load
 * goes through bindCampaign, which fills the views, sets the attend button state and stores the
 * bean that joinCampaign later reads. Both requests show the shared loading dialog first and
 * dismiss it in every callback. When checkRelogin reports true, each stops before showing any
 * result.
 */
package cn.dalbevia.marsroom.features.campaign;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.dalbevia.commonutils.DateUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.CampaignDetailResult;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

public class CampaignDetailActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView contentRoot;
    private FrameLayout contentPlaceholder;

    private TextView attendButton;
    private TextView titleView;
    private ImageView thumbView;
    private TextView timeView;
    private TextView attendCountView;
    private TextView locationView;
    private TextView descView;

    private Dialog loadingDialog;
    /**
     * Read from the intent once and sent with both the detail and the apply requests.
     */
    private long campaignId;
    /**
     * Null until bindCampaign gets non-null data; the attend click does nothing while it is null.
     */
    private CampaignDetailResult.DataBean campaign; //活动内容bean

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_detail);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        contentRoot = (ScrollView) findViewById(R.id.campaign_detail_content_root);
        contentPlaceholder = (FrameLayout) findViewById(R.id.campaign_detail_content_placeholder);
        findViewById(R.id.campaign_detail_back).setOnClickListener(this);
        attendButton = (TextView) findViewById(R.id.campaign_detail_attend);
        attendButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.campaign_detail_title);
        thumbView = (ImageView) findViewById(R.id.campaign_detail_thumb);
        timeView = (TextView) findViewById(R.id.campaign_detail_time);
        attendCountView = (TextView) findViewById(R.id.campaign_detail_attend_count);
        locationView = (TextView) findViewById(R.id.campaign_detail_location);
        descView = (TextView) findViewById(R.id.campaign_detail_desc);
        // Built once and reused by both requests, so only one loading dialog exists per screen.
        this.loadingDialog = DialogUtils.createLoadingDialog(this, false);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, and that id is still sent to the server.
        campaignId = getIntent().getLongExtra("campaign_id", 0L);
        loadCampaignDetail();
    }

    private void loadCampaignDetail() {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getCampaignDetail(campaignId, new JsonCallback<CampaignDetailResult>() {
            @Override
            public void onSuccess(CampaignDetailResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                // The dialog is already dismissed at this point, so an early return leaves no
                // spinner behind.
                if (checkRelogin(response)) {
                    return;
                }
                boolean detailOK = false;
                // Code 0 counts as success even when the data is null; bindCampaign then only
                // reveals the content area.
                if (response != null && response.getCode() == 0) {
                    detailOK = true;
                    CampaignDetailResult.DataBean dataBean = response.getData();
                    bindCampaign(dataBean);
                }
                if (!detailOK) {
                    // A null response shows the generic network error, and a non-zero code shows
                    // the server's own message.
                    TopToast.makeToast(response == null ? getString(R.string.network_error) : response.getMsg()).show();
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

    private void bindCampaign(CampaignDetailResult.DataBean data) {
        // The content is revealed before the null check, so empty data still hides the
        // placeholder.
        contentRoot.setVisibility(View.VISIBLE);
        contentPlaceholder.setVisibility(View.GONE);
        if (data != null) {
            this.campaign = data;
            String title = data.getTitle();
            String thumbUrl = data.getAvatar();
            long startTime = data.getStart_time();
            long endTime = data.getEnd_time();
            List<CampaignDetailResult.DataBean.JoinListBean> attendList = data.getJoin_list();
            // The attendee count is the size of the join list; a null list counts as 0.
            int attendCount = attendList == null ? 0 : attendList.size();
            // A null site gives an empty location instead of a null dereference.
            String location = data.getSite() == null ? "" : data.getSite().getAddress();
            // Only the value 1 means already applied; any other value leaves the button enabled.
            boolean applied = data.getApplied() == 1;
            String desc = data.getEvent_text();
            titleView.setText(title);
            attendCountView.setText(String.format(getString(R.string.campaign_attend_count), attendCount));
            ImageLoader.getInstance().loadImage(this, thumbUrl, thumbView, MarsRoomApp.defaultOptions);
            String startDateTimeStr = DateUtil.formatTimestamp(startTime, "yyyy-MM-dd h:mmaa");
            String endDateTimeStr = DateUtil.formatTimestamp(endTime, "yyyy-MM-dd h:mmaa");
            StringBuilder contentBuider = new StringBuilder();
            // Each formatted string has one space, between date and clock time, so index 1 is the
            // time. For example, "yyyy-MM-dd h:mmaa" output ending in "2:30PM" gives "2:30PM", and
            // the view shows "2:30PM-4:00PM". Dates are dropped.
            String[] startDateTimes = startDateTimeStr.split(" ");
            String[] endDateTimes = endDateTimeStr.split(" ");
            String startTimes = startDateTimes[1];
            String endTimes = endDateTimes[1];
            contentBuider.append(startTimes);
            contentBuider.append("-");
            contentBuider.append(endTimes);
            timeView.setText(contentBuider.toString());
            locationView.setText(location);
            descView.setText(desc);
            // endTime is compared directly with System.currentTimeMillis(). An ended campaign
            // takes priority over the applied state. If neither holds, the button keeps its layout
            // state.
            if (endTime < System.currentTimeMillis()) {
                attendButton.setEnabled(false);
                attendButton.setText(getString(R.string.status_time_out));
            } else if (applied) {
                attendButton.setEnabled(false);
                attendButton.setText(getString(R.string.campaign_attend_applied));
            }
        }
    }

    private void joinCampaign() {
        // Reads campaign, which only bindCampaign sets for non-null data. Without it there is
        // nothing to apply to.
        if (campaign == null) {
            return;
        }
        DialogUtils.showDialog(loadingDialog);
        // The applied value sent is the one from the last detail load; a successful apply below
        // does not change it.
        ApiClient.attendCampaign(campaignId, campaign.getApplied(), new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response, int id) {
                super.onSuccess(response, id);
                DialogUtils.dismissDialog(loadingDialog);
                if (checkRelogin(response)) {
                    return;
                }
                boolean applyOk = false;
                if (response != null && response.getCode() == 0) {
                    applyOk = true;
                    // After a successful apply, the button is disabled so the same request cannot
                    // be sent again from this screen.
                    attendButton.setEnabled(false);
                    attendButton.setText(getString(R.string.campaign_attend_applied));
                    TopToast.makeToast(getString(R.string.campaign_attend_apply_tip)).show();
                }
                if (!applyOk) {
                    // A null response gets the apply-specific error text; otherwise the server
                    // message is shown.
                    TopToast.makeToast(response == null ? getString(R.string.campaign_attend_apply_error) : response.getMsg()).show();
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

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; any other id is ignored.
        int id = v.getId();
        if (id == R.id.campaign_detail_attend) {
            joinCampaign();
        } else if (id == R.id.campaign_detail_back) {
            finish();
        }
    }
}
