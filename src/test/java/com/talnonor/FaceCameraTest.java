/*
 * Drives the face camera view with tag 7 through Host. Host feeds scripted faces to the view's
 * analyzer and prints events as "event <name>: <json>", and module calls address the view by its
 * tag. The tests cover where a face is reported, box boundaries, camera side and torch, failing
 * without a camera, taking a picture and timed capture. Many tests wait fixed times, because
 * frames arrive asynchronously.
 */
package com.talnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.Image;

import androidx.camera.core.ImageProxy;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.uimanager.ThemedReactContext;
import com.talnonor.FaceDetection.CameraView;
import com.talnonor.FaceDetection.FaceAnalyzer;
import com.talnonor.FaceDetection.GraphicOverlay;
import com.valtefen.ta.sc.qa.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceCameraTest {

    private Host host;

    @Before
    public void openView() throws Throwable {
        host = Host.start();
        // Starts with no faces, so the frames before a test's own faces report nothing.
        host.call("host.facesInView([])");
        host.call("host.openFaceView(7)");
        // The camera binds, and the overlay learns the image's size from the first frame.
        host.wait(100);
    }

    /** A face in the 480x640 image; its landmarks: 3, the left ear; 6, the nose base; 9, the right ear. */
    private static String face(int shiftX, int shiftY, double leftEyeOpen) {
        // The box runs from 140 to 340 across and from 220 to 420 down, so with no shift its
        // centre is (240, 320), the middle of the 480x640 image. With shiftX −140 the centre moves
        // to x 100. The angles become rotX, rotY and rotZ in the events.
        return String.format("{\"box\":[%d,%d,%d,%d],\"angles\":[1,2,3],\"landmarks\":{\"3\":[%d,%d],\"6\":[%d,%d],\"9\":[%d,%d]},"
                        + "\"leftEyeOpen\":%s,\"rightEyeOpen\":0.97,\"id\":1}", 140 + shiftX, 220 + shiftY, 340 + shiftX,
                420 + shiftY, 180 + shiftX, 330 + shiftY, 240 + shiftX, 320 + shiftY, 300 + shiftX, 330 + shiftY, leftEyeOpen);
    }

    /** The distinct lines printed while the faces were in view, once frames taken before have gone by. */
    private List<String> seen(String faces, String... calls) throws Throwable {
        host.call("host.facesInView([" + faces + "])");
        for (String call : calls) {
            host.call(call);
        }
        // Lets frames analyzed before the new faces pass, so that the lines kept below come only
        // from these faces.
        host.wait(150);
        int from = Host.output.size();
        host.wait(300);
        // Every frame repeats the same event, so the distinct lines are kept in the order first
        // seen.
        return new ArrayList<>(new LinkedHashSet<>(Host.output.subList(from, Host.output.size())));
    }

    private static String detected(int centerX, int centerY, int boundary) {
        return "event onFaceDetected: {\"boundary\":" + boundary + ",\"centerX\":" + centerX + ",\"centerY\":" + centerY
                + ",\"rotX\":1,\"rotY\":2,\"rotZ\":3}";
    }

    @Test
    public void reportsWhereTheFaceIsUnderTheViewsProps() throws Throwable {
        assertEquals(Arrays.asList(detected(0, 0, 0)), seen(face(0, 0, 1)));
        // The front camera's image is mirrored: a face to the image's left shows on the view's right.
        assertEquals(Arrays.asList(detected(-1, 0, 0)), seen(face(-140, 0, 1)));
        assertEquals(Arrays.asList(detected(-1, 1, 0)), seen(face(-140, 200, 1)));
        assertEquals(Arrays.asList(detected(1, -1, 0)), seen(face(140, -200, 1)));
        // With thresholds of 200, the same 140 by 200 offset that read as (1, −1) above now reads
        // as centred.
        assertEquals(Arrays.asList(detected(0, 0, 0)), seen(face(140, -200, 1),
                "host.setProps(7, {\"centerThresholdX\": 200, \"centerThresholdY\": 200, \"drawFaceOverlay\": false})"));
        // One empty event once the face has left.
        int from = Host.output.size();
        // seen drops its first 150 ms, so the lines are taken from before the call to catch the
        // event sent when the face leaves.
        seen("");
        List<String> left = new ArrayList<>(Host.output.subList(from, Host.output.size()));
        left.removeIf(line -> !line.startsWith("event"));
        assertEquals("event onFaceDetected: {}", left.get(left.size() - 1));
        assertEquals(1, left.stream().filter(line -> line.endsWith("{}")).count());
        // The text removed is the nose base at (240, 320) that face(0, 0, 1) produces; without it,
        // no event is sent at all.
        assertEquals(Arrays.asList(), seen(face(0, 0, 1).replace("\"6\":[240,320],", "")));
    }

    @Test
    public void boxBoundariesTellWhereTheEarsAre() throws Throwable {
        // The ears show at x 116 and 204 of the 320 wide view.
        assertEquals(Arrays.asList(detected(0, 0, 0)),
                seen(face(0, 0, 1), "FaceDetectionCameraModule.setBoxBoundaries(7, 100, 100, 120, 200, 130, 190)"));
        // This call differs from the one above only in its fifth number, 110 instead of 130, and
        // that change alone moves the boundary from 0 to 1.
        assertEquals(Arrays.asList(detected(0, 0, 1)),
                seen(face(0, 0, 1), "FaceDetectionCameraModule.setBoxBoundaries(7, 100, 100, 120, 200, 110, 190)"));
        assertEquals(Arrays.asList(detected(0, 0, -1)),
                seen(face(0, 0, 1), "FaceDetectionCameraModule.setBoxBoundaries(7, 130, 100, 60, 200, 150, 170)"));
        // Without its left ear a face emits nothing.
        assertEquals(Arrays.asList(), seen(face(0, 0, 1).replace("\"3\":[180,330],", "")));
    }

    @Test
    public void cameraSideAndTorchFollowTheProps() throws Throwable {
        // The wait gives the camera time to rebind to the back side before the torch is turned on.
        host.call("host.setProps(7, {\"backCameraOn\": true})");
        host.wait(50);
        host.call("host.setProps(7, {\"flashOn\": true})");
        host.call("host.faceCamera()");
        assertEquals("faceCamera: {\"bound\":true,\"back\":true,\"torch\":true}", Host.output.get(Host.output.size() - 1));
    }

    @Test
    public void aViewWithoutCameraRejectsAPictureAndClosesAFrameWithoutImage() throws Throwable {
        // Built directly rather than opened through Host, so no camera is bound to this view.
        CameraView view = new CameraView(new ThemedReactContext(host.context, host.activity), null);
        List<String> settled = new ArrayList<>();
        view.captureImage(new PromiseImpl(args -> settled.add("resolve"), args -> settled.add("reject")));
        new FaceAnalyzer(new GraphicOverlay(host.activity, null), view).analyze(new ImageProxy(640, 480, 0, () -> settled.add("closed")) {
            @Override
            public Image getImage() {
                return null;
            }
        });
        // The picture rejects before analyze runs, and a frame without an image is still closed.
        assertEquals(Arrays.asList("reject", "closed"), settled);
    }

    @Test
    public void takesAPicture() throws Throwable {

        host.call("FaceDetectionCameraModule.takePicture(7)");
        // With no resolve line, the whole output takes its place, so a failing assertion shows
        // what was printed.
        String resolved = Host.output.stream().filter(line -> line.startsWith("resolve:")).findFirst().orElse(Host.output.toString());
        String path = resolved.replaceAll(".*\"path\":\"([^\"]+)\".*", "$1");
        assertTrue(resolved.contains("\"uri\":\"file://" + path + "\""));
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(path).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        // FF D8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    /** The counters, then the photos' checks, printed during a capture with these faces in view. */
    private List<String> capture(String faces, int ms) throws Throwable {
        int from = Host.output.size();
        host.call("host.facesInView([" + faces + "])");
        // The last argument is the spacing between photos: with 1000, photos come at 0, 1000 and
        // 2000 ms of a 2500 ms capture.
        host.call("FaceDetectionCameraModule.startCameraCapture(7, " + ms + ", 1000)");
        host.wait(ms + 300);
        List<String> lines = new ArrayList<>(Host.output.subList(from, Host.output.size()));
        lines.removeIf(line -> line.startsWith("event onFaceDetected"));
        lines.replaceAll(line -> line.replaceAll("\"file:[^\"]+\"", "PHOTO"));
        // List.sort is stable, so counter lines move ahead in their own order, and the photo
        // checks, whose timing varies, follow in theirs.
        lines.sort((a, b) -> Boolean.compare(!a.contains("onCounterUpdate"), !b.contains("onCounterUpdate")));
        return lines;
    }

    @Test
    public void capturesCountDownAndCheckTheEyesInEachPhoto() throws Throwable {
        String valid = "event onImageProcessed: {\"valid\":PHOTO}";
        // Photos at 0, 1000 and 2000 ms, the countdown each second from 2, the end at 2500 ms.
        assertEquals(Arrays.asList("event onCounterUpdate: {\"counter\":2}",
                "event onCounterUpdate: {\"counter\":1}", "event onCounterUpdate: {\"counter\":0,\"numOfPics\":3}",
                valid, valid, valid), capture(face(0, 0, 0.95), 2500));
        // 1500 ms gives photos at 0 and 1000 ms and a countdown from 1; an open-eye score of 0.2
        // marks each photo invalid.
        assertEquals(Arrays.asList("event onCounterUpdate: {\"counter\":1}", "event onCounterUpdate: {\"counter\":0,\"numOfPics\":2}",
                "event onImageProcessed: {\"invalid\":PHOTO}", "event onImageProcessed: {\"invalid\":PHOTO}"),
                capture(face(0, 0, 0.2), 1500));
        // With no face in view, each photo fails instead of being checked.
        assertEquals(Arrays.asList("event onCounterUpdate: {\"counter\":1}", "event onCounterUpdate: {\"counter\":0,\"numOfPics\":2}",
                "event onProcessFailed: null", "event onProcessFailed: null"), capture("", 1500));
        host.wait(100);
        int from = Host.output.size();
        // The first counter is ms / 1000 in integer division, as with 2500 → 2 and 1500 → 1, so
        // this 3000 ms capture starts at 3.
        host.call("FaceDetectionCameraModule.startCameraCapture(7, 3000, 1000)");
        host.wait(100);
        host.call("FaceDetectionCameraModule.destroyCameraCapture(7)");
        host.wait(100);
        List<String> stopped = new ArrayList<>(Host.output.subList(from, Host.output.size()));
        // Keeps only the first counter, the null counter sent when the capture is destroyed, and
        // the destroy call's resolve.
        stopped.removeIf(line -> !line.contains("onCounterUpdate") && !line.startsWith("resolve"));
        assertEquals(Arrays.asList("event onCounterUpdate: {\"counter\":3}", "event onCounterUpdate: null", "resolve: \"success\""),
                stopped);
    }
}
