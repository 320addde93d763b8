/*
 * Maps one row of T_AD through ActiveAndroid: a plan key, a begin and end time and two URL
 * strings, all exposed through plain accessors with no defaults or checks.
 */
package com.ralrolin.biz.dao.db.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "T_AD")
public class DBAd extends Model {
	/**
	 * The Java field and the column have different names; ActiveAndroid uses the annotation's
	 * name, so queries must use t_plan_id.
	 */
	@Column(name = "t_plan_id")
	private String planIdSha;
	@Column(name = "t_begin_time")
	private long beginTime;
	@Column(name = "t_end_time")
	private long endTime;
	@Column(name = "t_file_url")
	private String fileUrl;
	@Column(name = "t_link_url")
	private String linkUrl;

	public String getPlanIdSha() {
		return planIdSha;
	}

	public void setPlanIdSha(String planIdSha) {
		this.planIdSha = planIdSha;
	}

	public long getBegin_time() {
		return beginTime;
	}

	public void setBegin_time(long begin_time) {
		this.beginTime = begin_time;
	}

	public long getEnd_time() {
		return endTime;
	}

	public void setEnd_time(long end_time) {
		this.endTime = end_time;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

}
