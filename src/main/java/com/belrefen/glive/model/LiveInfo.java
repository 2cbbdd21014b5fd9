/*
 * Holds one live session as read from a glive_list entry of the server's JSON, plus a date label
 * that the list request stamps on afterwards. Values are set once in the JSON constructor and read
 * through getters; only the subscription flag, the id and the date label can be changed later.
 */
package com.belrefen.glive.model;

import org.json.JSONObject;

/**
 * 直播信息bean
 */
public class LiveInfo {
	/**
	 * 直播标题
	 */
	private String title;
	/**
	 * 直播ID
	 */
	private long gliveId;
	/**
	 * 开始时间戳
	 */
	private long startTimestamp;
	/**
	 * 结束时间戳
	 */
	private long endTimestamp;
	/**
	 * 开始时间
	 */
	private String startTime;
	/**
	 * 结束时间
	 */
	private String endTime;
	/**
	 * 直播展示链接
	 */
	private String showUrl;
	/**
	 * 回放链接
	 */
	private String backUrl;
	/**
	 * 是否已预约
	 * 1：已预约
	 * 其他：未预约
	 */
	private int subFlag;
	/**
	 * 老师姓名
	 */
	private String teacherName;
	/**
	 * 老师简介
	 */
	private String teacherIntro;
	/**
	 * 老师头像链接
	 */
	private String teacherHeadUrl;
	/**
	 * 老师微信号
	 */
	private String teacherWxCode;
	/**
	 * 直播分享链接
	 */
	private String shareUrl;
	/**
	 * 直播分享标题
	 */
	private String shareTitle;
	/**
	 * 直播分享内容
	 */
	private String shareContent;
	/**
	 * 直播所属日期
	 */
	private String liveName;

	public LiveInfo() {

	}

	/**
	 * 通过json数据构造直播信息对象
	 *
	 * @param jo 直播列表中的json对象
	 */
	public LiveInfo(JSONObject jo) {
		// optString gives an empty string and the numeric opt calls give 0 when a key is missing,
		// so these fields are never null after this constructor.
		title = jo.optString("title");
		gliveId = jo.optLong("glive_id");
		startTimestamp = jo.optLong("start_timestamp");
		endTimestamp = jo.optLong("end_timestamp");
		startTime = jo.optString("s_time");
		endTime = jo.optString("e_time");
		showUrl = jo.optString("show_url");
		backUrl = jo.optString("back_url");
		subFlag = jo.optInt("issub");

		// Without a teacher_info object the teacher fields stay null rather than empty, so readers
		// must check for null; the same holds for share_info below.
		JSONObject teacherJo = jo.optJSONObject("teacher_info");
		if (teacherJo != null) {
			teacherName = teacherJo.optString("name");
			teacherIntro = teacherJo.optString("introduce");
			teacherHeadUrl = teacherJo.optString("head_url");
			teacherWxCode = teacherJo.optString("wxcode");
		}

		JSONObject shareJo = jo.optJSONObject("share_info");
		if (shareJo != null) {
			shareUrl = shareJo.optString("url");
			shareTitle = shareJo.optString("title");
			shareContent = shareJo.optString("content");
		}
	}

	public String getTitle() {
		return title;
	}

	public void setSubFlag(int subFlag) {
		this.subFlag = subFlag;
	}

	public void setGliveId(long id) {
		gliveId = id;
	}

	/**
	 * Not read from JSON; LiveListRequest sets it to the requested date.
	 */
	public void setLiveName(String name) {
		liveName = name;
	}

	public long getGliveId() {
		return gliveId;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getShowUrl() {
		return showUrl;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getTeacherWxCode() {
		return teacherWxCode;
	}

	/**
	 * Any issub value other than 1, including a missing key read as 0, counts as not subscribed.
	 */
	public boolean isSub() {
		return subFlag == 1;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public String getTeacherIntro() {
		return teacherIntro;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTeacherHeadUrl() {
		return teacherHeadUrl;
	}

	public String getLiveName() {
		return liveName;
	}
}
