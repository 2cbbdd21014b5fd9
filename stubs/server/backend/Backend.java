/*
 * Part of the stand-in backend (see StubServer): starts it for a test class and stops it after, as a class rule.
 */
package backend;

import org.junit.rules.ExternalResource;

public class Backend extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
