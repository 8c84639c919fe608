/*
 * Reads one BER-TLV encoded elementary file from a byte array or stream, checks that its outer tag
 * matches the expected one, and keeps every byte read, header included. Construction reads the
 * tag, then the length, then exactly that many payload bytes, and counts the header bytes into
 * payloadStartPosition. After that, readNextTag walks the stored bytes with the cursor in
 * nextTagStartPosition and returns one inner Tag per call. resetToStart puts the cursor at the
 * payload, and moveToEnd makes the next read return null.
 */
package dvtd.biometric.reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import net.sf.scuba.tlv.TLVInputStream;

// Class that breaks out the components of an Elementary File (EF)
public class ElemetaryFile {

    // define the Tag numbers
    public static final int EF_SOD_TAG = 0x77;
    /**
     * Outer tag values for callers to pass as requiredType; the constructor throws if the file's
     * first tag is different.
     */
    public static final int EF_COM_TAG = 0x60;
    public static final int EF_DG1_TAG = 0x61;
    public static final int EF_DG2_TAG = 0x75;
    public static final int EF_DG3_TAG = 0x63;
    public static final int EF_DG4_TAG = 0x76;
    public static final int EF_DG5_TAG = 0x65;
    public static final int EF_DG6_TAG = 0x66;
    public static final int EF_DG7_TAG = 0x67;
    public static final int EF_DG8_TAG = 0x68;
    public static final int EF_DG9_TAG = 0x69;
    public static final int EF_DG10_TAG = 0x6A;
    public static final int EF_DG11_TAG = 0x6B;
    public static final int EF_DG12_TAG = 0x6C;
    public static final int EF_DG13_TAG = 0x6D;
    public static final int EF_DG14_TAG = 0x6E;
    public static final int EF_DG15_TAG = 0x6F;
    public static final int EF_DG16_TAG = 0x70;

    /**
     * Outer tag, declared payload length, and all bytes read for the file, from the first tag byte
     * to the end of the payload.
     */
    private int fileTag;
    private int fileLength;
    private byte fileBytes[];

    /**
     * Number of header bytes (padding, tag and length) before the payload; resetToStart moves the
     * cursor here.
     */
    private int payloadStartPosition;
    /**
     * Read cursor into fileBytes used by readNextTag; it starts at 0, so before resetToStart the
     * first read parses the outer tag itself.
     */
    private int nextTagStartPosition;

    /**
     * Leaves fileBytes null, so setFileBytes must be called before any read.
     */
    public ElemetaryFile() {
    }

    /**
     * Parses a file held in memory; any bytes after the declared payload are neither read nor
     * stored.
     */
    public ElemetaryFile(int requiredType, byte[] rawFile){
        super();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        initialize(requiredType, new DataInputStream(new ByteArrayInputStream(rawFile)), file);

    }

    /**
     * The tag must be read before the length, and the length before the payload, because each step
     * continues on the same stream and appends to the same buffer.
     */
    private void initialize(int requiredType, DataInputStream dataIn, ByteArrayOutputStream file) {
        payloadStartPosition = 0;
        try {
            int loadedtype = readInitialTagNumber(dataIn, file);
            // This exception leaves the constructor, so no file of another type is returned.
            if (loadedtype != requiredType){
                throw new IllegalArgumentException(String.format("Error Expeected EF type  %x , actual %x ", requiredType, loadedtype));
            }
            fileLength = readInitialTagLength(dataIn,file);
            readRestOfFile(dataIn, fileLength, file);
        } catch (IOException e) {
            // A stream that ends before the declared length fails the whole file
            throw new UncheckedIOException(e);
        }
        fileBytes = file.toByteArray();

    }

    /**
     * DataInputStream reads one byte per call here, so the caller's stream is left just after the
     * payload and the next file can be read from it.
     */
    public ElemetaryFile(int requiredType, InputStream inputStream) {
        super();
        ByteArrayOutputStream file = new ByteArrayOutputStream();

        DataInputStream dataIn;
        if (inputStream instanceof TLVInputStream){
            TLVInputStream tVLInputStream = (TLVInputStream) inputStream;
        } else {
            TLVInputStream temp = new TLVInputStream(inputStream );
        }
        dataIn = new DataInputStream(inputStream);
        initialize(requiredType, dataIn, file);

    }

    /**
     * Leading 0x00 or 0xFF bytes are skipped as padding but still stored and counted. A first byte
     * with its low five bits all set starts a multi-byte tag: each following byte with bit 8 set
     * adds seven bits, and the first byte without bit 8 ends the tag. Example: 5F 1F gives 0x5F1F.
     */
    private int readInitialTagNumber(DataInputStream dataIn, ByteArrayOutputStream file) throws IOException {
        int tagNumber = dataIn.readUnsignedByte();
        file.write(tagNumber);
        payloadStartPosition++;
        while (tagNumber == 0 || tagNumber == 0xFF) {
            tagNumber = dataIn.readUnsignedByte();
            file.write(tagNumber);
            payloadStartPosition++;
        }
        if ((tagNumber & 0x1F) == 0x1F) {
            int b = dataIn.readUnsignedByte();
            file.write(b);
            payloadStartPosition++;
            while ((b & 0x80) == 0x80) {
                tagNumber = (tagNumber << 8) | (b & 0x7F);
                b = dataIn.readUnsignedByte();
                file.write(b);
                payloadStartPosition++;
            }
            tagNumber = (tagNumber << 8) | (b & 0x7F);
        }
        fileTag = tagNumber;
        return tagNumber;
    }

