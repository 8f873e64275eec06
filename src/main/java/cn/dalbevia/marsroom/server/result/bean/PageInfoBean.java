package cn.dalbevia.marsroom.server.result.bean;

/**
 * Paging state of a list response: the page just served, the page size and the total count.
 */
public class PageInfoBean {

    private int pageNumber;
    private int pageSize;
    private int total;

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
