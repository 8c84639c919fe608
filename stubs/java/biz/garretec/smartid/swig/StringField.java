package biz.garretec.smartid.swig;

/** Stand-in for the document engine's recognized text field (see RecognitionEngine). */
public class StringField {

    private final String value;
    private final boolean accepted;

    public StringField(String value, boolean accepted) {
        this.value = value;
        this.accepted = accepted;
    }

    public String GetUtf8Value() {
        return value;
    }

    public boolean IsAccepted() {
        return accepted;
    }
}
