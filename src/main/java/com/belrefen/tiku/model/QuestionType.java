/*
 * Holds one question type of a wrong-question or favourite list, parsed from a JSON array.
 * parseList is the only place that sets the type, name and count; the display colour is assigned
 * afterwards through setColor.
 */
package com.belrefen.tiku.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question type of the wrong or favourite list with its question count; the colour is chosen
 * on the client.
 */
public class QuestionType {

	private int type;
	private String name;
	private int count;
	/**
	 * Not read from the JSON; it stays 0 until setColor is called.
	 */
	private int color;

	/**
	 * Parses data.item_type_num: [{type, name, num}]. A null array gives an empty list.
	 */
	public static List<QuestionType> parseList(JSONArray array) {
		List<QuestionType> types = new ArrayList<QuestionType>();
		if (array == null) {
			return types;
		}
		JSONObject obj;
		QuestionType qt;
		for (int i = 0; i < array.length(); i++) {
			// Entries that are not objects are skipped rather than failing the whole list. Missing
			// fields become 0 or the empty string through the opt getters.
			obj = array.optJSONObject(i);
			if (obj != null) {
				qt = new QuestionType();
				qt.type = obj.optInt("type");
				qt.name = obj.optString("name");
				qt.count = obj.optInt("num");
				types.add(qt);
			}
		}
		return types;
	}

	/**
	 * The type code 1..7, as sent in the "type" parameter.
	 */
	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
