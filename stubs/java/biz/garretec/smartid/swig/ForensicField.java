package biz.garretec.smartid.swig;

/** Stand-in for the document engine's forensic check of a document (see RecognitionEngine). */
public class ForensicField {

    private final String value;
    private final boolean accepted;

    public ForensicField(String value, boolean accepted) {
        this.value = value;
        this.accepted = accepted;
    }

    public String GetValue() {
        return value;
    }

    public boolean IsAccepted() {
        return accepted;
    }
}
