/*
 * Holds a phone number and a password as given, with no accessors or checks.
 */
package cn.dalbevia.marsroom.server.request;

public class ApiLoginUserParam {
    private String phoneNum;
    private String password;

    public ApiLoginUserParam(String phoneNum, String password) {
        this.phoneNum = phoneNum;
        this.password = password;
    }
}
