package com.belrefen.tiku.model;

import android.text.TextUtils;

import org.json.JSONObject;

import com.belrefen.common.stat.Base64Codec;

/**
 * 点模型
 */
public class Chapter {
	// first half is the key, second half the iv
	private static final String AES_KEY = "YOUR_AES_KEY_AND_IV_HERE";

	private int id;
	/**
	 * -1 means no "sewise" block was parsed.
	 */
	private int encType = -1;
	private String title;
	private int examRate;
	private int alreadyDoRate;
	private int num;
	private boolean selected;
	private String videoPath;
	private String sourceId;
	private boolean encrypted;
	private String picPath;
	private String key;

	public Chapter() {
	}

	/**
	 * Any exception ends parsing silently, so the object can be partly filled. If the sewise step
	 * throws, encrypted stays false and videoPath keeps its plain value.
	 */
	public Chapter(JSONObject obj) {
		try {
			id = obj.optInt("icid");
			title = obj.optString("title");
			examRate = obj.optInt("exam_rate");
			// The key "alread_do_rate" is spelled as the payload sends it and must match exactly.
			alreadyDoRate = obj.optInt("alread_do_rate");
			num = obj.optInt("num");
			videoPath = obj.optString("video_path");
			picPath = obj.optString("pic_path");
			encrypted = false;
			if (obj.has("sewise")) {
				JSONObject sw = obj.getJSONObject("sewise");
				encType = sw.optInt("enctype");
				sourceId = sw.optString("sourceid");
				key = Base64Codec.decryptAes(
						Base64Codec.decode(sw.optString("key_iv")),
						AES_KEY.substring(0, AES_KEY.length() / 2),
						AES_KEY.substring(AES_KEY.length() / 2));
				// Falls back to the source id only when video_path was empty.
				videoPath = TextUtils.isEmpty(videoPath) ? sourceId : videoPath;
				encrypted = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the examRate
	 */
	public int getExamRate() {
		return examRate;
	}

	/**
	 * @return the alreadyDoRate
	 */
	public int getAlreadyDoRate() {
		return alreadyDoRate;
	}

	/**
	 * @return the num
	 */
	public int getNum() {
		return num;
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @return the videoPath
	 */
	public String getVideoPath() {
		return videoPath;
	}

	/**
	 * @return the encType
	 */
	public int getEncType() {
		return encType;
	}

	/**
	 * @return the sourceId
	 */
	public String getSourceId() {
		return sourceId;
	}

	/**
	 * @return the encrypted
	 */
	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * @return the picPath
	 */
	public String getPicPath() {
		return picPath;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return "Cat [icid=" + id + ", title=" + title + ", examRate="
				+ examRate + ", rate=" + alreadyDoRate + ", num=" + num + "]";
	}

}
