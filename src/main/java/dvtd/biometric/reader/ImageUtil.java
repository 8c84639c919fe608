/*
 * Turns a face image stream from the chip into an Android Bitmap. Types other than JPEG 2000 go to
 * BitmapFactory. JPEG 2000 goes through JJ2000's stages in turn: file format reader, header
 * decoder, bitstream reader, entropy decoder, ROI descaler, dequantizer, inverse wavelet and
 * inverse component transform. Each tile's samples are then scaled to 8 bits into one plane per
 * component, and the planes are packed into opaque ARGB pixels. A grey image repeats its single
 * plane into red, green and blue.
 */
package dvtd.biometric.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.codestream.HeaderInfo;
import jj2000.j2k.codestream.reader.BitstreamReaderAgent;
import jj2000.j2k.codestream.reader.HeaderDecoder;
import jj2000.j2k.decoder.DecoderSpecs;
import jj2000.j2k.fileformat.reader.FileFormatReader;
import jj2000.j2k.image.BlkImgDataSrc;
import jj2000.j2k.image.Coord;
import jj2000.j2k.image.DataBlkInt;
import jj2000.j2k.image.ImgDataConverter;
import jj2000.j2k.image.invcomptransf.InvCompTransf;
import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.util.ISRandomAccessIO;
import jj2000.j2k.util.ParameterList;
import jj2000.j2k.wavelet.synthesis.InverseWT;

/**
 * Decodes face images read from the chip.
 */
public class ImageUtil {

    /** JMRTD's mime type for a JPEG 2000 face image. */
    private static final String JPEG2000 = "image/jp2";

    /** The defaults of JJ2000's decoder for the options that its parts read: decode everything. */
    private static final String[][] DECODER_DEFAULTS = {
            {"rate", "-1"}, {"nbytes", "-1"}, {"parsing", "on"}, {"ncb_quit", "-1"}, {"l_quit", "-1"},
            {"m_quit", "-1"}, {"poc_quit", "off"}, {"one_tp", "off"}, {"comp_transf", "on"},
            {"Cer", "on"}, {"Cverber", "on"}, {"verbose", "off"}};

