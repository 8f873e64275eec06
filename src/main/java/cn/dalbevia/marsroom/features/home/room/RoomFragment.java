/*
 * Builds the home room screen: a set of entry buttons that open the community, benefit, meeting,
 * operation, paint and team screens, plus a horizontal list of recommended teams loaded once when
 * the view is built. The seat button first asks the server for a current billing behind a loading
 * dialog. A code 0 result opens the time-out billing screen; any other result, or an error, leads
 * to the QR scan screen after any denied permissions have been requested. The permission result
 * callback re-enters the same scan check once every requested permission is granted.
 */
package cn.dalbevia.marsroom.features.home.room;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.app.BaseFragment;
import cn.dalbevia.marsroom.features.cassette.CassetteBillingActivity;
import cn.dalbevia.marsroom.features.community.MyCommunityActivity;
import cn.dalbevia.marsroom.features.meeting.CommunityAreaPreviewActivity;
import cn.dalbevia.marsroom.features.room.OperationActivity;
import cn.dalbevia.marsroom.features.room.TeamDescDetail;
import cn.dalbevia.marsroom.features.room.TeamListActivity;
import cn.dalbevia.marsroom.features.room.adapter.TeamRecommendAdapter;
import cn.dalbevia.marsroom.features.room.benefit.BenefitHomeActivity;
import cn.dalbevia.marsroom.features.room.item.TeamRecommendItem;
import cn.dalbevia.marsroom.features.room.paint.PaintHomeActivity;
import cn.dalbevia.marsroom.features.zxing.ScanActivity;
import cn.dalbevia.marsroom.permission.PermissionHelper;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.marsroom.server.result.TeamListResult;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;

import java.util.List;

import okhttp3.Call;

public class RoomFragment extends BaseFragment implements View.OnClickListener, TeamRecommendItem.OnTeamClickListener {

    private TeamRecommendAdapter teamAdapter;

    private FrameLayout teamDivider;
    private RelativeLayout teamTitleArea;
    private RecyclerView teamRecyclerView;

    private Dialog loadingDialog;

