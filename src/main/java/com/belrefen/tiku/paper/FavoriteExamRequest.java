/*
 * Marks or unmarks one question as a favourite through the question-bank module, always sending 0
 * for the paper and course ids. parseData ignores the reply body, so the result reaches the caller
 * only through the base callback and the favorite field.
 */
package com.belrefen.tiku.paper;

import android.support.v4.util.ArrayMap;

import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.util.net.ResultCallback;

import java.util.Map;

public class FavoriteExamRequest extends JsonApiRequest {
    private int itemId;
    private int isDel;

    public boolean favorite;

    public FavoriteExamRequest(int itemId, int isDel, ResultCallback callback, short msgId) {
        super(callback, msgId);
        this.itemId = itemId;
        this.isDel = isDel;
        // True only when isDel is 2; any other value, such as 1, leaves it false.
        favorite = isDel == 2;
        url = ApiModules.TIKU_MODULE;
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put("item_id", "" + itemId);
        params.put("isdel", "" + isDel);
        params.put("paper_id", "0");
        params.put("course_id", "0");
        ApiModules.putSignedParams(params, "favoriteExam");
        return params;
    }

    @Override
    protected void parseData(String data) {
    }
}
