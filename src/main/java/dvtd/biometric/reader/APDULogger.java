/*
 * Listens to APDU traffic and forwards each event, tagged with the current reading phase, into one
 * FullNFCLog seeded with the passport id, birth date and expiry date. Callers change the phase
 * with setNowLogging.
 */
package dvtd.biometric.reader;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.APDUListener;

public class APDULogger implements APDUListener {

	private final FullNFCLog fullNFCLog;

	private NowLogging nowLogging;

	@Override
	public void exchangedAPDU(APDUEvent event) {
		fullNFCLog.addEvent(event, nowLogging);
	}

	public FullNFCLog getFullNFCLog() {
		return fullNFCLog;
	}

	public NowLogging getNowLogging() {
		return nowLogging;
	}

	public void setNowLogging(NowLogging nowLogging) {
		this.nowLogging = nowLogging;
	}

	public APDULogger(String passportId, String dateOfBirth, String dateOfExpiry) {
		fullNFCLog = new FullNFCLog();
		fullNFCLog.setPassport(passportId);
		fullNFCLog.setDobyymmdd(dateOfBirth);
		fullNFCLog.setExpyymmdd(dateOfExpiry);

		nowLogging = NowLogging.INIT;
	}

	/**
	 * Gives the final field a value; no log exists on this path.
	 */
	private APDULogger() {
		fullNFCLog = null;
	}
}
