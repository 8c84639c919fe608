/*
 * Starts the app through Host and checks its React Native instance and AppReactPackage, then that
 * ProviderModule finds this app's own package installed and an unknown one not.
 */
package com.valtefen.ta.sc.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtefen.ta.sc.qa.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromItsManifestWithItsPackages() throws Throwable {
        Host host = Host.start();
        assertTrue(host.app.getReactNativeHost().hasInstance());
        assertTrue(host.app.getReactNativeHost().getReactInstanceManager().getPackages().stream()
                .anyMatch(p -> p instanceof AppReactPackage));
        host.call("ProviderModule.isAppInstalled(\"com.valtefen.ta.sc.qa\")");
        host.call("ProviderModule.isAppInstalled(\"org.example.none\")");
        // The list's toString joins both printed lines in call order.
        assertEquals("[resolve: true, resolve: false]", Host.output.toString());
    }
}
