/*
 * Maps the routing info carried in an activity's launch intent to a target screen. startRouter
 * reads "router_page" from the "router_bundle" extra (as built by MarsRoomPushReceiver from a push
 * payload's page and extra fields), picks the destination activity by page name, renames the
 * numeric extras to that screen's own keys and starts it from the given activity. Nothing happens
 * when the bundle or page is absent or the page name is not listed.
 */
package cn.dalbevia.marsroom.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dalbevia.marsroom.features.campaign.CampaignDetailActivity;
import cn.dalbevia.marsroom.features.cassette.CassetteBillingActivity;
import cn.dalbevia.marsroom.features.chat.ChatActivity;
import cn.dalbevia.marsroom.features.demand.DemandDetailActivity;
import cn.dalbevia.marsroom.features.me.appoint.MyAppointActivity;
import cn.dalbevia.marsroom.features.me.wallet.WalletDetailActivity;
import cn.dalbevia.marsroom.features.meeting.MeetingDetailActivity;
import cn.dalbevia.marsroom.features.room.benefit.BenefitDetailActivity;

/**
 * 路由中间页面控制
 */
public enum RouterManager {
    INSTANCE;

    public void startRouter(Activity activity) {
        String page = null;
        Bundle bundle = activity.getIntent().getBundleExtra("router_bundle");
        if (bundle != null) {
            page = bundle.getString("router_page");
        }

        // Covers both a missing bundle and a missing or empty page name, so the switch never sees
        // null.
        if (TextUtils.isEmpty(page)) {
            return;
        }

        Intent intent = new Intent();
        // Page names not in the list below start nothing. Extras are read with getLong, which
        // returns 0 when the push omitted the key, so a screen may receive id 0.
        switch (page) {
            case "meetingDetail"://会议详情 {page: meetingDetail, meetingId: @number}
                intent.setClass(activity, MeetingDetailActivity.class);
                if (bundle != null) {
                    intent.putExtra("meeting_id", bundle.getLong("meetingId"));
                }
                activity.startActivity(intent);
                break;
            case "meetingAppoint"://我的预约 {page: meetingAppoint}
                // No extras are read for this page, so any sent in the payload are ignored.
                intent.setClass(activity, MyAppointActivity.class);
                activity.startActivity(intent);
                break;
            case "cassetteBilling"://卡带计费 {page: cassetteBilling, doorId: @number, siteId: @number}
                intent.setClass(activity, CassetteBillingActivity.class);
                if (bundle != null) {
                    // The payload's siteId is handed over under the key community_id.
                    intent.putExtra("door_id", bundle.getLong("doorId"));
                    intent.putExtra("community_id", bundle.getLong("siteId"));
                }
                activity.startActivity(intent);
                break;
            case "postDetail"://问题详情 {page: postDetail, postId: @number, type: @number}
                intent.setClass(activity, DemandDetailActivity.class);
                if (bundle != null) {
                    intent.putExtra("demand_id", bundle.getLong("postId"));
                    // Example: extra {postId: 42, type: 1} opens DemandDetailActivity with
                    // demand_id 42 and is_demand true; any other type, including a missing one
                    // read as 0, gives false.
                    intent.putExtra("is_demand", bundle.getLong("type") == 1);
                }
                activity.startActivity(intent);
                break;
            case "chatDetail"://聊天 {page: chatDetail, recipientId: @number}
                intent.setClass(activity, ChatActivity.class);
                if (bundle != null) {
                    intent.putExtra("recipient_id", bundle.getLong("recipientId"));
                }
                activity.startActivity(intent);
                break;
            case "campaignDetail"://活动详情 {page: campaignDetail, campaignId: @number}
                intent.setClass(activity, CampaignDetailActivity.class);
                if (bundle != null) {
                    intent.putExtra("campaign_id", bundle.getLong("campaignId"));
                }
                activity.startActivity(intent);
                break;
            case "benefitDetail"://优惠券详情 {page: benefitDetail, benefitId: @number}
                intent.setClass(activity, BenefitDetailActivity.class);
                if (bundle != null) {
                    intent.putExtra("benefit_id", bundle.getLong("benefitId"));
                }
                activity.startActivity(intent);
                break;
            case "myWallet":// {page: myWallet}
                intent.setClass(activity, WalletDetailActivity.class);
                activity.startActivity(intent);
                break;
        }
    }
}
