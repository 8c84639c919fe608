package dvtd.biometric.reader;

/**
 * The stage of a chip read that APDU exchanges are logged under.
 */
public enum NowLogging {
    INIT,
    AUTH,
    COM,
    SOD,
    DG1,
    DG2,
    DG3,
    DG4,
    DG5,
    DG6,
    DG7,
    DG8,
    DG9,
    DG10,
    DG11,
    DG12,
    DG13,
    DG14,
    DG15
}
