package biz.garretec.smartid.swig;

/** Stand-in for the document engine's image field of a document (see RecognitionEngine). */
public class ImageField {

    private final Image value;
    private final boolean accepted;

    public ImageField(Image value, boolean accepted) {
        this.value = value;
        this.accepted = accepted;
    }

    public Image GetValue() {
        return value;
    }

    public boolean IsAccepted() {
        return accepted;
    }
}
