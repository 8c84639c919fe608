/*
 * Checks ElemetaryFile's parsing of a TLV header and its walk over inner tags, then the COM and
 * DG1 decoders built on it: listed data groups, version strings and the MRZ split.
 */
package dvtd.biometric.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class ElementaryFilesTest {

    /**
     * Casts each int to a byte, so 0xFF and the like are written as plain literals.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    @Test
    public void readsTheOuterTagThenEachInnerTag() {
        // Padding, a two-byte tag 5F01 in a long-form length, and bytes past the file left unread.
        ElemetaryFile file = new ElemetaryFile(0x60, new ByteArrayInputStream(
                bytes(0x00, 0xFF, 0x60, 0x81, 0x0A, 0x5F, 0x01, 0x02, 'A', 'B', 0x5C, 0x02, 0x61, 0x75, 0x00, 0x00, 0x99)));
        assertEquals(0x60, file.getFileTag());
        assertEquals(10, file.getFileLength());
        // Padding, tag and length bytes put the payload at 5; with 10 payload bytes the file keeps
        // 15, leaving 0x00 0x99 unread.
        assertEquals(5, file.getPayloadStartPosition());
        assertEquals(15, file.getFileBytes().length);
        // The first read yields the outer tag; after resetToStart reading starts at the first
        // inner tag.
        assertEquals(0x60, file.readNextTag().getNumber());
        file.resetToStart();
        Tag version = file.readNextTag();
        assertEquals(0x5F01, version.getNumber());
        assertArrayEquals(bytes('A', 'B'), version.getData());
        assertEquals(0x5C, file.readNextTag().getNumber());
        // The lone 0x00 ending the payload yields no tag.
        assertNull(file.readNextTag());
    }

    @Test
    public void refusesAFileOfAnotherTypeOrATruncatedFile() {
        // A wrong first tag is refused; a length of 5 with one byte behind it fails while reading.
        assertThrows(IllegalArgumentException.class, () -> new ElemetaryFile(0x60, bytes(0x61, 0x01, 0x00)));
        assertThrows(UncheckedIOException.class, () -> new ElemetaryFile(0x60, bytes(0x60, 0x05, 0x01)));
    }

    @Test
    public void comListsTheGroupsAndVersions() {
        // Length 0x0F is 5 bytes of 5F01, 4 of 5F36 and 6 of the 5C list.
        DecodedCOMFile com = DecodedCOMFile.readFromElemetaryFile(new ElemetaryFile(0x60,
                bytes(0x60, 0x0F, 0x5F, 0x01, 0x02, '0', 0x07, 0x5F, 0x36, 0x01, '4', 0x5C, 0x04, 0x61, 0x75, 0x6F, 0x63)));
        assertEquals("0.", com.getLdsVersion());
        assertEquals("4", com.getUnicodeVersion());
        for (BiometricDataGroup group : new BiometricDataGroup[]{BiometricDataGroup.EF_COM, BiometricDataGroup.EF_SOD,
                BiometricDataGroup.DG1, BiometricDataGroup.DG2, BiometricDataGroup.DG15}) {
            // EF_COM and EF_SOD count as available though the 5C list holds neither; the empty
            // file reports not even EF_COM.
            assertTrue(group.name(), com.isDataGroupAvailable(group));
        }
        assertFalse(com.isDataGroupAvailable(BiometricDataGroup.DG7));
        DecodedCOMFile empty = DecodedCOMFile.readFromElemetaryFile(new ElemetaryFile(0x60, bytes(0x60, 0x00)));
        assertFalse(empty.isDataGroupAvailable(BiometricDataGroup.EF_COM));
    }

    @Test
    public void dg1SplitsATwoLineMrzAt44() {
        String mrz = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<L898902C36UTO7408122F1204159ZE184226B<<<<<10";
        byte[] text = mrz.getBytes(StandardCharsets.US_ASCII);
        byte[] file = new byte[text.length + 6];
        // Tag 0x61, outer length 91 (88 text plus the 5F1F header of three), inner length 88; the
        // last array byte lies past the file.
        System.arraycopy(bytes(0x61, text.length + 3, 0x5F, 0x1F, text.length), 0, file, 0, 5);
        System.arraycopy(text, 0, file, 5, text.length);
        DecodedDG1File dg1 = DecodedDG1File.readFromElemetaryFile(new ElemetaryFile(0x61, file));
        assertEquals(mrz, dg1.getMrz());
        assertEquals(mrz.substring(0, 44), dg1.getMrz1());
        assertEquals(mrz.substring(44), dg1.getMrz2());
        // An MRZ under 44 characters comes back whole, with an empty first line.
        DecodedDG1File shortMrz = DecodedDG1File.readFromElemetaryFile(new ElemetaryFile(0x61, bytes(0x61, 0x05, 0x5F, 0x1F, 0x02, 'A', 'B')));
        assertEquals("AB", shortMrz.getMrz());
        assertEquals("", shortMrz.getMrz1());
    }
}
