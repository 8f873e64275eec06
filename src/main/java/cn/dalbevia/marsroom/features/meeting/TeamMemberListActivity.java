/*
 * Lets the user tick members of one team and hands the ticked list back through EventBus. The team
 * id and the ids already chosen come from the intent. The team detail is then fetched, each
 * returned member whose id appears in that array is marked checked, and the current user is taken
 * out of the list before it reaches the adapter. Tapping complete posts the adapter's checked
 * members as a MemberListHolder on the default bus and closes the screen; the back button closes
 * it without posting.
 */
package cn.dalbevia.marsroom.features.meeting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.dalbevia.marsroom.R;
import cn.dalbevia.marsroom.account.AccountManager;
import cn.dalbevia.marsroom.app.BaseActivity;
import cn.dalbevia.marsroom.features.meeting.adapter.MemberListAdapter;
import cn.dalbevia.marsroom.features.meeting.model.MemberHolders;
import cn.dalbevia.marsroom.server.ApiClient;
import cn.dalbevia.marsroom.server.JsonCallback;
import cn.dalbevia.marsroom.server.result.TeamDetailResult;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;
import cn.dalbevia.marsroom.server.result.bean.TeamBean;
import cn.dalbevia.marsroom.tools.dialog.DialogUtils;
import cn.dalbevia.marsroom.tools.toast.TopToast;

import java.util.List;

import okhttp3.Call;

public class TeamMemberListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView memberList;
    private TextView selectCompleteText;
    private MemberListAdapter memberAdapter;
    private long teamId;
    private Dialog loadingDialog;
    /**
     * Ids preselected by the caller; this may be null when the intent carries no array, and the
     * response handler checks for that.
     */
    private long[] memberIds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member_list);
        initView();
        initData();
    }

    @Override
    protected void initView() {
        memberList = findViewById(R.id.team_member_recycler);
        memberList.setItemAnimator(null);
        memberList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        memberAdapter = new MemberListAdapter();
        memberList.setAdapter(memberAdapter);
        findViewById(R.id.team_member_back).setOnClickListener(this);
        selectCompleteText = findViewById(R.id.team_member_select_complete);
        selectCompleteText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        loadingDialog = DialogUtils.createLoadingDialog(this,false);
        Intent intent = getIntent();
        // Defaults to -1 when the intent has no team id, and is sent as is to the detail request.
        teamId = intent.getLongExtra("team_id",-1);
        memberIds = intent.getLongArrayExtra("member_id");
        loadTeamMembers();
    }

    private void loadTeamMembers() {
        DialogUtils.showDialog(loadingDialog);
        ApiClient.getTeamDetail(teamId, new JsonCallback<TeamDetailResult>() {
            @Override
            public void onSuccess(TeamDetailResult result, int id) {
                super.onSuccess(result, id);
                DialogUtils.dismissDialog(loadingDialog);
                // Stops here when checkRelogin returns true, so the list is not filled and no
                // toast is shown.
                if (checkRelogin(result)){return;}
                boolean isOk = false;
                if (result !=null && result.getCode() == 0) {
                    TeamBean team = result.getData();
                    if (team != null) {
                        isOk = true;
                        List<MemberBean> members = team.getMembers();
                        MemberBean needRemove = null;
                        long me = AccountManager.INSTANCE.getUserId();
                        // Each member is compared with every preselected id; a match only sets
                        // checked and never clears it, so members missing from the array keep the
                        // checked state the bean already has.
                        for (MemberBean m:members){
                            long memberId =m.getId();
                            if (memberIds !=null){
                                for (long l:memberIds){
                                    if (l==memberId){
                                        m.setChecked(true);
                                    }
                                }
                            }
                            // Only the last member whose id equals the current user id is
                            // remembered.
                            if (memberId == me){
                                needRemove = m;
                            }
                        }
                        if (needRemove != null){
                            // Removal happens after the loop, because removing from the list
                            // during the for-each loop would throw a
                            // ConcurrentModificationException.
                            members.remove(needRemove);
                        }
                        memberAdapter.setMembers(members);
                    }
                }
                if (!isOk) {
                    // Shows the server message, or a local failure string when the reply is null.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.team_member_back:
                finish();
                break;
            case R.id.team_member_select_complete:
                List<MemberBean> members = memberAdapter.getCheckedMembers();
                // Nothing is posted when the adapter returns null, but the screen still closes.
                if (members != null){
                    EventBus.getDefault().post(new MemberHolders.MemberListHolder(members));
                }
                finish();
                break;
        }
    }
}
