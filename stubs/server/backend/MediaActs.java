/*
 * Part of the stand-in backend (see StubServer): the acts of videos, encrypted media, handouts and live courses.
 */
package backend;

final class MediaActs {

    private MediaActs() {
    }

    static void register(final StubServer s) {
    }
}
