/*
 * Holds paging state for incremental loading: init takes the server totals, addLoadedCount adds up
 * each batch, and the next 1-based page is derived from both; reset clears it before a reload.
 */
package com.alrolix.supervise.gty.utils;

/**
 * 分页游标：记录总数、每页条数与已加载条数，计算下一页的页码（从1开始）
 */
public class PageCursor {

	private int total;
	private int pageSize;
	private int loadedCount;

	/**
	 * 描述：根据服务器返回设置总数与页长
	 * @param total 总记录数
	 * @param pageLength 本页条数；页长取最长的一页，最后一页较短不会改变它
	 */
	public void init(int total, int pageLength) {
		this.total = total;
		// The page size only grows, so a short final page cannot shrink it.
		if (pageLength > pageSize) {
			pageSize = pageLength;
		}
	}

	public void addLoadedCount(int count) {
		loadedCount += count;
	}

	public int getLoadedCount() {
		return loadedCount;
	}

	public boolean hasMore() {
		return loadedCount < total;
	}

	/**
	 * 描述：计算下一次要加载的页码，未加载时为第1页
	 * @return
	 */
	public int caculateCurPageIndex() {
		// Example: a page size of 20 with 40 loaded gives page 3. With a zero page size, before
		// init, the result is 1 and no division by zero happens.
		return pageSize == 0 ? 1 : loadedCount / pageSize + 1;
	}

	public void reset() {
		total = 0;
		pageSize = 0;
		loadedCount = 0;
	}
}
