package biz.garretec.smartid.swig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native document recognition engine (libjniidengine), which no registry serves.
 * Its bundle is UTF-8 text: the engine's version on the first line, then each document type it
 * knows, one a line. A camera frame shows a document as UTF-8 text at the start of its luminance
 * plane: the document type on the first line, then "name=value" lines of its text fields; a frame
 * that shows nothing is all zeros.
 */
public class RecognitionEngine {

    private static String version;
    private final List<String> documentTypes = new ArrayList<>();

    public RecognitionEngine(byte[] bundle, boolean lazyInitialization) {
        List<String> lines = Arrays.asList(new String(bundle, StandardCharsets.UTF_8).trim().split("\\s*\n\\s*"));
        version = lines.get(0);
        documentTypes.addAll(lines.subList(1, lines.size()));
    }

    public static String GetVersion() {
        return version;
    }

    public SessionSettings CreateSessionSettings() {
        return new SessionSettings(documentTypes);
    }

    public RecognitionSession SpawnSession(SessionSettings settings) {
        return new RecognitionSession(settings.GetEnabledDocumentTypes());
    }
}
