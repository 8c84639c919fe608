/*
 * Decodes the COM elementary file into the LDS version, the Unicode version and the data groups
 * that the chip's tag list names. readFromElemetaryFile rewinds the file, walks its tags one by
 * one and fills a new instance, which callers then query through isDataGroupAvailable.
 */
package dvtd.biometric.reader;

import java.util.ArrayList;
import java.util.List;

public class DecodedCOMFile {
    /**
     * Both version strings stay empty when their tag is missing.
     */
    private String ldsVersion = "";
    private String unicodeVersion = "";
    private List<BiometricDataGroup> availableDataGroups = new ArrayList<BiometricDataGroup>();

    public String getLdsVersion() {
        return ldsVersion;
    }

    public void setLdsVersion(String ldsVersion) {
        this.ldsVersion = ldsVersion;
    }

    public String getUnicodeVersion() {
        return unicodeVersion;
    }

    public void setUnicodeVersion(String unicodeVersion) {
        this.unicodeVersion = unicodeVersion;
    }

    /**
     * Accepts null. isDataGroupAvailable then answers false for every group.
     */
    public void setAvailableDataGroups(List<BiometricDataGroup> availableDataGroups) {
        this.availableDataGroups = availableDataGroups;
    }

    public boolean isDataGroupAvailable(BiometricDataGroup dg) {
        return availableDataGroups != null && availableDataGroups.contains(dg);
    }

    public static DecodedCOMFile readFromElemetaryFile(ElemetaryFile elementaryFile) {
        DecodedCOMFile retval = new DecodedCOMFile();
        List<BiometricDataGroup> availableDataGroups = new ArrayList<BiometricDataGroup>();
        retval.setAvailableDataGroups(availableDataGroups);

        // Rewinding means decoding starts from the first tag even if the file was read before.
        elementaryFile.resetToStart();
        Tag tag;
        while ((tag = elementaryFile.readNextTag()) != null) {

            if (tag.getNumber() == 0x5F01) {
                retval.ldsVersion = MiscUtil.displayableAsciiString(tag.getData());
                continue;
            }

            if (tag.getNumber() == 0x5F36) {
                retval.unicodeVersion = MiscUtil.displayableAsciiString(tag.getData());
                continue;
            }

            // EF_COM and EF_SOD are added whenever a 0x5C tag is present, whatever it contains. A
            // second 0x5C tag adds entries again, which contains() tolerates.
            if (tag.getNumber() == 0x5C) {
                availableDataGroups.add(BiometricDataGroup.EF_COM);
                availableDataGroups.add(BiometricDataGroup.EF_SOD);
                for (final byte code : tag.getData()) {
                    // The mask turns the signed byte into 0 to 255, so byte 0x81 (-127) becomes
                    // 129 before it is compared.
                    final int val = code & 0xFF;
                    if (val == ElemetaryFile.EF_DG1_TAG) {
                        availableDataGroups.add(BiometricDataGroup.DG1);
                    } else if (val == ElemetaryFile.EF_DG2_TAG) {
                        availableDataGroups.add(BiometricDataGroup.DG2);
                    } else if (val == ElemetaryFile.EF_DG7_TAG) {
                        availableDataGroups.add(BiometricDataGroup.DG7);
                    } else if (val == ElemetaryFile.EF_DG11_TAG) {
                        availableDataGroups.add(BiometricDataGroup.DG11);
                    } else if (val == ElemetaryFile.EF_DG12_TAG) {
                        availableDataGroups.add(BiometricDataGroup.DG12);
                    } else if (val == ElemetaryFile.EF_DG14_TAG) {
                        availableDataGroups.add(BiometricDataGroup.DG14);
                    } else if (val == ElemetaryFile.EF_DG15_TAG) {
                        // A byte that matches none of these seven constants, for example one
                        // naming DG3, is skipped. Only DG1, DG2, DG7, DG11, DG12, DG14 and DG15
                        // can be listed.
                        availableDataGroups.add(BiometricDataGroup.DG15);
                    }
                }
            }

        }

        return retval;
    }
}
