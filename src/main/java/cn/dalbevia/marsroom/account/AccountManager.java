/*
 * Keeps the logged-in member in memory as an enum singleton and mirrors it to a preferences file
 * as Base64-encoded Gson JSON. readLocalUserInfo restores it at startup, saveUserInfo2Local writes
 * both copies, and clearLocalUserInfo wipes both; being logged in just means the in-memory member
 * is non-null. The counter helpers change only the in-memory object, so the stored copy lags until
 * the next save. The push token lives in the same file but is read and written straight from
 * preferences.
 */
package cn.dalbevia.marsroom.account;

import android.text.TextUtils;

import cn.dalbevia.commonutils.Base64Codec;
import cn.dalbevia.commonutils.GsonHolder;
import cn.dalbevia.commonutils.PreferencesUtil;
import cn.dalbevia.marsroom.app.MarsRoomApp;
import cn.dalbevia.marsroom.server.result.bean.MemberBean;

import java.nio.charset.StandardCharsets;

/**
 * get the user information data in the app
 */


public enum  AccountManager {
    INSTANCE;

    private static final String MARS_ROOM_ACCOUNT_FILE = "mars_room_account";
    private static final String ACCOUNT_USER = "user";//userinfo
    private static final String PUSH_TOKEN = "push_token";

    /**
     * Null means logged out; every getter below branches on this.
     */
    private MemberBean mUserInfo = null;//personalInfo

    public boolean isLogin(){
        return mUserInfo != null;
    }

    //global save userinfo
    public void saveUserInfo2Local(MemberBean memberBean){
        mUserInfo = memberBean;
        // Stored form: member to JSON, JSON to UTF-8 bytes, bytes to Base64; readLocalUserInfo
        // reverses exactly these steps.
        String base64String = Base64Codec.encode(GsonHolder.getGson().toJson(mUserInfo).getBytes(StandardCharsets.UTF_8));
        PreferencesUtil.putString(MarsRoomApp.getApplication(), MARS_ROOM_ACCOUNT_FILE, ACCOUNT_USER, base64String);
    }

    public void readLocalUserInfo(){
        // A missing or empty value leaves mUserInfo as it was, so the app starts logged out.
        String base64String = PreferencesUtil.getString(MarsRoomApp.getApplication(), MARS_ROOM_ACCOUNT_FILE, ACCOUNT_USER, null);
        if(!TextUtils.isEmpty(base64String)) {
            byte[] byteArray = Base64Codec.decode(base64String);
            String userString = new String(byteArray, StandardCharsets.UTF_8);
            if(!TextUtils.isEmpty(userString)) {
                // A parse failure is swallowed and leaves the previous value in place.
                try {
                    mUserInfo = GsonHolder.getGson().fromJson(userString, MemberBean.class);
                } catch (Exception e) {
                }
            }
        }
    }
    public String getPushToken(){
        return PreferencesUtil.getString(MarsRoomApp.getApplication(),
                MARS_ROOM_ACCOUNT_FILE, PUSH_TOKEN, null);
    }
    public void savePushToken(String  token){
        PreferencesUtil.putString(MarsRoomApp.getApplication(),
                MARS_ROOM_ACCOUNT_FILE, PUSH_TOKEN,token);
    }

    public void clearLocalUserInfo(){
        // Clears the whole file, so the saved push token is removed along with the member.
        PreferencesUtil.clear(MarsRoomApp.getApplication(), MARS_ROOM_ACCOUNT_FILE);
        mUserInfo = null;
    }

    public long getUserId(){
        // Returns -1 when logged out.
        return mUserInfo != null ? mUserInfo.getId() : -1;
    }
    public String getUserToken(){
        // When logged out this returns the four-letter string "null", not a null reference.
        return mUserInfo != null ? mUserInfo.getToken() : "null";
    }
    public MemberBean getSaveInfo(){return mUserInfo;}

    /**
     * Call these counter helpers only while logged in; they dereference mUserInfo without a check.
     */
    public void addFollowingCount() {
        int followingCount = mUserInfo.getFollowing_count();
        mUserInfo.setFollowing_count(followingCount + 1);
    }

    public void deleteFollowingCount() {
        int followingCount = mUserInfo.getFollowing_count();
        // Decrements stop at zero: 3 becomes 2, and 0 stays 0.
        mUserInfo.setFollowing_count(followingCount > 0 ? followingCount - 1 : 0);
    }

    public void addFansCount() {
        int followerCount = mUserInfo.getFollower_count();
        mUserInfo.setFollower_count(followerCount + 1);
    }

    public void deleteFansCount() {
        int followerCount = mUserInfo.getFollower_count();
        mUserInfo.setFollower_count(followerCount > 0 ? followerCount - 1 : 0);
    }

    public void addDemandCount() {
        int demandCount = mUserInfo.getDemand_count();
        mUserInfo.setDemand_count(demandCount + 1);
    }

    public void deleteDemandCount() {
        int demandCount = mUserInfo.getDemand_count();
        mUserInfo.setDemand_count((demandCount > 0 ) ? demandCount - 1 : 0);
    }

    public void addNewsCount() {
        int postCount = mUserInfo.getPost_count();
        mUserInfo.setPost_count(postCount + 1);
    }

    public void deleteNewsCount() {
        int postCount = mUserInfo.getPost_count();
        mUserInfo.setPost_count((postCount > 0 ) ? postCount - 1 : 0);
    }
}
