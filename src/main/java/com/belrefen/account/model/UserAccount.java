/*
 * Keeps the current user's profile and session in a process-wide singleton. A login response is
 * parsed into a separate instance, and login2 copies it into the singleton and persists it through
 * UserPreferences. restoreFromPreferences reloads it at start, and logout2 blanks the fields.
 * Logged-in state is not stored as a flag: isLoggedIn derives it from a positive studentId and a
 * non-empty sessionId on the shared instance.
 */
package com.belrefen.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.belrefen.common.stat.StudyRecord;
import com.belrefen.db.UserPreferences;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserAccount {

	private static UserAccount	instance	= null;

	/**
	 * Creates the instance lazily under the class lock, so concurrent first callers get the same
	 * object.
	 */
	public static final UserAccount getInstance() {
		synchronized (UserAccount.class) {
			if (instance == null) {
				instance = new UserAccount();
			}
		}
		return instance;
	}

	/**
	 * 手机号码
	 */
	private String				phone		= "";
	/**
	 * 用户ID (0-未登录)
	 */
	private int					studentId;
	public int                 accountType = -1;
	/**
	 * 用户呢称
	 */
	private String				nickname;
	/**
	 * 用户邮箱
	 */
	private String				email;
	/**
	 * 用户所在城市
	 */
	private String				city;
	/**
	 * 用户头像
	 */
	private String				avatarUrl;

	/**
	 * 用户的会话ID. null-未登录
	 */
	private String				sessionId;

	/**
	 * 登录所使用的时间
	 */
	private long				loginTime;

	private int                  uid;
	private int					membersId;

	/**
	 * The no-arg constructor defaults these to "45" and "410", with the tertiary id null. copyFrom
	 * does not carry them; only restoreFromPreferences does.
	 */
	private String               primaryCategoryId;
	private String               secondaryCategoryId;
	private String               tertiaryCategoryId;

	public boolean				updating;
	public boolean				pendingRefresh;

	public String 			doSubject;// 用户正在学习的学科
	/**无路径学科列表*/
	private int []              noPathSubjects;
	public List<StudyRecord>    groupList;

	/**
	 * Calling this() first sets the phone and category defaults before the JSON values overwrite
	 * fields. Missing keys become 0 or "", so a response without studentId or sessionId yields an
	 * account that isLoggedIn rejects. noPathSubjects stays null unless no_path_subject is a
	 * non-empty array, and non-numeric entries become 0.
	 */
	public UserAccount(JSONObject json) {
		this();
		membersId = json.optInt("membersId");
		studentId = json.optInt("studentId");
		nickname = json.optString("nickname");
		sessionId = json.optString("sessionId");
		uid = json.optInt("uid");
		avatarUrl = json.optString("img");
		phone = json.optString("phone");
		email = json.optString("email");
		city = json.optString("city");
		loginTime = System.currentTimeMillis();
		JSONObject o = json.optJSONObject("user_other_data");
		if (o != null) {
			doSubject = o.optString("do_subject");
			JSONArray array = o.optJSONArray("no_path_subject");
			if (array != null && array.length() > 0) {
				int length = array.length();
				noPathSubjects = new int[ length ];
				for (int i = 0; i < length; i++) {
					noPathSubjects[ i ] = array.optInt(i);
				}
			}
		}
	}

	public UserAccount() {
		phone = "";
		accountType = -1;
		primaryCategoryId = String.valueOf(45);
		secondaryCategoryId = String.valueOf(410);
	}

	/**
	 * 从给定账号复制用户信息
	 * 
	 * @param original
	 */
	private void copyFrom(UserAccount original) {
		// Copies profile, session and login time, but not the category ids, accountType, the
		// updating flags or groupList. The noPathSubjects array reference is shared, not cloned.
		this.city = original.city;
		this.email = original.email;
		this.avatarUrl = original.avatarUrl;
		this.membersId = original.membersId;
		this.nickname = original.nickname;
		this.phone =  original.phone;
		this.sessionId = original.sessionId;
		this.studentId = original.studentId;
		this.uid = original.uid;
		this.loginTime = original.loginTime;
		this.noPathSubjects = original.noPathSubjects;
		this.doSubject = original.doSubject;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}

	/**
	 * Saves the shared instance rather than this object, and only while it counts as logged in.
	 */
	public void saveToPreferences(Context context) {
		if (isLoggedIn()) {
			UserPreferences.save(context, getInstance());
		}
	}

	/**
	 * 执行登录
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param newUser
	 *            登录用户的新信息
	 */
	public void login2(Context context, UserAccount newUser) {
		// Flags are reset and the data copied before saving, so the stored copy and ConsultChat
		// get the new values. The analytics login runs only if the shared instance now has a
		// positive id and a session; an InvalidDataException is printed and ignored.
		updating = false;
		pendingRefresh = false;
		copyFrom(newUser);
		UserPreferences.save(context, this);
		com.xiaoneng.a.ConsultChat.setUser(""+newUser.getStudentId(),newUser.getNickname());



		if (UserAccount.getInstance().isLoggedIn()) {
			try {
				SensorsDataAPI.sharedInstance(context).login(String.valueOf(UserAccount.getInstance().getStudentId()));
			} catch (InvalidDataException e) {
				e.printStackTrace();
			}
		}
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname() {
		return nickname;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}

	/**
	 * 退出登录
	 */
	public void logout2(Context context) {
		// Fields become "" or 0 rather than null, so getters return empty text afterwards.
		// loginTime, the category ids and updating are left as they are. The shared
		// StudyRecord.records list is emptied, and null is handed to UserPreferences.save in place
		// of an account.
		city = "";
		email = "";
		avatarUrl = "";
		membersId = 0;
		nickname = "";
		phone = "";
		sessionId = "";
		studentId = 0;
		uid = 0;
		noPathSubjects = null;
		doSubject = "";
		pendingRefresh = false;
		StudyRecord.records.clear();
		groupList = null;
		UserPreferences.save(context, null);


		SensorsDataAPI.sharedInstance(context).logout();
		com.xiaoneng.a.ConsultChat.clearUser();

	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	public int getStudentId() {
		return studentId;
	}

	public void setMembersId(int membersId) {
		this.membersId = membersId;
	}
	/**
	 * When nothing is stored, the current state is kept. Otherwise profile, session and category
	 * ids come from the stored copy, and ConsultChat gets the user only if the result counts as
	 * logged in.
	 */
	public void restoreFromPreferences(Context context) {
		UserAccount ua = UserPreferences.get(context);
		if (ua != null) {
			copyFrom(ua);

			this.primaryCategoryId = ua.primaryCategoryId;
			this.secondaryCategoryId = ua.secondaryCategoryId;
			this.tertiaryCategoryId = ua.tertiaryCategoryId;
			if (isLoggedIn()) {
				com.xiaoneng.a.ConsultChat.setUser(""+ua.getStudentId(),ua.getNickname());

			}
		}
	}

	public void setEmail(String email) {
		this.email = email;
	}

    public final String getSessionId() {
		// Never returns null: a missing session reads as "".
		return sessionId == null ? "" : sessionId;
	}


	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public int getUid() {
		return uid;
	}

	public void setCity(String city) {
		this.city = city;
	}


	public String getEmail() {
		return email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setPrimaryCategoryId(String primaryCategoryId) {
		this.primaryCategoryId = primaryCategoryId;
	}


	public String getCity() {
		return city;
	}

	public void setSecondaryCategoryId(String secondaryCategoryId) {
		this.secondaryCategoryId = secondaryCategoryId;
	}

	public int getMembersId() {
		return membersId;
	}

	public void setTertiaryCategoryId(String tertiaryCategoryId) {
		this.tertiaryCategoryId = tertiaryCategoryId;
	}


	public String getPhone() {
		return phone;
	}

	public long getLoginTime() {
		return loginTime;
	}

	/**
	 * 头像地址附带登录时间戳
	 */
	public String getAvatarUrlWithTimestamp() {
		// For example, avatarUrl "a.png" and loginTime 1700 give "a.png?time=1700". The suffix
		// follows loginTime, which the JSON constructor sets from the current clock.
		return avatarUrl + "?time=" + loginTime;
	}

	/**
	 * Reads the shared instance, not this object, so any UserAccount answers for the singleton.
	 */
	public boolean isLoggedIn() {
		UserAccount ua = UserAccount.getInstance();
		return ua.studentId > 0
				&& !TextUtils.isEmpty(ua.sessionId);
	}

	public String getPrimaryCategoryId() {
		return primaryCategoryId;
	}

	public String getSecondaryCategoryId() {
		return secondaryCategoryId;
	}

	public String getTertiaryCategoryId() {
		return tertiaryCategoryId;
	}

	@Override
	public String toString() {
		return "";
	}

}
