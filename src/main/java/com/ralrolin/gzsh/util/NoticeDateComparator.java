/*
 * Orders notices by their date_time strings in reverse string order; a null date_time on the first
 * notice throws.
 */
package com.ralrolin.gzsh.util;

import com.ralrolin.biz.model.property.NoticeModel;

import java.util.Comparator;

/**
 * 通知按时间降序排序
 *
 */
public class NoticeDateComparator implements Comparator<NoticeModel> {

	@Override
	public int compare(NoticeModel o1, NoticeModel o2) {
		String flag1 = o1.getDate_time();
		String flag2 = o2.getDate_time();
		return -flag1.compareTo(flag2);
	}

}
