/*
 * Shows one team's details from the server and lets the user join or leave it, or, as leader, open
 * the add-member screen. onCreate wires the views, then reads the team id and invite code from the
 * Intent and loads the team. The loaded TeamBean in team and the isMember flag are the state that
 * joinTeam, quitTeam and openAddUser rely on. Member avatars go into matesList at index 0, ahead
 * of the add-member item that initView placed first, which keeps that item last. The done button
 * sends a join or a quit request according to isMember, and each network call shows the loading
 * dialog until its callback runs.
 */
package cn.dalbevia.marsroom.features.me.team;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.me.item.TeamMatesIconItem;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.LoginResult;
import cn.dalbevia.marsroom.server.result.TeamDetailResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;
import cn.dalbevia.marsroom.tools.widgets.BamAutoLineList;

import java.util.List;

import okhttp3.Call;

/**
 * desc   : 队伍详情
 */

public class TeamDetailActivity extends BaseActivity implements View.OnClickListener, TeamMatesIconItem.OnIconClickListener {

    private BamAutoLineList matesList;
    private EditText        teamNameEdit;
    private TextView        teamSizeText;
    private TextView        leaderText;
    private TextView        managerText;
    private TextView        doneButton;
    
    private Dialog loadingDialog;

    /**
     * Stays hidden until enterManagerMode runs, and a successful load calls that only when the
     * current user is the team leader.
     */
    private TeamMatesIconItem addMemberItem; // 用来添加组员的item
    
    /**
     * Null until loadTeamDetail succeeds. joinTeam, quitTeam and openAddUser read its id, and they
     * become reachable only after that, because the done button and the add-member item stay
     * hidden until the load succeeds.
     */
    private TeamBean team;
    
    /**
     * Read from the invite_code extra, 0 when absent, and sent unchanged with the join request.
     */
    private int     inviteCode; // 进入组队 需要的邀请码
    /**
     * Set true when the loaded member list includes the current user or a join succeeds, and false
     * after a successful quit. It decides which request the done button sends.
     */
    private boolean isMember = false;
    
    /**
     * enterManagerMode and exitManagerMode both return early when already in the target state, so
     * repeated calls change nothing.
     */
    private Status managerStatus = Status.Manager_exit;
    
