package com.alrolix.supervise.gty.bean;

/**
 * <p>description: 首页统计卡片，GET_HOME_DATA 返回的 data.statistic 项</p>
 * Every value is text: count is the decimal count shown on the card, and type is the list filter
 * passed on to GET_XCJC_LIST.
 */
public class Statistic {
	private String title;
	private String count;
	private String type;

	public String getTitle() {
		return title;
	}

	public String getCount() {
		return count;
	}

	public String getType() {
		return type;
	}
}
