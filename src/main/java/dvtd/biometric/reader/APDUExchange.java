/*
 * Holds one smart-card command/response pair as hex strings, plus its event type and timestamps.
 * It is built either empty for the setters or directly from a SCUBA APDUEvent.
 */
package dvtd.biometric.reader;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.util.Hex;

public class APDUExchange {
	private APDUEvent adpuEvent;
	private String cmdHex;
	private String rspHex;
	private String type;
	private long ms;

	private long cmdMs;
	private long rspMs;

	public APDUExchange() {
	}

	public APDUEvent getAdpuEvent() {
		return adpuEvent;
	}

	public String getCmdHex() {
		return cmdHex;
	}

	public long getCmdMs() {
		return cmdMs;
	}

	public long getMs() {
		return ms;
	}

	public String getRspHex() {
		return rspHex;
	}

	public long getRspMs() {
		return rspMs;
	}

	public String getType() {
		return type;
	}

	public void setAdpuEvent(APDUEvent adpuEvent) {
		this.adpuEvent = adpuEvent;
	}

	public void setCmdHex(String cmdHex) {
		this.cmdHex = cmdHex;
	}

	public void setCmdMs(long cmdMs) {
		this.cmdMs = cmdMs;
	}

	public void setMs(long ms) {
		this.ms = ms;
	}

	public void setRspHex(String rspHex) {
		this.rspHex = rspHex;
	}

	public void setRspMs(long rspMs) {
		this.rspMs = rspMs;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Copies only the parts that are present. A null command, response or type leaves the matching
	 * field null, and a null event leaves every field at its default, including ms at 0. The event
	 * itself is not kept, so adpuEvent stays null unless setAdpuEvent is called. ms is the
	 * wall-clock time of construction; cmdMs and rspMs are set only through their setters.
	 */
	public APDUExchange(APDUEvent adpuEvent) {
		if (adpuEvent != null) {
			if (adpuEvent.getCommandAPDU() != null) {
				cmdHex = Hex.bytesToHexString(adpuEvent.getCommandAPDU().getBytes());
			}

			if (adpuEvent.getResponseAPDU() != null) {
				rspHex = Hex.bytesToHexString(adpuEvent.getResponseAPDU().getBytes());
			}

			if (adpuEvent.getType() != null) {
				type = adpuEvent.getType().toString();
			}

			ms = System.currentTimeMillis();
		}
	}
}