    private enum Status {
        // 管理队员中
        Manager_ing,
        // 不是管理队员的模式
        Manager_exit
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);
        // initView must run before initData, because the load callback writes to the views that
        // initView looks up.
        initView();
        initData();
    }

    @Override
    protected void initView() {
        matesList = findViewById(R.id.team_detail_mates_list);

        findViewById(R.id.team_detail_back).setOnClickListener(this);
        teamNameEdit = findViewById(R.id.team_detail_team_name_edit);
        teamSizeText = findViewById(R.id.team_detail_team_size);
        leaderText = findViewById(R.id.team_detail_leader);
        managerText = findViewById(R.id.team_detail_manager);
        managerText.setOnClickListener(this);
        doneButton = findViewById(R.id.team_detail_done);
        doneButton.setOnClickListener(this);
        doneButton.setVisibility(View.GONE); // 隐藏

        loadingDialog = DialogUtils.createLoadingDialog(this, false);

        addMemberItem = new TeamMatesIconItem(this, this);
        // -209715 是添加组员按钮的id
        addMemberItem.setIconResource(-209715, R.mipmap.ic_add_item);
        // Added before any member icon, so later inserts at index 0 keep it at the end of the
        // list.
        matesList.addView(addMemberItem);

        addMemberItem.setVisibility(View.GONE); // 隐藏
    }

    @Override
    protected void initData() {
        // A missing team_id extra becomes 0 and is still requested.
        long intentTeamId = getIntent().getLongExtra("team_id", 0);
        inviteCode = getIntent().getIntExtra("invite_code", 0);
        loadTeamDetail(intentTeamId);
    }

    private void loadTeamDetail(long teamId) {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getTeamDetail(teamId, new JsonCallback<TeamDetailResult>() {
            @Override
            public void onSuccess(TeamDetailResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);

                // When checkRelogin reports true, the callback stops here, before any view or
                // field is touched.
                if (checkRelogin(result)) {
                    return;
                }

                boolean success = false;
                // Success needs a non-null result, code 0 and non-null data. Anything else falls
                // through to the toast below.
                if(result != null && result.getCode() == 0){
                    if(result.getData() != null){
                        success = true;

                        team = result.getData();

                        String teamName = team.getTeam_name();
                        String teamLeader = "";
                        // Missing members give a size of 0, and a missing manager gives an empty
                        // leader name.
                        int teamSize = 0;

                        if(team.getMembers() != null){
                            teamSize = team.getMembers().size();
                        }
                        if(team.getManager() != null){
                            teamLeader = team.getManager().getNickname();
                        }
                        // 显示队名
                        teamNameEdit.setText(teamName);
                        // 显示人数
                        teamSizeText.setText(String.format(getString(R.string.team_size), teamSize));
                        leaderText.setText(teamLeader);
                        
                        // 设置管理角色隐藏，判断当前是否是队长的逻辑
                        long currectId = AccountManager.INSTANCE.getUserId();
                        // The manager toggle stays hidden. Only the leader gets the add-member item,
                        // through enterManagerMode below.
                        managerText.setVisibility(View.GONE);
                        // The manager's id is compared with the logged-in user id. The leader gets
                        // the add-member item and no join/quit button.
                        if(team.getManager() != null && team.getManager().getId() == currectId){ // 是队长的逻辑
                            enterManagerMode();
                            doneButton.setVisibility(View.GONE);
                        } else{ // 不是队长的逻辑
                            // 显示加入/退出按钮
                            doneButton.setVisibility(View.VISIBLE);
                        }

                        // Each icon is inserted at the front, so members A, B, C end up shown as
                        // C, B, A, followed by the add-member item.
                        List<MemberBean> members = team.getMembers();
                        
                        if (members != null) {
                            for (MemberBean item : members) {
                                addMemberIcon(item.getId(), item.getAvatar());
                                
                                // The same pass marks membership when any member id equals the
                                // current user id.
                                if(currectId == item.getId()){
                                    // 当前是队员
                                    isMember = true;
                                }
                            }
                        }
                        
                        if(isMember){
                            doneButton.setText(R.string.home_me_exit_team);
                        } else{
                            doneButton.setText(R.string.home_me_join_team);
                        }
                        
                    }
                }

                if (!success) {
                    // Null result gives the local failure text. Otherwise the server message is
                    // shown, even for code 0 with empty data.
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.me_team_detail_fail)).show();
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
     * Index 0 puts the new icon ahead of the existing icons and the add-member item.
     */
    private void addMemberIcon(long memberId, String iconUrl) {
        TeamMatesIconItem item = new TeamMatesIconItem(this, this);
        item.loadIcon(memberId, iconUrl);
        matesList.addView(item, 0);
    }

    /**
     * 删除视图item
     * 
     * @param memberId 用户id
     */
    private void removeMemberIcon(long memberId){
        if (matesList.getChildCount() <= 0) {
            return;
        }
        
        // Only the first icon with a matching member id is removed. The break also ends the loop
        // right after removeView shifts the remaining children.
        for (int i = 0; i < matesList.getChildCount(); i++) {
            View item = matesList.getChildAt(i);
            if (item instanceof TeamMatesIconItem) {
                TeamMatesIconItem teamItem = (TeamMatesIconItem) item;
                if(teamItem.getMemberId() == memberId){
                    matesList.removeView(teamItem);
                    break;
                }
            }
        }
    }

    // 进入批量管理队员功能
    private void enterManagerMode() {
        // The early return means the label and visibility change only on a real transition.
        if (managerStatus == Status.Manager_ing) {
            return;
        }
        managerStatus = Status.Manager_ing;
        managerText.setText(R.string.complete);
        
        addMemberItem.setVisibility(View.VISIBLE);
    }

    // 退出批量管理队员功能
    private void exitManagerMode() {
        if (managerStatus == Status.Manager_exit) {
            return;
        }
        managerStatus = Status.Manager_exit;
        managerText.setText(R.string.manager);
        
        addMemberItem.setVisibility(View.GONE);
    }

    private void joinTeam(){
        DialogUtils.showDialog(loadingDialog);
        // Sends the loaded team's id together with the invite code read at start.
        ApiClient.joinTeam(team.getId(), inviteCode, new JsonCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                
                if(result != null){
                    switch (result.getCode()) {
                        // Codes 0 and -2 are handled the same way. -3 gets its own message, and
                        // any other code gets the generic failure text.
                        case 0:
                        case -2:{
                            // 申请加入队伍成功
                            TopToast.makeToast(getString(R.string.me_enter_team_success)).show();
                            // On success the label flips to quit and the user's own icon is added.
                            // The avatar comes from the saved info read before this response's
                            // member data is stored below.
                            doneButton.setText(R.string.home_me_exit_team);

                            // 添加item
                            addMemberIcon(AccountManager.INSTANCE.getUserId(), AccountManager.INSTANCE.getSaveInfo().getAvatar());

                            // 保存数据
                            MemberBean userInfo = result.getData();
                            // Member data from the server, when present, replaces the locally
                            // saved user info.
                            if(userInfo != null){
                                AccountManager.INSTANCE.saveUserInfo2Local(userInfo);
                            }
                            
                            // The next tap on the done button will send a quit request.
                            isMember = true;
                            
                            break;
                        }
                        case -3:{
                            // 申请加入队伍失败：别的队伍
                            TopToast.makeToast(getString(R.string.me_enter_team_fail_another_team)).show();
                            break;
                        }
                        default:{
                            // 申请加入队伍失败
                            TopToast.makeToast(getString(R.string.me_enter_team_fail)).show();
                            break;
                        }
                    }
                } else{
                    // Reached only with null result, so the fallback text is what shows.
                    TopToast.makeToast(result != null ? result.getMsg() : getString(R.string.me_enter_team_fail)).show();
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
    
    private void quitTeam(){
        DialogUtils.showDialog(loadingDialog);
        
        ApiClient.quitTeam(team.getId(), new JsonCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);

                // Only code 0 changes the screen. Other codes and a null result only close the
                // dialog.
                if(result != null && result.getCode() == 0){
                    // Success reverses a join: the label flips back, the user's icon is removed by
                    // id and the saved info is refreshed.
                    doneButton.setText(R.string.home_me_join_team);
                    
                    // 移除item
                    removeMemberIcon(AccountManager.INSTANCE.getUserId());

                    // 保存数据
                    MemberBean userInfo = result.getData();
                    if(userInfo != null){
                        AccountManager.INSTANCE.saveUserInfo2Local(userInfo);
                    }

                    isMember = false;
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
        switch (v.getId()) {
            case R.id.team_detail_back:
                finish();
                break;

            case R.id.team_detail_manager:
                if (managerStatus == Status.Manager_ing) {
                    exitManagerMode();
                } else {
                    enterManagerMode();
                }
                break;

            case R.id.team_detail_done:
                // isMember changes only after a join or quit succeeds, so after a failed request
                // the next tap sends the same request again.
                if (!isMember) {
                    // 申请加入队伍
                    joinTeam();
                } else {
                    // 申请退出队伍
                    quitTeam();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIconClick(long memberId) {
        // Matches the value given to setIconResource for the add-member item in initView. Taps on
        // member icons do nothing here.
        if(memberId == -209715L){
            // 录入按钮 进入录入界面
            openAddUser();
        }
    }
    
    private void openAddUser(){
        Intent intent = new Intent();
        intent.setClass(this, AddNewUserActivity.class);
        // Passes the loaded team's id under the same team_id key that this screen reads from its
        // own Intent.
        intent.putExtra("team_id", team.getId());
        startActivity(intent);
    }

}
