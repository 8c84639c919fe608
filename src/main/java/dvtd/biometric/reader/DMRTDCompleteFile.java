/*
 * Mutable holder for the outcome of a passport read: the credentials, decoded fields, photo bytes,
 * error and diagnostic text, a success flag and the raw elementary files. BiometricScanningModule
 * receives one in onDone and serializes it to JSON through MiscUtil before emitting it. It
 * contains only accessors, and every field stays at its Java default until set.
 */
package dvtd.biometric.reader;

public class DMRTDCompleteFile {

    private long createdms;
    private String passportNumber;
    private String birthYYMMDD;
    private String expirationYYMMDD;
    private String lastName;
    private String errorMessage;
    private String diagnostics;
    private byte[] jpg;
    private String mrz;
    private String createdBy;
    private String issuer;
    private String accountProvider;
    /**
     * Stays false unless setSuccess(true) is called.
     */
    private boolean success;
    private String version;

    /**
     * Raw files read from the chip. Stays null until set.
     */
    private DigitalPassportDataFiles elementaryFiles;

    public String getAccountProvider() {
        return accountProvider;
    }

    public String getBirthYYMMDD() {
        return birthYYMMDD;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getCreatedms() {
        return createdms;
    }

    public String getDiagnostics() {
        return diagnostics;
    }

    public DigitalPassportDataFiles getElementaryFiles() {
        return elementaryFiles;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getExpirationYYMMDD() {
        return expirationYYMMDD;
    }

    public String getIssuer() {
        return issuer;
    }

    /**
     * Returns the stored array itself, so changing it changes this object.
     */
    public byte[] getJpg() {
        return jpg;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMrz() {
        return mrz;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public String getVersion() {
        return version;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAccountProvider(String accountProvider) {
        this.accountProvider = accountProvider;
    }

    public void setBirthYYMMDD(String birthYYMMDD) {
        this.birthYYMMDD = birthYYMMDD;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedms(long createdms) {
        this.createdms = createdms;
    }

    public void setDiagnostics(String diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void setElementaryFiles(DigitalPassportDataFiles elementaryFiles) {
        this.elementaryFiles = elementaryFiles;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExpirationYYMMDD(String expirationYYMMDD) {
        this.expirationYYMMDD = expirationYYMMDD;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /**
     * Keeps a reference to the caller's array without copying it.
     */
    public void setJpg(byte[] jpg) {
        this.jpg = jpg;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMrz(String mrz) {
        this.mrz = mrz;
    }

    public void setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
