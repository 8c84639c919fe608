package biz.garretec.smartid.swig;

import java.util.LinkedHashMap;

/** Stand-in for the document engine's maps of fields by name (see RecognitionEngine). */
public class FieldsMap<T> extends LinkedHashMap<String, T> {

    public boolean empty() {
        return isEmpty();
    }
}
