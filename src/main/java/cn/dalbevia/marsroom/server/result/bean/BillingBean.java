package cn.dalbevia.marsroom.server.result.bean;

/**
 * One wallet bill: what it was for, when, and the signed amount (direction is the sign text).
 */
public class BillingBean {

    private String biz_type;
    private long update_time;
    private String direction;
    private String amount;

    public String getBiz_type() {
        return biz_type;
    }

    public void setBiz_type(String biz_type) {
        this.biz_type = biz_type;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
