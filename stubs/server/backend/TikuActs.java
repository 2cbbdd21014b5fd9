/*
 * Part of the stand-in backend (see StubServer): the acts of the question bank (chapters, questions, answers, records, wrong book, favourites, notes, papers, reports).
 */
package backend;

final class TikuActs {

    private TikuActs() {
    }

    static void register(final StubServer s) {
    }
}
