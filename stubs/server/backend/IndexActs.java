/*
 * Part of the stand-in backend (see StubServer): the acts of news, system messages, rank, countdown, QR code, float ad, settings and feedback.
 */
package backend;

final class IndexActs {

    private IndexActs() {
    }

    static void register(final StubServer s) {
    }
}
