/*
 * Builds and posts requests to one JSON service endpoint. Each public method creates a SysParam
 * holding a numeric API code, gathers its business parameters in a request object or a hand-built
 * JsonObject, and passes both to sendRequest. sendRequest serializes them, signs them with the
 * secret set by init, wraps them with the signature into one JSON body and posts it through
 * OkHttpUtils to the URL from buildApiUrl. No method returns a value; every reply reaches the
 * caller only through the JsonCallback passed in. init must run before the first request so that
 * the signing secret is set.
 */
package cn.dalbevia.marsroom.server;

import android.content.Context;
import android.text.TextUtils;

import cn.dalbevia.commonutils.Base64Codec;
import cn.dalbevia.commonutils.GsonHolder;
import cn.dalbevia.commonutils.LocaleLanguage;
import cn.dalbevia.commonutils.StringHasher;
import cn.dalbevia.marsroom.server.request.APIAttendCampaignParam;
import cn.dalbevia.marsroom.server.request.APICampaignDetailParam;
import cn.dalbevia.marsroom.server.request.APICampaignListParam;
import cn.dalbevia.marsroom.server.request.APIDeletePostParam;
import cn.dalbevia.marsroom.server.request.APIDemandNewsDetailParam;
import cn.dalbevia.marsroom.server.request.APIDemandNewsListParam;
import cn.dalbevia.marsroom.server.request.APIGetBenefitDetail;
import cn.dalbevia.marsroom.server.request.APIGetTeamDeatilParam;
import cn.dalbevia.marsroom.server.request.APIGetUserInfoDetailParam;
import cn.dalbevia.marsroom.server.request.APIPostDemandParam;
import cn.dalbevia.marsroom.server.request.APIPostNewsFavAParam;
import cn.dalbevia.marsroom.server.request.APIPostTokenParam;
import cn.dalbevia.marsroom.server.request.ApiLoginUserParam;
import cn.dalbevia.marsroom.server.request.ApiRegisterParam;
import cn.dalbevia.marsroom.server.request.ApiSendVerifyCodeParam;
import cn.dalbevia.marsroom.server.request.SysParam;
import cn.dalbevia.marsroom.server.result.BaseResult;
import cn.dalbevia.okhttputils.OkHttpUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.util.List;

import okhttp3.MediaType;

public class ApiClient {

    private static String logTag = ApiClient.class.getSimpleName();
    /**
     * Set by init from ApiSecret and read by sign on every request; it stays null until init has
     * run.
     */
    private static String signSecret;

    private final static String noParams;

    //post 传输数据的格式为json
    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");


    /**
     * Code 1001 with the user name and password carried by a request object; the reply goes only
     * to the callback.
     */
    public static void login(String userName, String userPass, JsonCallback callback) {
        SysParam sysParam = new SysParam(1001);
        ApiLoginUserParam bizParam = new ApiLoginUserParam(userName, userPass);
        sendRequest(sysParam, bizParam, callback);
    }

    public static void logout(JsonCallback callback) {
        // A null business object makes sendRequest store biz_para as JSON null, and sign then
        // hashes only the secret and the system params.
        SysParam sysParam = new SysParam(1020);
        sendRequest(sysParam, null, callback);
    }

