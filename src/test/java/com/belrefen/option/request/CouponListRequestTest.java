package com.belrefen.option.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrefen.option.model.Coupon;
import com.belrefen.Student;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;


/** My coupons: the list is split into unused, used and expired as the three tabs show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CouponListRequestTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @After
    public void logout() {
        Student.logout();
    }

    @Test
    public void usedComesBeforeValidityAndTheRestSplitsByTime() throws Exception {
        Student s = Student.login();
        CouponListRequest coupons = s.run(new CouponListRequest(s, (short) 105));
        assertEquals(0, s.category());

        assertEquals(1, coupons.getValidCoupons().size());
        Coupon unused = coupons.getValidCoupons().get(0);
        assertTrue(unused.isTimeValid());
        assertEquals(50, unused.getOfferPrice());
        assertEquals(300, unused.getNeedPrice());

        // C2 is still in time but used, so it is listed as used only
        assertEquals(1, coupons.getUsedCoupons().size());
        assertEquals("1", coupons.getUsedCoupons().get(0).getYhMode());
        assertTrue(coupons.getUsedCoupons().get(0).isTimeValid());

        assertEquals(1, coupons.getInvalidCoupons().size());
        assertFalse(coupons.getInvalidCoupons().get(0).isTimeValid());
        assertEquals(1735660800L, coupons.getInvalidCoupons().get(0).getEndTime());
    }
}
