/*
 * Names the files read from an electronic travel document and maps each one to the values the
 * reader needs. These are its ElemetaryFile tag, its PassportService file identifier, the matching
 * NowLogging phase, and status strings for started, completed, failed and unavailable. Every
 * mapping is an if-else chain over the constants, so a new constant has to be added to each chain
 * or it falls through to null or -1.
 */
package dvtd.biometric.reader;

import org.jmrtd.PassportService;

public enum BiometricDataGroup {
	EF_COM,
	EF_SOD,
	DG1,
	DG2,
	DG7,
	DG11,
	DG12,
	DG14,
	DG15;

	/**
	 * Covers every constant except EF_COM, which gets null; the SOD key drops the EF_ prefix,
	 * giving UNAVAILABLE_SOD.
	 */
	public String getDataGroupNotAvailable() {
		if (this == DG1) {
			return "UNAVAILABLE_DG1";
		} else if (this == DG2) {
			return "UNAVAILABLE_DG2";
		} else if (this == DG7) {
			return "UNAVAILABLE_DG7";
		} else if (this == DG11) {
			return "UNAVAILABLE_DG11";
		} else if (this == DG12) {
			return "UNAVAILABLE_DG12";
		} else if (this == DG14) {
			return "UNAVAILABLE_DG14";
		} else if (this == DG15) {
			return "UNAVAILABLE_DG15";
		} else if (this == EF_SOD) {
			return "UNAVAILABLE_SOD";
		}
		return null;
	}

	/**
	 * Returns the group's ElemetaryFile tag constant; no current constant reaches the final -1.
	 */
	public int getDataGroupTag() {
		if (this == DG1) {
			return ElemetaryFile.EF_DG1_TAG;
		} else if (this == DG2) {
			return ElemetaryFile.EF_DG2_TAG;
		} else if (this == DG7) {
			return ElemetaryFile.EF_DG7_TAG;
		} else if (this == DG11) {
			return ElemetaryFile.EF_DG11_TAG;
		} else if (this == DG12) {
			return ElemetaryFile.EF_DG12_TAG;
		} else if (this == DG14) {
			return ElemetaryFile.EF_DG14_TAG;
		} else if (this == DG15) {
			return ElemetaryFile.EF_DG15_TAG;
		} else if (this == EF_SOD) {
			return ElemetaryFile.EF_SOD_TAG;
		} else if (this == EF_COM) {
			return ElemetaryFile.EF_COM_TAG;
		}
		return -1;
	}

	/**
	 * Maps each group to the jmrtd PassportService file identifier for reading it over NFC; the -1
	 * fallback fits in a short and no current constant reaches it.
	 */
	public short getFIdForNFC() {
		if (this == DG1) {
			return PassportService.EF_DG1;
		} else if (this == DG2) {
			return PassportService.EF_DG2;
		} else if (this == DG7) {
			return PassportService.EF_DG7;
		} else if (this == DG11) {
			return PassportService.EF_DG11;
		} else if (this == DG12) {
			return PassportService.EF_DG12;
		} else if (this == DG14) {
			return PassportService.EF_DG14;
		} else if (this == DG15) {
			return PassportService.EF_DG15;
		} else if (this == EF_SOD) {
			return PassportService.EF_SOD;
		} else if (this == EF_COM) {
			return PassportService.EF_COM;
		}
		return -1;
	}

	/**
	 * Returns the NowLogging phase matching this group; EF_SOD and EF_COM map to SOD and COM.
	 */
	public NowLogging getNowLogging() {
		if (this == DG1) {
			return NowLogging.DG1;
		} else if (this == DG2) {
			return NowLogging.DG2;
		} else if (this == DG7) {
			return NowLogging.DG7;
		} else if (this == DG11) {
			return NowLogging.DG11;
		} else if (this == DG12) {
			return NowLogging.DG12;
		} else if (this == DG14) {
			return NowLogging.DG14;
		} else if (this == DG15) {
			return NowLogging.DG15;
		} else if (this == EF_SOD) {
			return NowLogging.SOD;
		} else if (this == EF_COM) {
			return NowLogging.COM;
		}
		return null;
	}

	/**
	 * Keys follow a fixed pattern: READING_COMPLETED_ plus the group name with any EF_ prefix
	 * removed. For example, DG11 gives READING_COMPLETED_DG11 and EF_COM gives
	 * READING_COMPLETED_COM.
	 */
	public String getReadingDataGroupCompleted() {
		if (this == DG1) {
			return "READING_COMPLETED_DG1";
		} else if (this == DG2) {
			return "READING_COMPLETED_DG2";
		} else if (this == DG7) {
			return "READING_COMPLETED_DG7";
		} else if (this == DG11) {
			return "READING_COMPLETED_DG11";
		} else if (this == DG12) {
			return "READING_COMPLETED_DG12";
		} else if (this == DG14) {
			return "READING_COMPLETED_DG14";
		} else if (this == DG15) {
			return "READING_COMPLETED_DG15";
		} else if (this == EF_SOD) {
			return "READING_COMPLETED_SOD";
		} else if (this == EF_COM) {
			return "READING_COMPLETED_COM";
		}
		return null;
	}

	/**
	 * Uses the same pattern with READING_FAILED_; all nine constants are covered, so null is only
	 * a fallback.
	 */
	public String getReadingDataGroupFailed() {
		if (this == DG1) {
			return "READING_FAILED_DG1";
		} else if (this == DG2) {
			return "READING_FAILED_DG2";
		} else if (this == DG7) {
			return "READING_FAILED_DG7";
		} else if (this == DG11) {
			return "READING_FAILED_DG11";
		} else if (this == DG12) {
			return "READING_FAILED_DG12";
		} else if (this == DG14) {
			return "READING_FAILED_DG14";
		} else if (this == DG15) {
			return "READING_FAILED_DG15";
		} else if (this == EF_SOD) {
			return "READING_FAILED_SOD";
		} else if (this == EF_COM) {
			return "READING_FAILED_COM";
		}
		return null;
	}

	/**
	 * Started keys have no status word after READING_: DG2 gives READING_DG2 and EF_SOD gives
	 * READING_SOD.
	 */
	public String getReadingDataGroupStarted() {
		if (this == DG1) {
			return "READING_DG1";
		} else if (this == DG2) {
			return "READING_DG2";
		} else if (this == DG7) {
			return "READING_DG7";
		} else if (this == DG11) {
			return "READING_DG11";
		} else if (this == DG12) {
			return "READING_DG12";
		} else if (this == DG14) {
			return "READING_DG14";
		} else if (this == DG15) {
			return "READING_DG15";
		} else if (this == EF_SOD) {
			return "READING_SOD";
		} else if (this == EF_COM) {
			return "READING_COM";
		}
		return null;
	}
}
