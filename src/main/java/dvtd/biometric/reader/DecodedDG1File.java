/*
 * Pulls the MRZ text out of the DG1 file's 0x5F1F tag, decodes it as UTF-8 and splits it into its
 * first 44 characters and the rest.
 */
package dvtd.biometric.reader;

public class DecodedDG1File {
    private String mrz = "";
    private String mrz1 = "";
    private String mrz2 = "";

    public String getMrz() {
        return mrz;
    }

    public void setMrz(String mrz) {
        this.mrz = mrz;
    }

    public String getMrz1() {
        return mrz1;
    }

    public void setMrz1(String mrz1) {
        this.mrz1 = mrz1;
    }

    public String getMrz2() {
        return mrz2;
    }

    public void setMrz2(String mrz2) {
        this.mrz2 = mrz2;
    }

    public static DecodedDG1File readFromElemetaryFile(ElemetaryFile elementaryFile) {
        DecodedDG1File retval = new DecodedDG1File();
        elementaryFile.resetToStart();
        Tag tag;
        while ((tag = elementaryFile.readNextTag()) != null) {
            if (tag.getNumber() == 0x5F1F) {
                retval.mrz = MiscUtil.fromUTF8Bytes(tag.getData());
                // The MRZ is split only when the tag is longer than 44. An 88-character value
                // gives two 44-character lines; a shorter one leaves mrz1 and mrz2 empty.
                if (tag.getLength() > 44) {
                    retval.mrz1 = retval.mrz.substring(0, 44);
                    retval.mrz2 = retval.mrz.substring(44);
                }
            }
        }
        return retval;
    }
}
