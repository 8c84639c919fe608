package dvtd.biometric.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes face images read from the chip.
 */
public class ImageUtil {

    /**
     * Decodes the image of the given length; null when the platform has no decoder for its type.
     */
    public static Bitmap read(InputStream inputStream, int imageLength, String mimeType) throws IOException {
        return BitmapFactory.decodeStream(inputStream);
    }
}