    /**
     * In short form the byte is the length itself. If bit 8 is set, its low seven bits give how
     * many big-endian bytes follow. Example: 82 01 00 reads two bytes and yields 256.
     */
    public int readInitialTagLength(DataInputStream dataIn, ByteArrayOutputStream file) throws IOException {
        int tagLength = dataIn.readUnsignedByte();
        file.write(tagLength);
        payloadStartPosition++;
        if ((tagLength & 0x80) != 0) {
            int numBytes = tagLength & 0x7F;
            tagLength = 0;
            for (int i = 0; i < numBytes; i++) {
                int b = dataIn.readUnsignedByte();
                file.write(b);
                payloadStartPosition++;
                tagLength = (tagLength << 8) | b;
            }
        }
        fileLength = tagLength;
        return tagLength;
    }

    /**
     * Uses the same length decoding as readInitialTagLength, but over fileBytes, and returns -1 if
     * the bytes run out partway through a length.
     */
    private int readNextTagLength() {
        int tagLength = readNextUnsignedByte();
        if (tagLength == -1) {
            return -1;
        }
        if ((tagLength & 0x80) != 0) {
            int numBytes = tagLength & 0x7F;
            tagLength = 0;
            for (int i = 0; i < numBytes; i++) {
                int b = readNextUnsignedByte();
                if (b == -1) {
                    return -1;
                }
                tagLength = (tagLength << 8) | b;
            }
        }
        return tagLength;
    }

    /**
     * At the end of the data readNextUnsignedByte gives -1, whose low five bits are all set.
     * Control therefore enters the multi-byte branch, reads -1 again and returns -1.
     */
    private int readNextTagNumber() {
        int tagNumber = readNextUnsignedByte();
        while (tagNumber == 0 || tagNumber == 0xFF) {
            tagNumber = readNextUnsignedByte();
        }
        if ((tagNumber & 0x1F) == 0x1F) {
            int b = readNextUnsignedByte();
            if (b == -1) {
                return -1;
            }
            while ((b & 0x80) == 0x80) {
                tagNumber = (tagNumber << 8) | (b & 0x7F);
                b = readNextUnsignedByte();
                if (b == -1) {
                    return -1;
                }
            }
            tagNumber = (tagNumber << 8) | (b & 0x7F);
        }
        return tagNumber;
    }

    // Returns -1 once the end of the file bytes is reached
    private int readNextUnsignedByte() {
        int returnvalue = nextTagStartPosition >= fileBytes.length ?-1:fileBytes[nextTagStartPosition] & 0xFF;
        nextTagStartPosition++;
        return returnvalue;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public int getFileLength() {
        return fileLength;
    }

    public int getFileTag() {
        return fileTag;
    }

    public int getPayloadStartPosition() {
        return payloadStartPosition;
    }

    /**
     * After this, readNextTag returns null until resetToStart is called.
     */
    public void moveToEnd() {
        nextTagStartPosition = fileBytes.length;
    }


    /**
     * Returns null when no tag remains, or when the length is negative or longer than the bytes
     * left, so callers can loop until they get null.
     */
    public Tag readNextTag() {
        int tagNumber = readNextTagNumber();
        if (tagNumber == -1) {
            return null;
        }

        int tagLength = readNextTagLength();
        if (tagLength < 0 || tagLength > fileBytes.length - Math.min(nextTagStartPosition, fileBytes.length)) {
            return null;
        }

        byte[] value = new byte[tagLength];
        for (int i = 0; i < tagLength; i++) {
            value[i] = (byte) (readNextUnsignedByte() & 0xff);
        }
        return new Tag(tagNumber, tagLength, value);
    }

    /**
     * Copies exactly fileLength bytes; readUnsignedByte throws EOFException if the stream ends
     * first.
     */
    public void readRestOfFile(DataInputStream dataIn, int fileLength, ByteArrayOutputStream file) throws IOException {
        for (int i = 0; i < fileLength; i++) {
            file.write(dataIn.readUnsignedByte());
        }

    }

    /**
     * Moves the cursor to the first inner tag, just past the outer tag and length.
     */
    public void resetToStart() {
        nextTagStartPosition = payloadStartPosition;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileTag(int fileTag) {
        this.fileTag = fileTag;
    }

    /**
     * Changing this also changes where resetToStart puts the cursor.
     */
    public void setPayloadStartPosition(int payloadStartPosition) {
        this.payloadStartPosition = payloadStartPosition;
    }
}
