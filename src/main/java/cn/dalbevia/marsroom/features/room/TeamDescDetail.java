/*
 * Shows a team's avatar, name, tags and introduction. The screen is first filled from intent
 * extras sent by the list screen. loadDetail then fetches the full record by team id and
 * overwrites those fields with the server's values. A loading dialog covers the request and is
 * dismissed on both success and error. The order in onCreate matters: initView must find the views
 * and build the dialog before initData fills the views and loadDetail shows the dialog.
 */
package cn.dalbevia.marsroom.features.room;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalbevia.commonutils.DensityUtil;
import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.TeamDetailResult;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.glide.ImageLoader;
import cn.dalbevia.marsroom.tools.glide.config.ImageOptions;

import okhttp3.Call;

/**
 * 群信息页面
 */
public class TeamDescDetail extends BaseActivity {

    private ImageView iconView;
    private TextView nameView;
    private LinearLayout tagsLayout;
    private TextView descView;

    private Dialog loadingDialog;
    private long teamId;

    /**
     * Uses the placeholder image while loading and on error. These options apply only to the
     * avatar taken from the intent; the server's avatar uses MarsRoomApp.defaultOptions.
     */
    private ImageOptions imageOptions = new ImageOptions.Builder()
            .placeholder(R.mipmap.ic_mars_placeholder)
            .error(R.mipmap.ic_mars_placeholder)
            .cacheResultOnly()
            .noFallback()
            .build();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_desc_detail);

        initView();

        initData();

        // 加载详细数据
        loadDetail();
    }

    @Override
    protected void initView() {
        iconView = findViewById(R.id.team_desc_detail_icon);
        nameView = findViewById(R.id.team_desc_detail_name);
        tagsLayout = findViewById(R.id.team_desc_detail_tags);
        descView = findViewById(R.id.team_desc_detail_desc);

        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        // 关闭
        findViewById(R.id.team_desc_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamDescDetail.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        // 获取显示的信息
        teamId = getIntent().getLongExtra("team_id", 0);
        // A missing team_id extra reads as 0, and loadDetail sends that 0.
        String name = getIntent().getStringExtra("team_name");
        String tag = getIntent().getStringExtra("team_tag");
        String img = getIntent().getStringExtra("team_image");

        // 显示
        nameView.setText(name);
        addTags(tag);
        ImageLoader.getInstance().loadImage(this, img, iconView, imageOptions);
    }

    // 标签
    private void addTags(String tag) {
        // Cleared first, so the server's tags replace the ones shown from the intent instead of
        // adding to them.
        tagsLayout.removeAllViews();

        // Null or empty input leaves the tag row empty.
        if (TextUtils.isEmpty(tag))
            return;

        // 5 dp converted to pixels for this screen. It is used both as the outer spacing of each
        // wrapper and as the inner padding of each label.
        int padding = DensityUtil.dp2px(this, 5.0F);

        // 分割标签
        String [] tagArr = tag.split(",");

        // String.split drops empty strings at the end, so "a,b," gives two tags, while "a,,b"
        // keeps an empty tag in the middle.
        for (String tagString : tagArr) {
            // 标签显示
            FrameLayout frameLayout = new FrameLayout(this);
            // The wrapper's side padding puts space between labels whose backgrounds would
            // otherwise touch.
            frameLayout.setPadding(padding, 0, padding, 0);

            TextView tagView = new TextView(this);
            tagView.setText(tagString);
            tagView.setPadding(padding, 0, padding, 0);
            tagView.setTextSize(12);
            // ARGB colours: opaque white text on a gray background with alpha 0x66.
            tagView.setTextColor(0xffffffff);
            tagView.setBackgroundColor(0x66666666);

            // 添加标签
            frameLayout.addView(tagView);

            tagsLayout.addView(frameLayout);
        }
    }

    // 加载详细
    private void loadDetail() {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getTeamDetail(teamId, new JsonCallback<TeamDetailResult>() {
            @Override
            public void onSuccess(TeamDetailResult respData, int sequence) {
                super.onSuccess(respData, sequence);

                DialogUtils.dismissDialog(loadingDialog);

                // A null response or null data keeps the values shown from the intent.
                if (respData == null) {
                    return;
                }

                TeamBean teamData = respData.getData();
                if (teamData == null) {
                    return;
                }

                // 显示
                descView.setText(teamData.getIntroduction());
                // The introduction comes only from the server, so it stays blank until this reply
                // arrives. Name and tags replace the intent values.
                nameView.setText(teamData.getTeam_name());
                addTags(teamData.getTeam_tag());

                ImageLoader.getInstance().loadImage(TeamDescDetail.this, teamData.getAvatar(), iconView,
                        MarsRoomApp.defaultOptions);
            }

            @Override
            public void onError(Call call, Exception e, int sequence) {
                super.onError(call, e, sequence);

                // On error only the dialog closes; the intent values stay on screen and no message
                // is shown.
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }
}
