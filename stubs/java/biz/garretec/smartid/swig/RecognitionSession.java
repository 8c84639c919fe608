package biz.garretec.smartid.swig;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the document engine's recognition session over camera frames (see RecognitionEngine). */
public class RecognitionSession {

    private final List<String> enabledTypes;

    RecognitionSession(List<String> enabledTypes) {
        this.enabledTypes = enabledTypes;
    }

    /**
     * Finds the document that an NV21 frame shows. A frame that shows nothing, or a document whose
     * type isn't enabled, gives an empty result that isn't terminal.
     */
    public RecognitionResult ProcessYUVSnapshot(byte[] yuv, int width, int height) {
        int end = 0;
        while (end < width * height && yuv[end] != 0) {
            end++;
        }
        String[] lines = new String(yuv, 0, end, StandardCharsets.UTF_8).split("\n");
        RecognitionResult result = new RecognitionResult();
        if (!enabledTypes.contains(lines[0])) {
            return result;
        }
        result.documentType = lines[0];
        result.terminal = true;
        result.matchResults.add(new MatchResult(new Quadrangle(0, 0, width, height)));
        SegmentationResult segmentation = new SegmentationResult();
        for (int i = 1; i < lines.length; i++) {
            String[] field = lines[i].split("=", 2);
            result.stringFields.put(field[0], new StringField(field.length > 1 ? field[1] : "", true));
            segmentation.add(field[0], new Quadrangle(0, height * i / (lines.length + 1.0), width,
                    height * (i + 1) / (lines.length + 1.0)));
        }
        result.segmentationResults.add(segmentation);
        result.imageFields.put("document", new ImageField(new Image(Arrays.copyOf(yuv, end)), true));
        return result;
    }
}
