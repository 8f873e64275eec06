/*
 * Holds page number, page size and an int type; the constructor takes them in that order.
 */
package cn.dalbevia.marsroom.server.request;

public class APIDemandNewsListParam {
    private int pageNumber;
    private int pageSize;
    private int type;

    public APIDemandNewsListParam(int pageNumber, int pageSize, int type) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.type = type;
    }
}
