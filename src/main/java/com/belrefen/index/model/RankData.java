/*
 * Built from one JSON object with opt getters, so missing keys give empty strings or zero instead
 * of exceptions.
 */
package com.belrefen.index.model;

import org.json.JSONObject;

/**
 * One row of a rank list. ranking is -1 for a student without a rank; rankNum is seconds in the
 * study-time rank and a count in the answer-count rank.
 */
public class RankData {

	private String avatar;
	private String nickname;
	private int ranking;
	private int rankNum;

	public static RankData fromJson(JSONObject obj) {
		if (obj == null)
			return null;
		RankData data = new RankData();
		data.avatar = obj.optString("avatar");
		data.nickname = obj.optString("nickname");
		// The default of -1 marks a missing ranking, and RankAdapter keeps that out of the
		// top-three colour.
		data.ranking = obj.optInt("ranking", -1);
		data.rankNum = obj.optInt("rank_num");
		return data;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public int getRanking() {
		return ranking;
	}

	public int getRankNum() {
		return rankNum;
	}
}
