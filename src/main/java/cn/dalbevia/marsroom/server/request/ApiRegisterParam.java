/*
 * Holds registration fields with verifyCode as an int. The constructor takes password third,
 * before verifyCode, while the fields declare it last, so call sites must follow the constructor's
 * order.
 */
package cn.dalbevia.marsroom.server.request;

public class ApiRegisterParam {
    private String phoneNum;
    private String nickname;
    private int verifyCode;
    private String truename;
    private int gender;
    private String password;

    public ApiRegisterParam(String phoneNum, String nickname, String password, int verifyCode, String truename, int gender) {
        this.phoneNum = phoneNum;
        this.nickname = nickname;
        this.verifyCode = verifyCode;
        this.truename = truename;
        this.gender = gender;
        this.password = password;
    }
}
