package cn.dalbevia.marsroom.server.result;

/**
 * Common part of every response: code 0 means success, -70 asks the user to log in again.
 */
public class BaseResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
