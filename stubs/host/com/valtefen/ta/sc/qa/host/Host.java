package com.valtefen.ta.sc.qa.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valtefen.ta.sc.qa.MainActivity;
import com.valtefen.ta.sc.qa.MainApplication;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceLandmark;

import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowVibrator;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's part, what React Native's JavaScript and the phone would do, run under Robolectric:
 * it starts the app from its manifest, opens MainActivity, makes the modules of MainApplication's
 * packages on a React context whose current activity is MainActivity, and runs calls
 * "Module.method(JSON arguments)", printing "resolve: JSON", "reject: CODE MESSAGE" and the
 * events. Calls on the module "host" are this class's own public methods.
 */
public class Host {

    /** Every line printed, in order. */
    public static final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\((.*)\\)", Pattern.DOTALL);

    public final MainApplication app;
    private static Host current;
    public final MainActivity activity;
    public final ReactApplicationContext context;
    final Bridge bridge = new Bridge();
    final HostUIManager uiManager;
    private ActivityController<? extends Activity> screen;
    private int screenRequest;
    private ShadowActivity.PermissionsRequest answered;
    private boolean cameraGranted = true;
    private byte[] document = new byte[0];
    private final AtomicInteger backgroundTasks = new AtomicInteger();
    private NfcAdapter nfcAdapter;

