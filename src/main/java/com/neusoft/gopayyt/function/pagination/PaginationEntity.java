package com.neusoft.gopayyt.function.pagination;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged server list: the page number served, the page size, the total number of
 * records and the records of this page.
 */
public class PaginationEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int pageNo;
    private int pageSize;
    private int totalCount;
    private List<T> list;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Total across all pages, not the size of this page's list; e.g. totalCount 45 with pageSize
     * 20 gives 3 pages, the last holding 5.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getList() {
        return list;
    }

    /**
     * May be null when unset; nothing here keeps its size within pageSize.
     */
    public void setList(List<T> list) {
        this.list = list;
    }
}
