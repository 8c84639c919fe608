/*
 * Drives SmartIDModule through Host's text calls and checks the resolve and reject lines printed
 * to Host.output. Each test starts its own Host, and the assertions compare the whole of
 * Host.output, so they rely on it holding only lines from the current test. Name order runs a_
 * before b_ and c_.
 */
package com.garretec.smartidreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtefen.ta.sc.qa.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The engine is one per process, so the test that finds it not yet initialized runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmartIDTest {

    /**
     * Rejections print as "reject: <module> <message>".
     */
    private static final String NOT_READY = "reject: SmartIDModule Engine is not initialized";
    private Host host;

    @Before
    public void start() throws Exception {
        host = Host.start();
    }

    private void call(String... calls) throws Throwable {
        for (String call : calls) {
            host.call("SmartIDModule." + call);
        }
    }

    @Test
    public void a_settingsRejectUntilTheEngineIsInitialized() throws Throwable {
        // Of the seven calls before initEngine, the first six reject; setLabel resolves anyway.
        // After init, adding passport and idcard and then removing idcard leaves just
        // ["mrz.passport"], and an unknown type rejects. That gives 15 lines for 15 calls.
        call("getVersion()", "setOptions({\"a\": 1})", "setMode(\"m\")", "addEnabledDocumentTypes([\"mrz.passport\"])",
                "removeEnabledDocumentTypes(\"mrz.passport\")", "getEnabledDocumentTypes()", "setLabel(\"l\")",
                "initEngine()", "getVersion()", "setOptions({\"a\": 1})", "setMode(\"m\")",
                "addEnabledDocumentTypes([\"mrz.passport\", \"mrz.idcard\"])", "removeEnabledDocumentTypes(\"mrz.idcard\")",
                "getEnabledDocumentTypes()", "addEnabledDocumentTypes([\"xx.unknown\"])");
        assertEquals(Arrays.asList(NOT_READY, NOT_READY, NOT_READY, NOT_READY, NOT_READY, NOT_READY, "resolve: null",
                "resolve: null", "resolve: \"stand-in engine 1.0\"", "resolve: null", "resolve: null", "resolve: null",
                "resolve: null", "resolve: [\"mrz.passport\"]", "reject: SmartIDModule Unknown document type: xx.unknown"),
                Host.output);
    }

    @Test
    public void b_recognitionResolvesWithTheDocumentShown() throws Throwable {
        // startRecognition prints nothing yet, because its promise stays open until a matching
        // document is shown.
        call("initEngine()", "addEnabledDocumentTypes([\"mrz.passport\"])", "setUpUI(\"idcard\", \"Hold still\", \"Back\")",
                "startRecognition()");
        // idcard isn't enabled, so this document settles nothing and prints nothing; that is why
        // the screen line is at index 3.
        host.showDocument("mrz.idcard", new com.facebook.react.bridge.JavaOnlyMap());
        host.wait(50);
        host.screen();
        host.call("host.showDocument(\"mrz.passport\", {\"number\": \"L898902C3\", \"surname\": \"ERIKSSON\"})");
        assertEquals("screen: [\"idCardFrame\",\"Hold still\",\"Back\"]", Host.output.get(3));
        // The resolved value is printed as a JSON string that holds JSON. substring(9) removes
        // "resolve: ", the {"r": …} wrapper unquotes it, and the second parse reads the object.
        JSONObject result = new JSONObject(new JSONObject("{\"r\":" + Host.output.get(4).substring(9) + "}").getString("r"));
        assertEquals("mrz.passport", result.getString("documentType"));
        JSONObject fields = result.getJSONObject("stringFields");
        assertEquals("L898902C3", fields.getJSONObject("number").getString("value"));
        assertEquals("ERIKSSON", fields.getJSONObject("surname").getString("value"));
        assertTrue(result.getJSONObject("imageFields").has("document"));
    }

    @Test
    public void c_recognitionRejectsOnBackOnDeniedCameraAndOnADocumentWithoutText() throws Throwable {
        // A result for the scan's request code that no recognition asked for settles nothing.
        host.context.onActivityResult(host.activity, 1, android.app.Activity.RESULT_CANCELED, null);
        // Only initEngine and the add print here; that startRecognition rejects when back is
        // pressed.
        call("initEngine()", "addEnabledDocumentTypes([\"mrz.passport\"])", "startRecognition()");
        host.back();
        host.camera(false);
        call("startRecognition()");
        host.camera(true);
        // A passport with no fields is already in view when the third recognition starts, which
        // makes it reject with "Recognition failed".
        host.call("host.showDocument(\"mrz.passport\", {})");
        call("startRecognition()");
        host.wait(50);
        assertEquals(Arrays.asList("resolve: null", "resolve: null", "reject: SmartIDModule Cancelled",
                "reject: SmartIDModule Camera is not available", "reject: SmartIDModule Recognition failed"),
                Host.output);
    }
}