    @Override
    public View createView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_room, container, false);

        view.findViewById(R.id.room_meeting).setOnClickListener(this);
        view.findViewById(R.id.room_seat).setOnClickListener(this);
        view.findViewById(R.id.room_all_commuity).setOnClickListener(this);
        view.findViewById(R.id.room_benefit).setOnClickListener(this);
        view.findViewById(R.id.room_operation).setOnClickListener(this);
        view.findViewById(R.id.room_paint).setOnClickListener(this);
        view.findViewById(R.id.room_team_more).setOnClickListener(this);

        teamDivider = (FrameLayout) view.findViewById(R.id.room_team_divider);
        teamTitleArea = (RelativeLayout) view.findViewById(R.id.room_team_title_area);
        teamRecyclerView = (RecyclerView) view.findViewById(R.id.room_team_recommend_list);
        initTeamList();
        loadTeams();

        // Made once per view and reused by every seat check; only checkSeatBilling shows it, and
        // that runs on a click, after this line.
        loadingDialog = DialogUtils.createLoadingDialog(getContext(), false);

        return view;
    }

    @Override
    public void onTeamClick(TeamBean team) {
        openTeamDetail(team);
    }

    private void initTeamList() {
        // With no item animator, replacing the teams redraws the rows without change animations.
        teamRecyclerView.setItemAnimator(null);
        teamRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        teamAdapter = new TeamRecommendAdapter();
        teamAdapter.setOnItemClickListener(this);
        teamRecyclerView.setAdapter(teamAdapter);
    }

    private void loadTeams() {
        // Only success is handled, with no relogin check. An error, or a null or empty list, never
        // changes visibility, so the team section keeps its layout visibility.
        ApiClient.getTeamRecommendations(1, 0, 5, new JsonCallback<TeamListResult>() {
            @Override
            public void onSuccess(TeamListResult result, int id) {
                super.onSuccess(result, id);
                if (result != null) {
                    List<TeamBean> teams = result.getData();
                    showTeams(teams);
                }
            }
        });
    }

    private void showTeams(List<TeamBean> teams) {
        // This only ever shows the section; it never hides it.
        if (teams != null && teams.size() > 0) {
            teamRecyclerView.setVisibility(View.VISIBLE);
            teamDivider.setVisibility(View.VISIBLE);
            teamTitleArea.setVisibility(View.VISIBLE);
            teamAdapter.setItems(teams);
        }
    }

    private void openMyCommunity() {
        Intent intent = new Intent(getContext(), MyCommunityActivity.class);
        startActivity(intent);
    }

    private void openOperation() {
        Intent intent = new Intent();
        intent.setClass(getContext(), OperationActivity.class);
        // The operation screen receives a page address under the user_type extra.
        intent.putExtra("user_type", "http://app.host.example/front/page/service");
        startActivity(intent);
    }

    private void openPaint() {
        startActivity(new Intent(getContext(), PaintHomeActivity.class));
    }

    private void openBenefit() {
        startActivity(new Intent(getContext(), BenefitHomeActivity.class));
    }

    private void openCommunityAreaPreview() {
        Intent intent = new Intent(getContext(), CommunityAreaPreviewActivity.class);
        startActivity(intent);
    }

    //返回成功时进入超时计费，否则进入扫码
    private void checkSeatBilling() {
        // The dialog is shown before the request and dismissed first in both callbacks, so it
        // closes whatever the outcome.
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getCurrentBilling(new JsonCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                // A relogin result stops here, with neither billing nor scanning opened.
                if (checkRelogin(result)) {
                    return;
                }
                // Code 0 means a billing is running, so time-out billing opens; a null result or
                // any other code is treated as no billing and goes on to scanning.
                if (result != null && result.getCode() == 0) {
                    openTimeOutBilling();
                } else {
                    scanOrRequestPermission();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                DialogUtils.dismissDialog(loadingDialog);
                // A failed request also falls through to scanning, after the dialog closes.
                scanOrRequestPermission();
            }
        });
    }

    private void openTimeOutBilling() {
        Intent intent = new Intent();
        intent.setClass(getContext(), CassetteBillingActivity.class);
        intent.putExtra("time_out_billing", true);
        startActivity(intent);
    }

    private void scanOrRequestPermission() {
        String[] permissionsRequest = PermissionHelper.getInstance().getDeniedPermissions(getContext()); //获取未允许的权能
        // A null array means nothing is denied, so the scan opens directly; otherwise only the
        // denied permissions are requested under request code 2.
        if (permissionsRequest == null) {
            startActivity(new Intent(getContext(), ScanActivity.class));
        } else {
            requestPermissions(permissionsRequest, 2);
        }
    }

    private void openTeamList() {
        startActivity(new Intent(getContext(), TeamListActivity.class));
    }

    /**
     * The team's id, name, tag and avatar are passed as extras.
     */
    private void openTeamDetail(TeamBean team) {
        Intent intent = new Intent(getContext(), TeamDescDetail.class);
        intent.putExtra("team_id", team.getId());
        intent.putExtra("team_name", team.getTeam_name());
        intent.putExtra("team_tag", team.getTeam_tag());
        intent.putExtra("team_image", team.getAvatar());
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result does nothing, so no scan opens until the seat button is pressed again.
        if (grantResults.length <= 0) { //grantResults为空的时候，有可能是弹框或其他情况
            return;
        }

        switch (requestCode) {
            case 2:
                // Any single denial ends the handling. When all are granted, the scan check runs
                // again and re-reads the denied list, opening the scan if none remain or
                // requesting again if some do.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) return;
                }
                scanOrRequestPermission();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // An id that is not listed falls through every case and does nothing.
        switch (v.getId()) {
            case R.id.room_all_commuity:    //房圈
                openMyCommunity();
                break;
            case R.id.room_benefit:     //优惠
                openBenefit();
                break;
            case R.id.room_meeting:     //会议
                openCommunityAreaPreview();
                break;
            case R.id.room_operation:   //运营
                openOperation();
                break;
            case R.id.room_paint:
                openPaint();
                break;
            case R.id.room_seat:
                checkSeatBilling();
                break;
            case R.id.room_team_more:   //查看所有群组
                openTeamList();
                break;
        }
    }
}
