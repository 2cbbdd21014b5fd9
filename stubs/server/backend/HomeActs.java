/*
 * Part of the stand-in backend (see StubServer): the acts of the main screen, home, drawer, mine, dialogs.
 */
package backend;

final class HomeActs {

    private HomeActs() {
    }

    static void register(final StubServer s) {
    }
}