    private Host() throws Exception {
        // Frames are drawn as time passes (wait), not in a loop that never goes idle.
        ShadowChoreographer.setPaused(true);
        // Background tasks run on threads of their own, counted so that the host can wait for them.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            backgroundTasks.incrementAndGet();
            new Thread(() -> {
                try {
                    task.run();
                } finally {
                    backgroundTasks.decrementAndGet();
                }
            }).start();
        });
        app = (MainApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        nfc("on");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = new ReactApplicationContext(app);
        context.initializeWithInstance(bridge.instance());
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        List<ViewManager> viewManagers = new ArrayList<>();
        for (Object found : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            ReactPackage reactPackage = (ReactPackage) found;
            // React Native's own core package makes its modules lazily, for its JavaScript only.
            if (!(reactPackage instanceof TurboReactPackage)) {
                bridge.modules.addAll(reactPackage.createNativeModules(context));
            }
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        uiManager = new HostUIManager(context, viewManagers);
        bridge.modules.add(uiManager);
        context.onHostResume(activity);
        idle();
    }

    /** Starts the app; the camera of a host started before in this process is unbound first. */
    public static Host start() throws Exception {
        if (current != null) {
            current.close();
        }
        output.clear();
        current = new Host();
        return current;
    }

    private void close() throws Exception {
        ProcessCameraProvider.getInstance(app).get().unbindAll();
    }

    public static void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** JSON of a value that the code hands to JavaScript. */
    public static String json(Object value) {
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(javaValue(value));
    }

    private static Object javaValue(Object value) {
        if (value instanceof ReadableMap || value instanceof Map) {
            Map<String, Object> map = new TreeMap<>(value instanceof Map ? (Map<String, Object>) value : ((ReadableMap) value).toHashMap());
            map.replaceAll((key, item) -> javaValue(item));
            return map;
        } else if (value instanceof ReadableArray || value instanceof List) {
            List<Object> list = new ArrayList<>(value instanceof List ? (List<?>) value : ((ReadableArray) value).toArrayList());
            list.replaceAll(Host::javaValue);
            return list;
        } else if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            // JavaScript prints whole numbers without a fraction.
            return ((Double) value).longValue();
        }
        return value;
    }

    /** Runs one call, "Module.method(JSON arguments)"; a method that takes a promise gets one. */
    public void call(String call) throws Throwable {
        Matcher matcher = CALL.matcher(call.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("not a call: " + call);
        }
        Object target = matcher.group(1).equals("host") ? this : bridge.instance().getNativeModule(matcher.group(1));
        if (target == null) {
            throw new IllegalArgumentException("no module " + matcher.group(1));
        }
        JsonArray args = JsonParser.parseString("[" + matcher.group(3) + "]").getAsJsonArray();
        for (Method method : target.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean promised = types.length > 0 && types[types.length - 1] == Promise.class;
            if (!method.getName().equals(matcher.group(2)) || types.length != args.size() + (promised ? 1 : 0)) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < args.size(); i++) {
                values[i] = convert(args.get(i), types[i]);
            }
            if (promised) {
                values[types.length - 1] = promise();
            }
            try {
                Object result = method.invoke(target, values);
                if (!promised && method.getReturnType() != void.class && target != this) {
                    print("return: " + json(result));
                }
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            idle();
            return;
        }
        throw new IllegalArgumentException("no method " + call);
    }

    /**
     * Lets time pass: timers, loopers and frames run for this many milliseconds, and the display
     * draws the screen on top (Robolectric lays views out but draws none).
     */
    public void wait(int ms) throws Exception {
        for (int passed = 0; passed < ms; passed += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            idle();
            View shown = top().getWindow().getDecorView();
            if (shown.getWidth() > 0 && shown.getHeight() > 0) {
                shown.draw(new Canvas(Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Installs an app that provides the stand-in id/value provider at this authority. */
    public void registerProvider(String authority) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = authority;
        provider.name = RowsProvider.class.getName();
        Robolectric.buildContentProvider(RowsProvider.class).create(provider);
        PackageInfo app = new PackageInfo();
        app.packageName = authority;
        app.providers = new ProviderInfo[]{provider};
        shadowOf(this.app.getPackageManager()).installPackage(app);
    }

    public void installPackage(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(this.app.getPackageManager()).installPackage(app);
    }

    public void grantPermission(String permission) {
        shadowOf(app).grantPermissions(permission);
    }

    /** Prints what the device's vibrator did last: its one-shot length or its pattern. */
    public void vibrator() {
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        print("vibrator: {\"milliseconds\":" + vibrator.getMilliseconds() + ",\"pattern\":" + json(vibrator.getPattern()) + "}");
    }

    /** Grants or denies the camera, now and when a screen asks for it. */
    public void camera(boolean granted) {
        cameraGranted = granted;
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        }
    }

    /** Shows the camera a document: its type and text fields; an empty type shows nothing. */
    public void showDocument(String type, ReadableMap fields) {
        StringBuilder text = new StringBuilder(type);
        for (Map.Entry<String, Object> field : fields.toHashMap().entrySet()) {
            text.append('\n').append(field.getKey()).append('=').append(field.getValue());
        }
        document = text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The activity on top: a screen launched for a result, or MainActivity. */
    private Activity top() {
        return screen != null ? screen.get() : activity;
    }

    /** Presses back on the screen on top. */
    public void back() throws Exception {
        top().onBackPressed();
        idle();
    }

    /** Prints the texts and frames that the screen on top shows. */
    public void screen() {
        List<String> shown = new ArrayList<>();
        View root = top().getWindow().getDecorView();
        collect(root, shown);
        print("screen: " + json(shown));
    }

    private void collect(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            shown.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            shown.add(view.getResources().getResourceEntryName(view.getId()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    /** Opens a view of the face camera (TalnoNorView) over the current activity, under this tag. */
    public void openFaceView(int tag) throws Exception {
        uiManager.views.createView(new ThemedReactContext(context, activity), tag, "TalnoNorView", null);
        View view = uiManager.views.resolveView(tag);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view is attached at the window's next layout, and then its camera binds.
        while (!view.isAttachedToWindow() || ProcessCameraProvider.boundCamera(app) == null) {
            wait(10);
        }
    }

    /** Sets a view's props as React Native's prop updating does. */
    public void setProps(int tag, ReadableMap props) {
        uiManager.views.updateProperties(tag, new ReactStylesDiffMap(props));
    }

    /**
     * Sets the faces in view of the camera, each {"box": [left, top, right, bottom], "angles": [x, y,
     * z], "landmarks": {"3": [x, y], "6": [x, y], "9": [x, y]}, "leftEyeOpen": p, "rightEyeOpen": p,
     * "id": n}, in the camera's image coordinates.
     */
    public void facesInView(ReadableArray faces) {
        List<Face> inView = new ArrayList<>();
        for (int i = 0; i < faces.size(); i++) {
            ReadableMap face = faces.getMap(i);
            ReadableArray box = face.getArray("box");
            ReadableArray angles = face.getArray("angles");
            Map<Integer, FaceLandmark> landmarks = new HashMap<>();
            ReadableMap points = face.getMap("landmarks");
            for (Map.Entry<String, Object> point : points.toHashMap().entrySet()) {
                ReadableArray xy = points.getArray(point.getKey());
                landmarks.put(Integer.valueOf(point.getKey()), new FaceLandmark(new PointF((float) xy.getDouble(0), (float) xy.getDouble(1))));
            }
            inView.add(new Face(new Rect(box.getInt(0), box.getInt(1), box.getInt(2), box.getInt(3)),
                    new float[]{(float) angles.getDouble(0), (float) angles.getDouble(1), (float) angles.getDouble(2)},
                    landmarks, (float) face.getDouble("leftEyeOpen"), (float) face.getDouble("rightEyeOpen"), face.getInt("id")));
        }
        FaceDetector.setFacesInView(inView);
    }

    /** Prints the face camera's state: bound or not, its side and its torch. */
    public void faceCamera() throws Exception {
        androidx.camera.core.Camera camera = ProcessCameraProvider.boundCamera(app);
        print("faceCamera: " + (camera == null ? "{\"bound\":false}"
                : "{\"bound\":true,\"back\":" + camera.back + ",\"torch\":" + camera.torch + "}"));
    }

    /** Switches NFC: "absent" (no NFC hardware), "off" or "on". */
    public void nfc(String state) {
        // The app's NFC manager keeps the phone's adapter; a phone without NFC has none.
        NfcManager manager = (NfcManager) app.getSystemService(Context.NFC_SERVICE);
        if (nfcAdapter == null) {
            nfcAdapter = manager.getDefaultAdapter();
        }
        ReflectionHelpers.setField(manager, "mAdapter", state.equals("absent") ? null : nfcAdapter);
        shadowOf(nfcAdapter).setEnabled(state.equals("on"));
    }

    /** Presents a passport chip whose photo is a JPEG. */
    public void presentPassport(String number, String birth, String expiry, String surname, String givenNames,
                                String nationality, String sex) throws Exception {
        presentPassport(number, birth, expiry, surname, givenNames, nationality, sex, "jpeg");
    }

    /**
     * Presents a passport chip made from these data and a small light grey 48x64 photo, as "jpeg"
     * or as "jp2" (JPEG 2000, stubs/resources/photo.jp2, made by JJ2000's encoder), as foreground
     * dispatch delivers it (ACTION_TECH_DISCOVERED with the tag), and lets the read run to its end.
     */
    public void presentPassport(String number, String birth, String expiry, String surname, String givenNames,
                                String nationality, String sex, String photoFormat) throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        int imageType = FaceImageInfo.IMAGE_DATA_TYPE_JPEG;
        if (photoFormat.equals("jp2")) {
            photo.write(Host.class.getResourceAsStream("/photo.jp2").readAllBytes());
            imageType = FaceImageInfo.IMAGE_DATA_TYPE_JPEG2000;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.LTGRAY);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        HostIsoDep.chip = new PassportChip(number, birth, expiry, surname, givenNames, nationality, sex,
                photo.toByteArray(), imageType);
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ReflectionHelpers.ClassParameter.from(byte[].class, new byte[]{1, 2, 3, 4}),
                ReflectionHelpers.ClassParameter.from(int[].class, new int[]{3}), // ISO-DEP
                ReflectionHelpers.ClassParameter.from(Bundle[].class, new Bundle[]{new Bundle()}),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
        context.onNewIntent(activity, intent);
        while (backgroundTasks.get() > 0) {
            Thread.sleep(10);
        }
        idle();
    }

    /**
     * Runs what is due on the main looper and does the phone's part: it launches an activity
     * started for a result, answers its permission requests, shows a previewing camera one frame
     * and hands a finished activity's result back through the React context.
     */
    void idle() throws Exception {
        settle();
        Camera camera = HostCamera.opened;
        if (screen != null && camera != null && shadowOf(camera).isPreviewing()) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(Arrays.copyOf(document, size.width * size.height * 3 / 2));
            settle();
        }
    }

    private void settle() throws Exception {
        for (boolean again = true; again; ) {
            shadowOf(Looper.getMainLooper()).idle();
            again = false;
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Permission requests are answered below, not launched.
            if (started != null && started.intent.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), started.intent).setup();
                screenRequest = started.requestCode;
                again = true;
            } else if (screen != null && screen.get().isFinishing()) {
                Activity finished = screen.get();
                screen.pause().stop().destroy();
                screen = null;
                context.onActivityResult(activity, screenRequest, shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
                again = true;
            } else if (screen != null && shadowOf(screen.get()).getLastRequestedPermission() != answered
                    && shadowOf(screen.get()).getLastRequestedPermission() != null) {
                answered = shadowOf(screen.get()).getLastRequestedPermission();
                int[] results = new int[answered.requestedPermissions.length];
                Arrays.fill(results, cameraGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                screen.get().onRequestPermissionsResult(answered.requestCode, answered.requestedPermissions, results);
                again = true;
            }
        }
    }

    /** A promise as React Native settles it: once, printing the outcome. */
    private static Promise promise() {
        boolean[] settled = {false};
        return (Promise) Proxy.newProxyInstance(Host.class.getClassLoader(), new Class<?>[]{Promise.class},
                (proxy, method, args) -> {
                    if (settled[0] || !(method.getName().equals("resolve") || method.getName().equals("reject"))) {
                        return null;
                    }
                    settled[0] = true;
                    if (method.getName().equals("resolve")) {
                        print("resolve: " + json(args[0]));
                        return null;
                    }
                    String code = args.length > 1 && args[0] instanceof String ? (String) args[0] : "EUNSPECIFIED";
                    String message = null;
                    for (int i = args.length == 1 ? 0 : 1; i < args.length && message == null; i++) {
                        if (args[i] instanceof String) {
                            message = (String) args[i];
                        } else if (args[i] instanceof Throwable) {
                            message = ((Throwable) args[i]).getMessage();
                        }
                    }
                    print("reject: " + code + " " + (message == null ? "Error not specified." : message));
                    return null;
                });
    }

    private static Object convert(JsonElement value, Class<?> type) {
        if (value.isJsonNull()) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            return value.getAsInt();
        } else if (type == double.class || type == Double.class) {
            return value.getAsDouble();
        } else if (type == boolean.class || type == Boolean.class) {
            return value.getAsBoolean();
        } else if (type == String.class) {
            return value.getAsString();
        }
        return plain(value);
    }

    /** A JSON value as React Native hands it to Java: numbers as doubles, Java-only maps and arrays. */
    private static Object plain(JsonElement value) {
        if (value.isJsonArray()) {
            List<Object> items = new ArrayList<>();
            value.getAsJsonArray().forEach(item -> items.add(plain(item)));
            return JavaOnlyArray.from(items);
        } else if (value.isJsonObject()) {
            List<Object> keysAndValues = new ArrayList<>();
            value.getAsJsonObject().entrySet().forEach(entry -> {
                keysAndValues.add(entry.getKey());
                keysAndValues.add(plain(entry.getValue()));
            });
            return JavaOnlyMap.of(keysAndValues.toArray());
        } else if (value.isJsonNull()) {
            return null;
        } else if (value.getAsJsonPrimitive().isNumber()) {
            return value.getAsDouble();
        } else if (value.getAsJsonPrimitive().isBoolean()) {
            return value.getAsBoolean();
        }
        return value.getAsString();
    }
}
