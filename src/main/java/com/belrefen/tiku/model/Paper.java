/*
 * Maps one paper entry from JSON into public fields through the static fromJson factory.
 */
package com.belrefen.tiku.model;

import org.json.JSONObject;

public class Paper {
    public int paperId;
    public String title;
    public double price;
    public boolean purchased;
    public String teacherName;
    public String mjNum;
    public String note;

    public static Paper fromJson(JSONObject obj) {
        Paper p = new Paper();
        p.paperId = obj.optInt("paper_id");
        p.title = obj.optString("title");
        // optDouble yields NaN when "price" is missing.
        p.price = obj.optDouble("price");
        String state = obj.optString("orderstatus");
        // Only order status "3" or "4" counts as purchased; any other value, including a missing
        // one, gives false.
        p.purchased = ("3".equals(state))
                || ("4".equals(state));
        p.teacherName = obj.optString("teacherName");
        p.mjNum = obj.optString("mj_num");
        return p;
    }
}
