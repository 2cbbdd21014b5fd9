/*
 * Loads the user's coupons and sorts them into used, valid and invalid lists. buildParams sends
 * only the session fields with the userCouponList action to ApiUrls.redEnvelopeUrl. parseData
 * reads the body as a JSON array and puts each coupon into exactly one of the three lists. The
 * getters return null until a non-empty body has been parsed.
 */
package com.belrefen.option.request;

import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.option.model.Coupon;
import com.belrefen.util.net.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表Request
 */
public class CouponListRequest extends JsonApiRequest {
    private final String requestAction = "userCouponList";
    /**
     * Package-visible result lists, which are null before a body has been parsed.
     */
    List<Coupon> usedCoupons;
    List<Coupon> invalidCoupons;
    List<Coupon> validCoupons;

    public CouponListRequest(ResultCallback l, short paramRc) {
        super(l, paramRc);
    }

    @Override
    protected Map<String, String> buildParams() {
        url = ApiUrls.redEnvelopeUrl;
        Map<String, String> params = new HashMap<>();
        ApiUrls.putSessionParams(params, requestAction);
        return params;
    }

    @Override
    protected void parseData(String dataString) throws JSONException {
        if(!CommonUtils.isNullOrEmpty(dataString)) {
            Coupon coupon;
            // Each parse replaces all three lists, so one response's coupons are never mixed with
            // an earlier one's.
            invalidCoupons = new ArrayList<>();
            validCoupons = new ArrayList<>();
            usedCoupons = new ArrayList<>();
            // The body is a top-level array, not an object as in the other requests here. An
            // object body throws JSONException.
            JSONArray jsonArray = new JSONArray(dataString);
            int size = jsonArray.length();
            JSONObject jsonItem;
            for (int i = 0;i < size;i++) {
                jsonItem = jsonArray.optJSONObject(i);
                coupon = new Coupon();
                coupon.setKeycode(jsonItem.optString("keycode"));
                coupon.setStartTime(jsonItem.optLong("starttime"));
                coupon.setEndTime(jsonItem.optLong("endtime"));
                coupon.setOfferPrice(jsonItem.optInt("offerprice"));
                coupon.setProjDesc(jsonItem.optString("projDesc"));
                coupon.setNeedPrice(jsonItem.optInt("needPrice"));
                // The raw flag is also kept in a local variable because the sorting step below
                // tests that value directly.
                int istimevalid = jsonItem.optInt("istimevalid");
                coupon.setYhMode(jsonItem.optString("yhmode"));
                int usecnt = jsonItem.optInt("usecnt");
                coupon.setTimeValid(istimevalid);
                coupon.setUseCount(usecnt);
                // 已使用优先，其次按时间是否有效分类
                if (usecnt > 0) {
                    // Example: a coupon with usecnt 2 and istimevalid 1 lands here, not in
                    // validCoupons, because the used check runs first.
                    usedCoupons.add(coupon);
                } else if (istimevalid == 1) {
                    validCoupons.add(coupon);
                } else {
                    // Gets coupons with usecnt 0 or less and any istimevalid other than 1,
                    // including a missing key that was read as 0.
                    invalidCoupons.add(coupon);
                }
            }
        }
    }

    public List<Coupon> getInvalidCoupons() {
        return invalidCoupons;
    }

    public List<Coupon> getUsedCoupons() {
        return usedCoupons;
    }

    public List<Coupon> getValidCoupons() {
        return validCoupons;
    }
}
