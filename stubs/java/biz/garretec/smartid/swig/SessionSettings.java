package biz.garretec.smartid.swig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the document engine's session settings (see RecognitionEngine). */
public class SessionSettings {

    private final List<String> knownTypes;
    private final StringVector enabledTypes = new StringVector();
    private final Map<String, String> options = new HashMap<>();
    private String currentMode = "default";

    SessionSettings(List<String> knownTypes) {
        this.knownTypes = knownTypes;
    }

    public void SetOption(String name, String value) {
        options.put(name, value);
    }

    public void SetCurrentMode(String mode) {
        currentMode = mode;
    }

    /** Only a document type that the bundle knows can be enabled. */
    public void AddEnabledDocumentTypes(String documentType) {
        if (!knownTypes.contains(documentType)) {
            throw new IllegalArgumentException("Unknown document type: " + documentType);
        }
        if (!enabledTypes.contains(documentType)) {
            enabledTypes.add(documentType);
        }
    }

    public void RemoveEnabledDocumentTypes(String documentType) {
        enabledTypes.remove(documentType);
    }

    public StringVector GetEnabledDocumentTypes() {
        StringVector copy = new StringVector();
        copy.addAll(enabledTypes);
        return copy;
    }
}
