package dvtd.biometric.reader;

/**
 * One TLV element read from an elementary file: its tag number, its length and its value bytes.
 */
public class Tag {

    private final int number;
    private final int length;
    private final byte[] data;

    public Tag(int number, int length, byte[] data) {
        this.number = number;
        this.length = length;
        this.data = data;
    }

    public int getNumber() {
        return number;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }
}
