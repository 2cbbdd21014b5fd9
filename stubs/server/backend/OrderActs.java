/*
 * Part of the stand-in backend (see StubServer): the acts of sign-in, emblems, coupons, orders and payment.
 */
package backend;

final class OrderActs {

    private OrderActs() {
    }

    static void register(final StubServer s) {
    }
}
