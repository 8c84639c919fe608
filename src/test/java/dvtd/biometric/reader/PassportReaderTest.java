/*
 * Runs NFCPassportReaderModule through Host: each test arms a read, presents a chip built by Host,
 * and checks the UpdateEvent names printed in order and the JSON result of the last one.
 */
package dvtd.biometric.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valtefen.ta.sc.qa.host.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PassportReaderTest {

    /**
     * A host call presenting a chip with these data and a JPEG photo.
     */
    private static final String CHIP = "host.presentPassport(\"L898902C3\", \"740812\", \"320415\", \"ERIKSSON\", \"ANNA MARIA\", \"UTO\", \"F\")";
    private Host host;

    @Before
    public void start() throws Exception {
        host = Host.start();
    }

    private void call(String... calls) throws Throwable {
        for (String call : calls) {
            // Calls starting with "host." go to Host itself, all others to
            // NFCPassportReaderModule.
            host.call(call.startsWith("host.") ? call : "NFCPassportReaderModule." + call);
        }
    }

    /** The events printed, by name. */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (String line : Host.output) {
            if (line.startsWith("event UpdateEvent: ")) {
                // 19 is the length of "event UpdateEvent: ", leaving the event's JSON.
                events.add(new JSONObject(line.substring(19)).getString("event"));
            }
        }
        return events;
    }

    /** The result of the last event printed. */
    private JSONObject lastResult() throws Exception {
        String line = Host.output.get(Host.output.size() - 1);
        // The result is a JSON string inside the event JSON, hence two parses; the last printed
        // line must be an UpdateEvent.
        return new JSONObject(new JSONObject(line.substring(19)).getString("result"));
    }

    @Test
    public void readsAPresentedChipThroughToItsResult() throws Throwable {
        // The read is armed first with the same number and dates; its events come once the chip is
        // presented.
        call("readPassport(\"\", \"L898902C3\", \"740812\", \"320415\")", CHIP);
        // Each file read gives a READING and a READING_COMPLETED event; DG7, DG11, DG12, DG14 and
        // DG15 are reported unavailable.
        assertEquals(Arrays.asList("NFC_RECOGNIZED", "INITIALIZATION", "PASSPORT_DETECTED", "AUTHENTICATED", "READING_COM",
                "READING_COMPLETED_COM", "READING_SOD", "READING_COMPLETED_SOD", "READING_DG1", "READING_COMPLETED_DG1",
                "READING_DG2", "READING_COMPLETED_DG2", "UNAVAILABLE_DG7", "UNAVAILABLE_DG11", "UNAVAILABLE_DG12",
                "UNAVAILABLE_DG14", "UNAVAILABLE_DG15", "SUCCESSFUL_SCANNING"), events());
        JSONObject result = lastResult();
        assertTrue(result.getBoolean("success"));
        assertEquals("P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F3204153<<<<<<<<<<<<<<<4",
                result.getString("mrz"));
        assertEquals("ERIKSSON", result.getString("lastName"));
        assertEquals("UTO", result.getString("issuer"));
        assertFalse(result.getString("jpg").isEmpty());
        assertFalse(result.getString("diagnostics").isEmpty());
        assertTrue(result.getJSONObject("elementaryFiles").has("efDg2"));
    }

    @Test
    public void aJpeg2000PhotoIsStoredAsAJpegOfThePhoto() throws Throwable {
        // Replacing the closing "F") adds "jp2", selecting the overload whose photo is JPEG 2000.
        call("readPassport(\"\", \"L898902C3\", \"740812\", \"320415\")", CHIP.replace("\"F\")", "\"F\", \"jp2\")"));
        List<String> events = events();
        assertTrue(events.contains("READING_COMPLETED_DG2"));
        assertEquals("SUCCESSFUL_SCANNING", events.get(events.size() - 1));
        BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(lastResult().getString("jpg"))));
        // The base64 jpg must decode to the presented photo's 48x64 size.
        assertEquals(48, photo.getWidth());
        assertEquals(64, photo.getHeight());
        // Shifts 0, 8 and 16 pick blue, green and red of the centre pixel; Color.LTGRAY has 0xCC
        // in each.
        for (int shift = 0; shift < 24; shift += 8) {
            // Light grey, within one level.
            assertEquals(0xCC, photo.getRGB(24, 32) >> shift & 0xFF, 1);
        }
    }

    @Test
    public void aChipWhoseDataDoNotMatchFailsAuthentication() throws Throwable {
        // The birth date is a day off the chip's 740812, so authentication fails right after
        // PASSPORT_DETECTED.
        call("readPassport(\"\", \"L898902C3\", \"740813\", \"320415\")", CHIP);
        assertEquals(Arrays.asList("NFC_RECOGNIZED", "INITIALIZATION", "PASSPORT_DETECTED", "AUTHENTICATED_FAILED"), events());
        assertEquals("Authentication Failed", lastResult().getString("errorMessage"));
    }

    @Test
    public void readPassportChecksNfcAndItsParameters() throws Throwable {
        String read = "readPassport(\"\", \"L898902C3\", \"740812\", \"320415\")";
        // Each invalid parameter (empty number, four-digit birth or expiry date) gives one event;
        // the valid read then fails with NFC off, then with no NFC hardware.
        call("readPassport(\"\", \"\", \"740812\", \"320415\")", "readPassport(\"\", \"L898902C3\", \"7408\", \"320415\")",
                "readPassport(\"\", \"L898902C3\", \"740812\", \"3204\")", "host.nfc(\"off\")", read, "host.nfc(\"absent\")", read);
        assertEquals(Arrays.asList("INVALID_PARAM_DOC_NUM", "INVALID_PARAM_DOB", "INVALID_PARAM_EXP_DATE", "NFC_NOT_ENABLED",
                "NFC_NOT_SUPPORTED"), events());
    }

    @Test
    public void reportsNfcSupportAndConstants() throws Throwable {
        // Support stays true with NFC off but not without hardware, while permission follows
        // whether NFC is on; getConstants takes no promise, so Host prints "return:".
        call("isNFCReadSupported()", "isNFCPermissionEnabled()", "host.nfc(\"off\")", "isNFCReadSupported()",
                "isNFCPermissionEnabled()", "host.nfc(\"absent\")", "isNFCReadSupported()", "getConstants()");
        assertEquals(Arrays.asList("resolve: true", "resolve: true", "resolve: true", "resolve: false", "resolve: false",
                "return: {\"VERSION_CODE\":1,\"VERSION_NAME\":\"1.0\"}"), Host.output);
    }

    @Test
    public void aChipPresentedAfterCancelGivesNoEvents() throws Throwable {
        // After cancel, the presented chip yields no events, not even NFC_RECOGNIZED.
        call("readPassport(\"\", \"L898902C3\", \"740812\", \"320415\")", "cancel()", CHIP);
        assertEquals(Arrays.asList(), events());
    }
}