    /**
     * Decodes the image of the given length; null when the platform has no decoder for its type.
     * JPEG 2000, which the platform can't decode, goes through JJ2000's decoding chain.
     */
    public static Bitmap read(InputStream inputStream, int imageLength, String mimeType) throws IOException {
        // The comparison is exact, so a mime type spelled differently skips the JPEG 2000 path.
        if (JPEG2000.equals(mimeType)) {
            return readJpeg2000(inputStream, imageLength);
        }
        // imageLength isn't used on this path.
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Decodes a JP2 file or a bare JPEG 2000 codestream at full resolution, from one grey or three
     * colour components.
     */
    private static Bitmap readJpeg2000(InputStream inputStream, int imageLength) throws IOException {
        // The decoder seeks back and forth, so the stream is wrapped in a buffer sized by
        // imageLength.
        RandomAccessIO in = new ISRandomAccessIO(inputStream, imageLength, 1, imageLength);
        FileFormatReader fileFormat = new FileFormatReader(in);
        fileFormat.readFileFormat();
        // For a bare codestream the position stays at the start, where the codestream begins; a
        // JP2 file first needs a seek past its boxes.
        if (fileFormat.JP2FFUsed) {
            in.seek(fileFormat.getFirstCodeStreamPos());
        }
        ParameterList defaults = new ParameterList();
        for (String[] option : DECODER_DEFAULTS) {
            defaults.put(option[0], option[1]);
        }
        // An empty list backed by the defaults, so every option a stage looks up resolves to its
        // default.
        ParameterList parameters = new ParameterList(defaults);
        HeaderInfo info = new HeaderInfo();
        HeaderDecoder header = new HeaderDecoder(in, parameters, info);
        // The original bit depth of each component, which the dequantizer and the component
        // transform use to restore each component's range.
        int[] depths = new int[header.getNumComps()];
        for (int c = 0; c < depths.length; c++) {
            depths[c] = header.getOriginalBitDepth(c);
        }
        DecoderSpecs specs = header.getDecoderSpecs();
        BitstreamReaderAgent bitstream = BitstreamReaderAgent.createInstance(in, header, parameters, specs, false, info);
        // Built from the inside out: the entropy decoder reads code blocks from the bitstream, and
        // its output passes through ROI descaling and dequantization before the inverse wavelet.
        InverseWT wavelet = InverseWT.createInstance(header.createDequantizer(
                header.createROIDeScaler(header.createEntropyDecoder(bitstream, parameters), parameters, specs),
                depths, specs), specs);
        wavelet.setImgResLevel(bitstream.getImgRes());
        // The converter hands integer samples (fixed point 0) to the inverse component transform,
        // which restores the colour components when the codestream transformed them.
        BlkImgDataSrc image = new InvCompTransf(new ImgDataConverter(wavelet, 0), specs, depths, parameters);

        // Three or more components are read as red, green and blue and any further ones are
        // ignored; one or two give a grey image from component 0 alone.
        int components = depths.length >= 3 ? 3 : 1;
        int[][] planes = new int[components][];
        for (int c = 0; c < components; c++) {
            planes[c] = new int[image.getCompImgWidth(c) * image.getCompImgHeight(c)];
        }
        Coord tiles = image.getNumTiles(null);
        for (int ty = 0; ty < tiles.y; ty++) {
            for (int tx = 0; tx < tiles.x; tx++) {
                // The current tile must be set before readTile, which reads only that tile.
                image.setTile(tx, ty);
                for (int c = 0; c < components; c++) {
                    readTile(image, c, planes[c]);
                }
            }
        }
        int width = image.getImgWidth();
        int height = image.getImgHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 0xFF seed ends up as opaque alpha after the three shifts: a grey sample of
                // 0x80 gives 0xFF, 0xFF80, 0xFF8080 and then 0xFF808080.
                int argb = 0xFF;
                for (int c = 0; c < 3; c++) {
                    // Gives planes 0, 1 and 2 for colour, and plane 0 three times for grey.
                    int plane = Math.min(c, components - 1);
                    // A subsampled plane is smaller than the image, so pixel coordinates are
                    // divided by the subsampling: with a horizontal factor of 2, x = 5 reads plane
                    // column 2.
                    int sample = planes[plane][y / image.getCompSubsY(plane) * image.getCompImgWidth(plane)
                            + x / image.getCompSubsX(plane)];
                    argb = argb << 8 | sample;
                }
                pixels[y * width + x] = argb;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** Copies component c of the current tile into its plane, as 8-bit samples. */
    private static void readTile(BlkImgDataSrc image, int c, int[] plane) {
        // A block covering the whole current tile of component c, placed at the tile's own origin.
        DataBlkInt block = new DataBlkInt(0, 0, image.getTileCompWidth(image.getTileIdx(), c),
                image.getTileCompHeight(image.getTileIdx(), c));
        // The returned block may use its own backing array, so samples are read through its offset
        // and scan width rather than assumed to be packed.
        block = (DataBlkInt) image.getInternCompData(block, c);
        int bits = image.getNomRangeBits(c);
        int max = (1 << bits) - 1;
        int fraction = image.getFixedPoint(c);
        // The tile's column in the plane: its upper-left corner in component coordinates, minus
        // the image origin converted to component coordinates by ceiling division (a + s − 1) / s.
        int left = image.getCompULX(c) - (image.getImgULX() + image.getCompSubsX(c) - 1) / image.getCompSubsX(c);
        int top = image.getCompULY(c) - (image.getImgULY() + image.getCompSubsY(c) - 1) / image.getCompSubsY(c);
        int planeWidth = image.getCompImgWidth(c);
        for (int j = 0; j < block.h; j++) {
            for (int i = 0; i < block.w; i++) {
                // Drops the fixed-point fraction bits and adds 2^(bits−1) to undo the level shift
                // around zero: at 8 bits, −128..127 becomes 0..255.
                int value = (block.data[block.offset + j * block.scanw + i] >> fraction) + (1 << (bits - 1));
                value = Math.max(0, Math.min(max, value));
                // Rescales to 0..255: at 8 bits max is 255 and values are unchanged; at 12 bits
                // max is 4095, so 2048 becomes 127.
                plane[(top + j) * planeWidth + left + i] = value * 255 / max;
            }
        }
    }
}
