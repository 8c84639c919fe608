/*
 * Holder for the raw elementary files of a passport chip: COM, DG1 to DG16, and SOD. Each slot is
 * null until its setter runs. A DMRTDCompleteFile carries one as its elementaryFiles. Getters
 * return the stored object itself, so readers share position state with anyone else using it.
 */
package dvtd.biometric.reader;

public class DigitalPassportDataFiles {
    /**
     * Its 0x5C tag list is what DecodedCOMFile reads to decide which groups exist.
     */
    private ElemetaryFile efCom;

    /**
     * DecodedDG1File reads the MRZ from this file's 0x5F1F tag.
     */
    private ElemetaryFile efDg1;
    private ElemetaryFile efDg2;
    /**
     * DecodedCOMFile never marks DG3 to DG6, DG8 to DG10, DG13 or DG16 as available, yet each
     * still has its own slot here.
     */
    private ElemetaryFile efDg3;
    private ElemetaryFile efDg4;
    private ElemetaryFile efDg5;
    private ElemetaryFile efDg6;
    private ElemetaryFile efDg7;
    private ElemetaryFile efDg8;
    private ElemetaryFile efDg9;
    private ElemetaryFile efDg10;
    private ElemetaryFile efDg11;
    private ElemetaryFile efDg12;
    private ElemetaryFile efDg13;
    private ElemetaryFile efDg14;
    private ElemetaryFile efDg15;
    private ElemetaryFile efDg16;
    /**
     * The SOD file, which DecodedCOMFile counts as available whenever a tag list exists.
     */
    private ElemetaryFile efSod;

    public ElemetaryFile getEfCom() {
        return efCom;
    }

    public void setEfCom(ElemetaryFile efCom) {
        this.efCom = efCom;
    }

    public ElemetaryFile getEfDg1() {
        return efDg1;
    }

    public void setEfDg1(ElemetaryFile efDg1) {
        this.efDg1 = efDg1;
    }

    public ElemetaryFile getEfDg2() {
        return efDg2;
    }

    public void setEfDg2(ElemetaryFile efDg2) {
        this.efDg2 = efDg2;
    }

    public ElemetaryFile getEfDg3() {
        return efDg3;
    }

    public void setEfDg3(ElemetaryFile efDg3) {
        this.efDg3 = efDg3;
    }

    public ElemetaryFile getEfDg4() {
        return efDg4;
    }

    public void setEfDg4(ElemetaryFile efDg4) {
        this.efDg4 = efDg4;
    }

    public ElemetaryFile getEfDg5() {
        return efDg5;
    }

    public void setEfDg5(ElemetaryFile efDg5) {
        this.efDg5 = efDg5;
    }

    public ElemetaryFile getEfDg6() {
        return efDg6;
    }

    public void setEfDg6(ElemetaryFile efDg6) {
        this.efDg6 = efDg6;
    }

    public ElemetaryFile getEfDg7() {
        return efDg7;
    }

    public void setEfDg7(ElemetaryFile efDg7) {
        this.efDg7 = efDg7;
    }

    public ElemetaryFile getEfDg8() {
        return efDg8;
    }

    public void setEfDg8(ElemetaryFile efDg8) {
        this.efDg8 = efDg8;
    }

    public ElemetaryFile getEfDg9() {
        return efDg9;
    }

    public void setEfDg9(ElemetaryFile efDg9) {
        this.efDg9 = efDg9;
    }

    public ElemetaryFile getEfDg10() {
        return efDg10;
    }

    public void setEfDg10(ElemetaryFile efDg10) {
        this.efDg10 = efDg10;
    }

    public ElemetaryFile getEfDg11() {
        return efDg11;
    }

    public void setEfDg11(ElemetaryFile efDg11) {
        this.efDg11 = efDg11;
    }

    public ElemetaryFile getEfDg12() {
        return efDg12;
    }

    public void setEfDg12(ElemetaryFile efDg12) {
        this.efDg12 = efDg12;
    }

    public ElemetaryFile getEfDg13() {
        return efDg13;
    }

    public void setEfDg13(ElemetaryFile efDg13) {
        this.efDg13 = efDg13;
    }

    public ElemetaryFile getEfDg14() {
        return efDg14;
    }

    public void setEfDg14(ElemetaryFile efDg14) {
        this.efDg14 = efDg14;
    }

    public ElemetaryFile getEfDg15() {
        return efDg15;
    }

    public void setEfDg15(ElemetaryFile efDg15) {
        this.efDg15 = efDg15;
    }

    public ElemetaryFile getEfDg16() {
        return efDg16;
    }

    public void setEfDg16(ElemetaryFile efDg16) {
        this.efDg16 = efDg16;
    }

    public ElemetaryFile getEfSod() {
        return efSod;
    }

    public void setEfSod(ElemetaryFile efSod) {
        this.efSod = efSod;
    }
}