    public static void sendVerifyCode(String phoneNumber, JsonCallback callback) {
        SysParam sysParam = new SysParam(1002);
        ApiSendVerifyCodeParam bizParam = new ApiSendVerifyCodeParam(phoneNumber);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * The verification code travels as an int, together with the other sign-up fields, in one
     * request object.
     */
    public static void register(String phoneNumber, String nickname, String password,
                                int verifyCode, String trueName, int gender, JsonCallback callback) {
        SysParam sysParam = new SysParam(1003);
        ApiRegisterParam bizParam = new ApiRegisterParam
                (phoneNumber, nickname, password, verifyCode, trueName, gender);
        sendRequest(sysParam, bizParam, callback);
    }

    public static void getUserInfoDetail(long memberId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1004);
        APIGetUserInfoDetailParam bizParam = new APIGetUserInfoDetailParam(memberId);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * Sends the given token string under code 1005; nothing is stored locally.
     */
    public static void postToken(String token, JsonCallback callback) {
        SysParam sysParam = new SysParam(1005);
        APIPostTokenParam bizParam = new APIPostTokenParam(token);
        sendRequest(sysParam, bizParam, callback);
    }

    public static void getCommunityList(JsonCallback callback) {
        SysParam sysParam = new SysParam(1101);
        // No business parameters, as in logout.
        sendRequest(sysParam, null, callback);
    }

    /**
     * siteId, pageNumber and pageSize go in a request object as given, with no range checks here.
     */
    public static void getCampaignList(long siteId, int pageNumber, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1102);
        APICampaignListParam bizParam = new APICampaignListParam(siteId, pageNumber, pageSize);
        sendRequest(sysParam, bizParam, callback);
    }

    public static void getCampaignDetail(long campaignId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1103);
        APICampaignDetailParam bizParam = new APICampaignDetailParam(campaignId);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * The delete int is passed through unchanged. The same int-flag pattern is used for favorites,
     * blacklist and follows below.
     */
    public static void attendCampaign(long campaignId, int delete, JsonCallback callback) {
        SysParam sysParam = new SysParam(1104);
        APIAttendCampaignParam bizParam = new APIAttendCampaignParam(campaignId, delete);
        sendRequest(sysParam, bizParam, callback);
    }

    public static void getDemandNewsList(int pageNumber, int pageSize, int type, JsonCallback callback) {
        SysParam sysParam = new SysParam(1105);
        APIDemandNewsListParam bizParam = new APIDemandNewsListParam(
                pageNumber, pageSize, type);
        sendRequest(sysParam, bizParam, callback);
    }

