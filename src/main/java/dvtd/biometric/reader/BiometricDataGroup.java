package dvtd.biometric.reader;

/**
 * Per-group constants for NFC reading: tag, file id, log stage and status strings. A new constant
 * needs a branch in every method, or it falls through to the null or -1 defaults.
 */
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
	 * EF_COM has no unavailable status, so it returns null.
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
	 * Each constant has its own branch, so -1 is returned only for a constant that lacks one.
	 */
	public int getDataGroupTag() {
		if (this == DG1) {
			return 97;
		} else if (this == DG2) {
			return 117;
		} else if (this == DG7) {
			return 103;
		} else if (this == DG11) {
			return 107;
		} else if (this == DG12) {
			return 108;
		} else if (this == DG14) {
			return 110;
		} else if (this == DG15) {
			return 111;
		} else if (this == EF_SOD) {
			return 119;
		} else if (this == EF_COM) {
			return 96;
		}
		return -1;
	}

	/**
	 * All ids fit in a short. As with the tag, -1 means no branch matched.
	 */
	public short getFIdForNFC() {
		if (this == DG1) {
			return 257;
		} else if (this == DG2) {
			return 258;
		} else if (this == DG7) {
			return 263;
		} else if (this == DG11) {
			return 267;
		} else if (this == DG12) {
			return 268;
		} else if (this == DG14) {
			return 270;
		} else if (this == DG15) {
			return 271;
		} else if (this == EF_SOD) {
			return 285;
		} else if (this == EF_COM) {
			return 286;
		}
		return -1;
	}

	/**
	 * EF_SOD maps to the SOD stage and EF_COM to COM; the other groups keep their own names.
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
	 * The started, completed and failed strings share one pattern, and SOD and COM drop the EF_
	 * prefix. Log readers may match these exact strings.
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
