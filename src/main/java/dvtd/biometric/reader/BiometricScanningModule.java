/*
 * React Native bridge module that turns on NFC foreground dispatch for IsoDep tags while the host
 * activity is in the foreground. It stores the document number, birth date and expiry date that
 * JavaScript passes to readPassport. When a tag arrives through onNewIntent, it starts a
 * PassportReadDataTask with those values. Progress and the final result go back to JavaScript as
 * "UpdateEvent" events, each with an event name and, for the final event, a JSON string.
 * readPassport must store valid values before the tag is tapped, or the tag is ignored. The
 * lifecycle callbacks toggle isReady, and enableNFC does nothing while it is false.
 */
package dvtd.biometric.reader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BiometricScanningModule extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener {

    /**
     * Error codes that readPassport sends when NFC is missing or off, or when a parameter fails
     * validation. Only this class uses them.
     */
    private static final String INVALID_PARAM_DOC_NUM = "INVALID_PARAM_DOC_NUM";
    private static final String INVALID_PARAM_DOB = "INVALID_PARAM_DOB";
    private static final String INVALID_PARAM_EXP_DATE = "INVALID_PARAM_EXP_DATE";
    private static final String NFC_NOT_ENABLED = "NFC_NOT_ENABLED";
    private static final String NFC_NOT_SUPPORTED = "NFC_NOT_SUPPORTED";

    /**
     * Event names that reach JavaScript in the "event" field of UpdateEvent. Names produced during
     * a read arrive here as strings through the task callback and are forwarded unchanged.
     */
    public static final String INITIALIZATION = "INITIALIZATION";
    public static final String NFC_RECOGNIZED = "NFC_RECOGNIZED";
    public static final String PASSPORT_DETECTED = "PASSPORT_DETECTED";
    public static final String NOT_PASSPORT = "NOT_PASSPORT";
    public static final String AUTHENTICATED = "AUTHENTICATED";
    public static final String AUTHENTICATED_FAILED = "AUTHENTICATED_FAILED";
    public static final String READING_COM = "READING_COM";
    public static final String READING_SOD = "READING_SOD";
    public static final String READING_DG1 = "READING_DG1";
    public static final String READING_DG2 = "READING_DG2";
    public static final String READING_DG7 = "READING_DG7";
    public static final String READING_DG11 = "READING_DG11";
    public static final String READING_DG12 = "READING_DG12";
    public static final String READING_DG14 = "READING_DG14";
    public static final String READING_DG15 = "READING_DG15";
    public static final String UNAVAILABLE_SOD = "UNAVAILABLE_SOD";
    public static final String UNAVAILABLE_DG1 = "UNAVAILABLE_DG1";
    public static final String UNAVAILABLE_DG2 = "UNAVAILABLE_DG2";
    public static final String UNAVAILABLE_DG7 = "UNAVAILABLE_DG7";
    public static final String UNAVAILABLE_DG11 = "UNAVAILABLE_DG11";
    public static final String UNAVAILABLE_DG12 = "UNAVAILABLE_DG12";
    public static final String UNAVAILABLE_DG14 = "UNAVAILABLE_DG14";
    public static final String UNAVAILABLE_DG15 = "UNAVAILABLE_DG15";
    public static final String READING_COMPLETED_COM = "READING_COMPLETED_COM";
    public static final String READING_COMPLETED_SOD = "READING_COMPLETED_SOD";
    public static final String READING_COMPLETED_DG1 = "READING_COMPLETED_DG1";
    public static final String READING_COMPLETED_DG2 = "READING_COMPLETED_DG2";
    public static final String READING_COMPLETED_DG7 = "READING_COMPLETED_DG7";
    public static final String READING_COMPLETED_DG11 = "READING_COMPLETED_DG11";
    public static final String READING_COMPLETED_DG12 = "READING_COMPLETED_DG12";
    public static final String READING_COMPLETED_DG14 = "READING_COMPLETED_DG14";
    public static final String READING_COMPLETED_DG15 = "READING_COMPLETED_DG15";
    public static final String READING_FAILED_COM = "READING_FAILED_COM";
    public static final String READING_FAILED_SOD = "READING_FAILED_SOD";
    public static final String READING_FAILED_DG1 = "READING_FAILED_DG1";
    public static final String READING_FAILED_DG2 = "READING_FAILED_DG2";
    public static final String READING_FAILED_DG7 = "READING_FAILED_DG7";
    public static final String READING_FAILED_DG11 = "READING_FAILED_DG11";
    public static final String READING_FAILED_DG12 = "READING_FAILED_DG12";
    public static final String READING_FAILED_DG14 = "READING_FAILED_DG14";
    public static final String READING_FAILED_DG15 = "READING_FAILED_DG15";
    public static final String SUCCESSFUL_SCANNING = "SUCCESSFUL_SCANNING";
    public static final String NFC_CONNECTION_INTERRUPTED = "NFC_CONNECTION_INTERRUPTED";
    public static final String INITIALIZATION_FAILED = "INITIALIZATION_FAILED";

    /**
     * True only between onHostResume and the next onHostPause or onHostDestroy. enableNFC returns
     * early while it is false, so dispatch is never requested for a background activity.
     */
    private boolean isReady;
    private final ReactApplicationContext reactContext;
    /**
     * These three fields stay null until readPassport has validated all three values, and
     * resetState clears them again. onNewIntent and the task callbacks check them each time, so
     * clearing them stops new reads and mutes a running one.
     */
    private String passportNumber;
    private String expirationDate;
    private String birthDate;

    public BiometricScanningModule(final ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering as a listener routes host lifecycle changes and new activity intents,
        // including NFC tag intents, into this module.
        reactContext.addLifecycleEventListener(this);
        reactContext.addActivityEventListener(this);

        this.reactContext = reactContext;
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("VERSION_NAME", "1.0");
        constants.put("VERSION_CODE", 1);
        return constants;
    }

    /**
     * Returns quietly on devices without an NFC adapter.
     */
    private void disableNFC() {
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(reactContext);
        if (adapter == null) return;

        adapter.disableForegroundDispatch(getCurrentActivity());
    }

    private void enableNFC() {
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(reactContext);
        // Android accepts foreground dispatch only for a resumed activity, which is why the
        // isReady gate is here.
        if (!isReady || adapter == null) return;

        final Activity activity = getCurrentActivity();
        // The intent targets the activity's own class with SINGLE_TOP, so a tag discovery is
        // delivered to the running instance through onNewIntent and does not start a new activity.
        Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The PendingIntent must be mutable because the system adds the discovered tag to the
        // intent as an extra before delivering it.
        PendingIntent pendingIntent = PendingIntent.getActivity(getCurrentActivity(), 0, intent, PendingIntent.FLAG_MUTABLE);
        // A tech list holding only IsoDep, with null intent filters, limits dispatch to
        // ACTION_TECH_DISCOVERED for tags that expose IsoDep.
        String[][] techList = new String[][]{new String[]{IsoDep.class.getName()}};

        adapter.enableForegroundDispatch(getCurrentActivity(), pendingIntent, null, techList);
    }

    /**
     * Expects six digits as yyMMdd, for example "990131", that make a real date. A null date
     * throws inside parse and counts as invalid here.
     */
    private boolean isValidDateFormat(final String strDate) {
        // parse(String) can succeed without consuming the whole string, so the regex afterwards
        // enforces exactly six digits. Non-lenient parsing rejects impossible dates, for example
        // "990231".
        final SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd", Locale.US);
        sdf.setLenient(false);
        try {
            sdf.parse(strDate);
            return strDate.matches("\\d{6}");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Clearing the credentials makes onNewIntent ignore later tags. The callbacks of a task
     * already running also stop forwarding events, because they re-validate these fields.
     */
    private void resetState() {
        passportNumber = null;
        expirationDate = null;
        birthDate = null;
    }

    /**
     * Stops dispatch and forgets the credentials but leaves isReady alone, so a later readPassport
     * can re-enable dispatch right away.
     */
    @ReactMethod
    public void cancel() {
        disableNFC();
        resetState();
    }

    /**
     * Sends an event with a null result field.
     */
    private void sendEvent(final String type) {
        sendEvent(type, null);
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this name in NativeModules, not under the class
        // name.
        return "NFCPassportReaderModule";
    }

    /**
     * Resolves true only when an adapter exists and is switched on. In every other case it
     * resolves false and never rejects.
     */
    @ReactMethod
    public void isNFCPermissionEnabled(final Promise promise) {
        final NfcManager manager = (NfcManager) reactContext.getSystemService(Context.NFC_SERVICE);
        promise.resolve(manager != null && manager.getDefaultAdapter() != null && manager.getDefaultAdapter().isEnabled());
    }

    /**
     * Resolves true whenever the device has an adapter, whether or not NFC is switched on.
     */
    @ReactMethod
    public void isNFCReadSupported(final Promise promise) {
        final NfcManager manager = (NfcManager) reactContext.getSystemService(Context.NFC_SERVICE);
        promise.resolve(manager != null && manager.getDefaultAdapter() != null);
    }

    /**
     * Left empty. The listener interface requires the method, and this module uses no activity
     * results.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onHostDestroy() {
        resetState();
        isReady = false;
    }

    @Override
    public void onHostPause() {
        // Dispatch must be released before the activity leaves the foreground. Clearing isReady
        // keeps a later readPassport from re-enabling it while paused.
        disableNFC();
        isReady = false;
    }

    @Override
    public void onHostResume() {
        // isReady is set before enableNFC because enableNFC returns early while it is false.
        isReady = true;
        enableNFC();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only tech-discovered intents are handled, which matches what enableNFC's dispatch
        // produces. Any other intent is passed over.
        if (!NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        final android.nfc.Tag tag = (android.nfc.Tag) bundle.getParcelable(NfcAdapter.EXTRA_TAG);
        List<String> techList = Arrays.asList(tag.getTechList());

        if (!techList.contains(IsoDep.class.getName())) {
            return;
        }

        // A tag tapped before readPassport has stored valid values, or after cancel, is dropped
        // without any event.
        if (MiscUtil.isEmpty(passportNumber)) {
            return;
        }

        if (!isValidDateFormat(birthDate)) {
            return;
        }

        if (!isValidDateFormat(expirationDate)) {
            return;
        }

        // The callback hands the task the current activity as its Context and filters every event
        // before it reaches JavaScript.
        final PassportReadDataTask dataTask = new PassportReadDataTask(
                new PassportReadDataTask.Callback() {
                    @Override
                    public Context getContext() {
                        return getCurrentActivity();
                    }

                    @Override
                    public void updateEvent(final String event) {
                        // Each progress event is dropped if the activity is gone or finishing, or
                        // if the credentials were cleared during the read.
                        final Activity activity = getCurrentActivity();
                        if (activity == null) {
                            return;
                        }

                        if (activity.isFinishing()) {
                            return;
                        }

                        if (MiscUtil.isEmpty(passportNumber)) {
                            return;
                        }

                        if (!isValidDateFormat(birthDate)) {
                            return;
                        }

                        if (!isValidDateFormat(expirationDate)) {
                            return;
                        }

                        BiometricScanningModule.this.sendEvent(event);
                    }

                    @Override
                    public void onDone(final String event, final DMRTDCompleteFile result) {

                        // The final event goes through the same checks, then is sent together with
                        // its result so it can be serialized to JSON.
                        final Activity activity = getCurrentActivity();
                        if (activity == null) {
                            return;
                        }

                        if (activity.isFinishing()) {
                            return;
                        }

                        if (MiscUtil.isEmpty(passportNumber)) {
                            return;
                        }

                        if (!isValidDateFormat(birthDate)) {
                            return;
                        }

                        if (!isValidDateFormat(expirationDate)) {
                            return;
                        }

                        BiometricScanningModule.this.sendEvent(event, result);
                    }
                },
                passportNumber,
                expirationDate,
                birthDate
        );

        // The task gets the tag's IsoDep handle and does the connecting and reading itself.
        dataTask.execute(IsoDep.get(tag));
    }

    /**
     * The first argument is ignored. Checks run in this order: adapter present, NFC on, document
     * number, birth date, expiry date. The first failure sends its code and leaves any stored
     * values as they were. For example, a birth date of "990231" fails the strict parse and sends
     * INVALID_PARAM_DOB.
     */
    @ReactMethod
    public void readPassport(
            final String unused,
            final String passportNumber,
            final String birthDate,
            final String expirationDate
    ) {
        // Dispatch is requested before validation, so a resumed activity is listening for tags
        // even when a check below fails.
        enableNFC();

        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(reactContext);
        if (adapter == null) {
            sendEvent(NFC_NOT_SUPPORTED);
            return;
        }

        if (!adapter.isEnabled()) {
            sendEvent(NFC_NOT_ENABLED);
            return;
        }

        if (MiscUtil.isEmpty(passportNumber)) {
            sendEvent(INVALID_PARAM_DOC_NUM);
            return;
        }

        if (!isValidDateFormat(birthDate)) {
            sendEvent(INVALID_PARAM_DOB);
            return;
        }

        if (!isValidDateFormat(expirationDate)) {
            sendEvent(INVALID_PARAM_EXP_DATE);
            return;
        }

        // Storing the values is what lets onNewIntent act on the next IsoDep tag. No chip is read
        // until a tag is tapped.
        this.passportNumber = passportNumber;
        this.expirationDate = expirationDate;
        this.birthDate = birthDate;
    }

    /**
     * A non-null result is turned into a JSON string by MiscUtil, otherwise "result" is null.
     * Every event uses the single event name "UpdateEvent".
     */
    private void sendEvent(final String type, final DMRTDCompleteFile result) {
        final WritableMap eventData = Arguments.createMap();
        eventData.putString("event", type);
        eventData.putString("result", result != null ? MiscUtil.convertDVTDtoJson(result) : null);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UpdateEvent", eventData);
    }

}