    public static void getMemberPosts(long memberId, int pageNumber, int pageSize, int type, JsonCallback callback) {
        // A JsonObject is filled by hand here, which lets memberId be absent from the body.
        SysParam sysParam = new SysParam(1007);
        JsonObject jsonParams = new JsonObject();
        // A memberId of 0 or below leaves memberId out entirely. type, pageNumber and pageSize are
        // always sent.
        if (memberId > 0) {
            jsonParams.addProperty("memberId", memberId);
        }
        jsonParams.addProperty("type", type);
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getDemandNewsDetail(long postId, int type, JsonCallback callback) {
        SysParam sysParam = new SysParam(1106);
        APIDemandNewsDetailParam bizParam = new APIDemandNewsDetailParam(postId, type);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * This is the only method whose callback is typed, here to BaseResult, so JsonCallback maps
     * the reply into that class.
     */
    public static void favoriteNews(long postId, int delete, JsonCallback<BaseResult> callback) {
        SysParam sysParam = new SysParam(1107);
        APIPostNewsFavAParam bizParam = new APIPostNewsFavAParam(postId, delete);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * postId is sent only when positive, but repliedCommentId is sent when it is zero or more. A
     * reply id of 0 is therefore still sent as commentId, and only a negative id leaves it out.
     * content is always sent.
     */
    public static void commentPost(long postId, long repliedCommentId, String commentText, JsonCallback callback) {
        SysParam sysParam = new SysParam(1108);
        JsonObject jsonParams = new JsonObject();
        if (postId > 0) {
            jsonParams.addProperty("postId", postId);
        }
        if (repliedCommentId >= 0) {
            jsonParams.addProperty("commentId", repliedCommentId);
        }
        jsonParams.addProperty("content", commentText);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * isClosed is sent unchanged as demandStatus. postId is left out when demandId is 0 or below.
     */
    public static void updateDemandStatus(long demandId, int isClosed, JsonCallback callback) {
        SysParam sysParam = new SysParam(1115);
        JsonObject jsonParams = new JsonObject();
        if (demandId > 0) {
            jsonParams.addProperty("postId", demandId);
        }
        jsonParams.addProperty("demandStatus", isClosed);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * The attachment list is handed to the request object as is, so its FilePathBean entries are
     * serialized by Gson together with the text and class.
     */
    public static void postDemand(String demandText, int demandClass,
                                  List<APIPostDemandParam.FilePathBean> attachments, JsonCallback callback) {
        SysParam sysParam = new SysParam(1111);
        APIPostDemandParam bizParam = new APIPostDemandParam(demandText, demandClass, attachments);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * recommendType and paging are always sent. search is added only for non-empty text, so null
     * and "" both leave it out.
     */
    public static void getBenefitList(int recommendType, int pageNumber, int pageSize, String searchText, JsonCallback callback) {
        SysParam sysParam = new SysParam(1109);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("recommendType", recommendType);
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        if (!TextUtils.isEmpty(searchText)) {
            jsonParams.addProperty("search", searchText);
        }
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * searchType goes out under the key isHot, and searchKey is added only when the text is
     * non-empty.
     */
    public static void searchKeywords(int searchType, String searchText, JsonCallback callback) {
        SysParam sysParam = new SysParam(1023);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("isHot", searchType);
        if (!TextUtils.isEmpty(searchText)) {
            jsonParams.addProperty("searchKey", searchText);
        }
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getBenefitDetail(long benefitId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1110);
        APIGetBenefitDetail bizParam = new APIGetBenefitDetail(benefitId);
        sendRequest(sysParam, bizParam, callback);
    }

    public static void getTeamDetail(long teamId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1201);
        APIGetTeamDeatilParam bizParam = new APIGetTeamDeatilParam(teamId);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * Both the invite code and teamId are always sent, even when zero.
     */
    public static void joinTeam(long teamId, int inviteCode, JsonCallback callback) {
        SysParam sysParam = new SysParam(1202);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("invitionCode", inviteCode);
        jsonParams.addProperty("teamId", teamId);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void quitTeam(long teamId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1204);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("teamId", teamId);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * Only the member's invite code is sent, with no team id.
     */
    public static void joinTeamByInviteCode(int memberInvitionCode, JsonCallback callback) {
        SysParam sysParam = new SysParam(1205);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("invitionCode", memberInvitionCode);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void deletePost(long postId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1112);
        APIDeletePostParam bizParam = new APIDeletePostParam(postId);
        sendRequest(sysParam, bizParam, callback);
    }

    /**
     * siteId is left out when 0 or below, while meetingDate is always sent in whatever string form
     * the caller gives.
     */
    public static void getMeetingRoomBookings(long siteId, String date, JsonCallback callback) {
        SysParam sysParam = new SysParam(1301);
        JsonObject jsonParams = new JsonObject();
        if (siteId > 0) {
            jsonParams.addProperty("siteId", siteId);
        }
        jsonParams.addProperty("meetingDate", date);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * Same rule as getMeetingRoomBookings: meetingRoomId is sent only when positive, and
     * meetingDate always.
     */
    public static void getMeetingRoomStatus(long meetingRoomId, String date, JsonCallback callback) {
        SysParam sysParam = new SysParam(1302);
        JsonObject jsonParams = new JsonObject();
        if (meetingRoomId > 0) {
            jsonParams.addProperty("meetingRoomId", meetingRoomId);
        }
        jsonParams.addProperty("meetingDate", date);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * subject and comment are added without an empty check, unlike the optional fields in
     * updateProfile.
     */
    public static void bookMeetingRoom(long meetingRoomId, String date, String subject, String comment, long[] attendees, int start, int slots, JsonCallback callback) {
        SysParam sysParam = new SysParam(1303);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("meetingRoomId", meetingRoomId);
        jsonParams.addProperty("meetingDate", date);
        jsonParams.addProperty("meetingSubject", subject);
        jsonParams.addProperty("remark", comment);
        // A null attendees array leaves meetingJoin out. An empty array still sends an empty
        // meetingJoin list.
        if (attendees != null) {
            JsonArray jsonAttendees = new JsonArray();
            for (long attendee : attendees) {
                JsonObject jsonAttendee = new JsonObject();
                jsonAttendee.addProperty("memberId", attendee);
                jsonAttendees.add(jsonAttendee);
            }
            jsonParams.add("meetingJoin", jsonAttendees);
        }
        // each slot is half an hour, counted from midnight
        JsonArray jsonBookingTimeSlots = new JsonArray();
        // With slots 0 or below the loop adds nothing, and meetingTime is still sent as an empty
        // array.
        for (int slot = 0; slot < slots; ++slot) {
            int slotNumber = start + slot;
            // Example: start 17 with slots 3 gives slot numbers 17, 18 and 19, which become 8:30,
            // 9:00 and 9:30.
            int hour = slotNumber / 2;
            int minute = slotNumber % 2 == 0 ? 0 : 30;
            JsonObject jsonTimeSlot = new JsonObject();
            jsonTimeSlot.addProperty("hour", hour);
            jsonTimeSlot.addProperty("min", minute);
            jsonBookingTimeSlots.add(jsonTimeSlot);
        }
        jsonParams.add("meetingTime", jsonBookingTimeSlots);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * Only the booking id is sent; it is not checked for being positive.
     */
    public static void cancelBooking(long bookingId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1308);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("bookingId", bookingId);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getMemberListByType(long memberId, int type, int pageNumber, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1006);
        JsonObject jsonParams = new JsonObject();
        // Same rule as getMemberPosts: memberId is sent only when positive.
        if (memberId > 0) {
            jsonParams.addProperty("memberId", memberId);
        }
        jsonParams.addProperty("type", type);
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * Plain paging body with pageNumber and pageSize; getBillingList and getMyCampaigns build the
     * same shape under other API codes.
     */
    public static void getMyAppointments(int pageNumber, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1304);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getBillingList(int pageNumber, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1018);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getMyCampaigns(int pageNumber, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1022);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * topNumber is sent as given and is not checked here.
     */
    public static void getTopMembers(int topNumber, JsonCallback callback) {
        SysParam sysParam = new SysParam(1008);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("topNumber", topNumber);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * Only fields with content are sent: null or empty strings are left out, and gender is sent
     * only when 0 or more, so a negative gender omits it. memberTag is added without the empty
     * check.
     */
    public static void updateProfile(String nickname, String name, String email, int gender, String avatar, String introduction, String memberTag, JsonCallback callback) {
        SysParam sysParam = new SysParam(1009);
        JsonObject jsonParams = new JsonObject();
        if (!TextUtils.isEmpty(nickname)) {
            jsonParams.addProperty("nickname", nickname);
        }
        if (!TextUtils.isEmpty(name)) {
            jsonParams.addProperty("truename", name);
        }
        if (!TextUtils.isEmpty(email)) {
            jsonParams.addProperty("email", email);
        }
        if (gender >= 0) {
            jsonParams.addProperty("gender", gender);
        }
        if (!TextUtils.isEmpty(avatar)) {
            jsonParams.addProperty("avatar", avatar);
        }
        if (!TextUtils.isEmpty(introduction)) {
            jsonParams.addProperty("introduction", introduction);
        }
        jsonParams.addProperty("memberTag", memberTag);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * Both passwords are added as plain strings exactly as given; only the request signature is
     * computed here.
     */
    public static void changePassword(String oldPassword, String newPassword, JsonCallback callback) {
        SysParam sysParam = new SysParam(1019);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("oldPassword", oldPassword);
        jsonParams.addProperty("newPassword", newPassword);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * memberId goes out as blackMemberId alongside the delete flag, the same shape setFollow uses
     * with followedMemberId.
     */
    public static void setBlacklist(long memberId, int delete, JsonCallback callback) {
        SysParam sysParam = new SysParam(1010);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("blackMemberId", memberId);
        jsonParams.addProperty("delete", delete);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * pageNum is renamed to the pageNumber key used by every other paged call.
     */
    public static void getBlacklist(int pageNum, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1017);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("pageNumber", pageNum);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * recipient is always sent. chatText and chatImage are each added only when non-empty, so a
     * message can carry either, both, or neither.
     */
    public static void sendChat(long recipientId, String chatText, String chatImage, JsonCallback callback) {
        SysParam sysParam = new SysParam(1011);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("recipient", recipientId);
        if (!TextUtils.isEmpty(chatText)) {
            jsonParams.addProperty("chatText", chatText);
        }
        if (!TextUtils.isEmpty(chatImage)) {
            jsonParams.addProperty("chatImage", chatImage);
        }
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * History pages by chat id: lastChatId is sent as chatId together with pageSize, and no page
     * number is sent.
     */
    public static void getChatHistory(long recipientId, long lastChatId, int size, JsonCallback callback) {
        SysParam sysParam = new SysParam(1015);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("recipientId", recipientId);
        jsonParams.addProperty("chatId", lastChatId);
        jsonParams.addProperty("pageSize", size);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * The phone number is sent as the string given, under phoneNum, with teamId.
     */
    public static void inviteTeamMember(long teamId, String phoneNumber, JsonCallback callback) {
        SysParam sysParam = new SysParam(1203);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("teamId", teamId);
        jsonParams.addProperty("phoneNum", phoneNumber);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * recommendField goes out under the recommendType key, the same key getBenefitList uses.
     */
    public static void getTeamRecommendations(int recommendField, int pageNumber, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1206);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("recommendType", recommendField);
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * siteId is always sent here, even when 0, and the text goes out as requestText.
     */
    public static void submitFeedback(long siteId, String enquiryText, JsonCallback callback) {
        SysParam sysParam = new SysParam(1307);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("siteId", siteId);
        jsonParams.addProperty("requestText", enquiryText);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getRecentChats(JsonCallback callback) {
        SysParam sysParam = new SysParam(1021);
        // No business parameters, as in logout.
        sendRequest(sysParam, null, callback);
    }

    public static void setFollow(long memberId, int delete, JsonCallback callback) {
        SysParam sysParam = new SysParam(1016);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("followedMemberId", memberId);
        jsonParams.addProperty("delete", delete);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * Paging body for code 1113, the same shape as getBillingList.
     */
    public static void getMessageList(int pageNumber, int pageSize, JsonCallback callback) {
        SysParam sysParam = new SysParam(1113);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("pageNumber", pageNumber);
        jsonParams.addProperty("pageSize", pageSize);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getOnProgressMeetings(JsonCallback callback) {
        SysParam sysParam = new SysParam(1405);
        // No business parameters, as in logout.
        sendRequest(sysParam, null, callback);
    }

    public static void getOnProgressCassette(JsonCallback callback) {
        SysParam sysParam = new SysParam(1406);
        // No business parameters, as in logout.
        sendRequest(sysParam, null, callback);
    }

    /**
     * openDoor, closeDoor, openScannedDoor and getBillingByDoor all send siteId and doorId, always
     * and unchanged. Only the API code differs: 1305, 1306, 1401 and 1403.
     */
    public static void openDoor(long siteId, long doorId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1305);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("siteId", siteId);
        jsonParams.addProperty("doorId", doorId);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void closeDoor(long siteId, long doorId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1306);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("siteId", siteId);
        jsonParams.addProperty("doorId", doorId);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void openScannedDoor(long siteId, long doorId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1401);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("siteId", siteId);
        jsonParams.addProperty("doorId", doorId);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * The invite code is sent as a string, unlike the int invite codes of joinTeam and
     * joinTeamByInviteCode.
     */
    public static void openMeetingByCode(long meetingRoomId, long doorId, String inviteCode, JsonCallback callback) {
        SysParam sysParam = new SysParam(1402);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("meetingRoomId", meetingRoomId);
        jsonParams.addProperty("doorId", doorId);
        jsonParams.addProperty("inviteCode", inviteCode);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getBillingByDoor(long siteId, long doorId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1403);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("siteId", siteId);
        jsonParams.addProperty("doorId", doorId);
        sendRequest(sysParam, jsonParams, callback);
    }

    public static void getCurrentBilling(JsonCallback callback) {
        SysParam sysParam = new SysParam(1404);
        // No business parameters, as in logout.
        sendRequest(sysParam, null, callback);
    }

    /**
     * siteId is always sent here, even when 0, unlike the positive-only rule in
     * getMeetingRoomBookings.
     */
    public static void getSiteInfo(long siteId, JsonCallback callback) {
        SysParam sysParam = new SysParam(1114);
        JsonObject jsonParams = new JsonObject();
        jsonParams.addProperty("siteId", siteId);
        sendRequest(sysParam, jsonParams, callback);
    }

    /**
     * The params are typed as Object so that both request classes and JsonObjects go through the
     * same Gson serialization.
     */
    private static void sendRequest(Object sysParam, Object bizParam, JsonCallback callback) {
        // Each param is serialized once with the shared Gson. These exact strings are what sign
        // hashes, so the signed text matches the serialization made here.
        String strSysParam = sysParam == null ? null : GsonHolder.getGson().toJson(sysParam);
        String strBizParam = bizParam == null ? null : GsonHolder.getGson().toJson(bizParam);
        String signature = sign(strSysParam, strBizParam);

        JsonObject postDataJson = new JsonObject();
        // The strings are parsed back into trees so that sys_para and biz_para are nested objects
        // rather than quoted strings. JsonObject.add stores a null value as JSON null.
        postDataJson.add("sys_para", strSysParam == null ? null : jsonParser.parse(strSysParam));
        postDataJson.add("biz_para", strBizParam == null ? null : jsonParser.parse(strBizParam));
        postDataJson.addProperty("sign", signature);

        // The envelope holds sys_para, biz_para and sign, and is serialized once more as the
        // request body.
        String postData = GsonHolder.getGson().toJson(postDataJson);
        // execute hands the outcome of the post to the caller's callback; this method itself
        // returns before any reply.
        OkHttpUtils.postString()
                .mediaType(jsonType)
                .content(postData)
                .url(buildApiUrl())
                .build().execute(callback);
    }

    private static String buildApiUrl() {
        // The lang value is read from LocaleLanguage on every call, so a language change applies
        // to the next request.
        // The marsroom.api.url system property points runs and tests at another server.
        return System.getProperty("marsroom.api.url", "https://app.service.example/service") + "?lang=" + LocaleLanguage.getLanguage();
    }

    static {
        noParams =null;
    }

    /**
     * Must be called before any request with a Context that can reach the app's string resources.
     * Calling it again replaces the secret.
     */
    public static void init(Context context) {
        signSecret = ApiSecret.buildSecret(context);
    }

    // signature: Base64 of the hash over secret + system params + business params
    private static String sign(String strSysParam, String strBizParam) {
        // The parts are joined with no separator, and null or empty parts are skipped. A call with
        // no business params, such as logout, hashes only the secret plus the system JSON.
        String signature = signSecret;
        if (!TextUtils.isEmpty(strSysParam)) {
            signature += strSysParam;
        }
        if (!TextUtils.isEmpty(strBizParam)) {
            signature += strBizParam;
        }
        signature = StringHasher.hash(signature);
        // The hasher returns a String, so its UTF-8 bytes, not raw digest bytes, are what get
        // Base64-encoded.
        signature = Base64Codec.encode(signature.getBytes(Charset.forName("UTF-8")));
        return signature;
    }

    /**
     * Shared by all calls to sendRequest. Static initialization assigns it before any request
     * method can run.
     */
    private static JsonParser jsonParser = new JsonParser();
}
