/*
 * Runs ProviderModule through Host against a rows provider registered at org.example.rows,
 * checking each printed promise outcome: row changes and queries, rejections where no provider
 * exists, package and provider lookups, and the permission check.
 */
package com.valtefen.ta.sc.qa;

import static org.junit.Assert.assertEquals;

import com.valtefen.ta.sc.qa.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProviderModuleTest {

    private static final String ROWS = "\"content://org.example.rows/rows\"";
    private Host host;

    @Before
    public void start() throws Exception {
        host = Host.start();
        // Installs a package named after the authority that serves a rows provider, so ROWS
        // resolves.
        host.registerProvider("org.example.rows");
    }

    private void assertPrinted(String... lines) {
        // List equality compares line by line, so any extra or reordered line fails.
        assertEquals(Arrays.asList(lines), Host.output);
    }

    @Test
    public void insertsQueriesDeletesAndResetsRows() throws Throwable {
        // Each accepted insert resolves with the whole table, in insertion order.
        host.call("ProviderModule.insert(" + ROWS + ", \"1\", \"one\")");
        host.call("ProviderModule.insert(" + ROWS + ", \"2\", \"two\")");
        // A repeated id is rejected and keeps "two", as the query shows.
        host.call("ProviderModule.insert(" + ROWS + ", \"2\", \"again\")");
        host.call("ProviderModule.query(" + ROWS + ")");
        host.call("ProviderModule.delete(" + ROWS + ", \"1\")");
        host.call("ProviderModule.delete(" + ROWS + ", \"9\")");
        // One row is left after deleting id 1, so reset resolves 1, then 0.
        host.call("ProviderModule.reset(" + ROWS + ")");
        host.call("ProviderModule.reset(" + ROWS + ")");
        assertPrinted(
                "resolve: [{\"id\":\"1\",\"value\":\"one\"}]",
                "resolve: [{\"id\":\"1\",\"value\":\"one\"},{\"id\":\"2\",\"value\":\"two\"}]",
                "reject: Insert Failed Error",
                "resolve: [{\"id\":\"1\",\"value\":\"one\"},{\"id\":\"2\",\"value\":\"two\"}]",
                "resolve: 1",
                "reject: Delete Failed Error",
                "resolve: 1",
                "resolve: 0");
    }

    @Test
    public void anAuthorityWithoutProviderRejects404() throws Throwable {
        String none = "\"content://org.example.none/rows\"";
        host.call("ProviderModule.insert(" + none + ", \"1\", \"one\")");
        host.call("ProviderModule.delete(" + none + ", \"1\")");
        host.call("ProviderModule.reset(" + none + ")");
        host.call("ProviderModule.query(" + none + ")");
        // Host prints "reject: CODE MESSAGE", with EUNSPECIFIED when no separate code is given, as
        // for delete, reset and query here.
        assertPrinted("reject: 404 Content Provider Not Found", "reject: EUNSPECIFIED 404",
                "reject: EUNSPECIFIED 404", "reject: EUNSPECIFIED 404");
    }

    @Test
    public void findsInstalledAppsAndProviders() throws Throwable {
        host.installPackage("org.example.app");
        host.call("ProviderModule.isAppInstalled(\"org.example.app\")");
        host.call("ProviderModule.isAppInstalled(\"org.example.none\")");
        // The answer keeps the registered spelling for "ORG.example.rows" and drops the authority
        // with no provider.
        host.call("ProviderModule.getAvailableProviders([\"ORG.example.rows\", \"org.example.none\"])");
        assertPrinted("resolve: true", "resolve: false", "resolve: [\"org.example.rows\"]");
    }

    @Test
    public void providerPermissionIsTrueOnlyOnceGranted() throws Throwable {
        host.call("ProviderModule.checkProviderPermission(\"org.example\")");
        // The permission checked is the given prefix plus ".TRAVISORY_PROVIDER".
        host.grantPermission("org.example.TRAVISORY_PROVIDER");
        host.call("ProviderModule.checkProviderPermission(\"org.example\")");
        assertPrinted("resolve: false", "resolve: true");
    }
}
