package biz.garretec.smartid.swig;

import java.util.Base64;

/** Stand-in for the document engine's image: the bytes of the part of a frame that shows the document. */
public class Image {

    private final byte[] bytes;

    public Image(byte[] bytes) {
        this.bytes = bytes;
    }

    public String GetBase64String() {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
