/*
 * Holds one page of results with its position and totals, stored exactly as given. isFirstPage
 * compares with 1, so page numbers are 1-based.
 */
package meldevex.core.db;

import java.io.Serializable;
import java.util.List;

/**
 * 分页工具类
 */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 8263488114390983463L;

    private List<T> list;       //分页数据
    private int pageNumber;     //当前页码
    private int pageSize;       //每页记录数
    private int totalPage;      //总页数
    private long totalRow;      //总记录数

    public Page(List<T> list, int pageNumber, int pageSize, int totalPage, long totalRow) {
        this.list = list;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.totalPage = totalPage;
        this.totalRow = totalRow;
    }

    public List<T> getList() {
        return list;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public long getTotalRow() {
        return totalRow;
    }

    public boolean isFirstPage() {
        return pageNumber == 1;
    }

    public boolean isLastPage() {
        // With zero rows and totalPage 0, page 1 is not the last page.
        return pageNumber == totalPage;
    }
}
