/*
 * Tests DnsResolverImpl's caching through a HostCache created separately in each test; the tests
 * rely on it seeing the same entries the resolver uses, since they seed and read it and watch the
 * resolver react. setUp takes the singleton, points LookupTask at this test's application, turns
 * async refresh off and clears the cache, so each test starts blank and lookups run in line.
 */
package com.renvivex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resolver's cache rules, with "localhost" (resolved from the hosts file, nothing leaves the machine). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DnsResolverImplTest {

    /**
     * An address that localhost never resolves to, so getting it back proves the answer came from
     * the cache and not from a lookup.
     */
    private static final String FAKE[] = new String[]{"10.0.0.7"};

    private final HostCache cache = HostCache.create();

    private DnsResolverImpl resolver;

    @Before
    public void setUp() {
        resolver = (DnsResolverImpl) DnsResolverImpl.getInstance(RuntimeEnvironment.getApplication(), "test-key");
        // the singleton keeps the first test's application; lookups check this test's network
        LookupTask.init(RuntimeEnvironment.getApplication());
        resolver.setAsyncRefresh(false);
        cache.clear();
    }

    /** A lookup fills the cache, and a fresh entry is then served without a lookup. */
    @Test
    public void freshEntryIsServedFromCache() {
        assertEquals("127.0.0.1", resolver.resolve("localhost"));
        assertTrue(cache.isFresh("localhost"));
        // Overwriting the entry with FAKE and a 60000 second argument leaves it fresh, so the next
        // answer comes from the cache.
        cache.put("localhost", new HostEntry(FAKE, 60000));
        assertEquals("10.0.0.7", resolver.resolve("localhost"));
    }

    /** An expired entry is looked up again: before answering, or with async refresh after answering with it. */
    @Test
    public void expiredEntryIsLookedUpAgain() throws Exception {
        // An entry made with 0 is already stale, so with async refresh off the resolver looks up
        // before answering and returns 127.0.0.1.
        cache.put("localhost", new HostEntry(FAKE, 0));
        assertEquals("127.0.0.1", resolver.resolve("localhost"));
        assertTrue(cache.isFresh("localhost"));

        cache.put("localhost", new HostEntry(FAKE, 0));
        resolver.setAsyncRefresh(true);
        // With async refresh on, the stale FAKE is returned at once while the lookup runs
        // separately; the loop waits up to 5 seconds in 20 ms steps for the cache to be refilled.
        assertEquals("10.0.0.7", resolver.resolve("localhost"));
        long end = System.currentTimeMillis() + 5000;
        while (!cache.isFresh("localhost") && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals("127.0.0.1", cache.get("localhost").getAddresses()[0]);
    }

    /** Invalid names and IP literals are answered without a lookup and leave the cache alone. */
    @Test
    public void hostsThatAreNotLookedUp() {
        // A name containing a space is rejected and gives null.
        assertNull(resolver.resolve("bad host"));
        assertArrayEquals(new String[]{"10.1.2.3"}, resolver.lookupHosts("10.1.2.3"));
        assertNull(cache.get("10.1.2.3"));
    }

    /** A lookup that fails (no network) gives an empty result and a null address, and caches nothing. */
    @Test
    public void failedLookupGivesEmptyResult() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the lookup fails: lookupHosts gives an empty array rather than
        // null, and resolve gives null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, resolver.lookupHosts("localhost").length);
        assertNull(resolver.resolve("localhost"));
        assertNull(cache.get("localhost"));
    }
}
