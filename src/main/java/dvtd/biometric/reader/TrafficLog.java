/*
 * Sorts APDU events from the card service into two lists by event type, raw exchanges in one and
 * all others in the other.
 */
package dvtd.biometric.reader;

import java.util.ArrayList;
import java.util.List;

import net.sf.scuba.smartcards.APDUEvent;

public class TrafficLog  {

    private List<APDUExchange> rawExchanges = new ArrayList<>();
    private List<APDUExchange> decodedExchanges = new ArrayList<>();

    public TrafficLog(){
        super();
    }

    /**
     * The type name is compared case-insensitively: "RAW" goes to rawExchanges and any other name
     * to decodedExchanges.
     */
    public void addEvent(APDUEvent event){
        APDUExchange trace = new APDUExchange(event);
        String eventType = event.getType().toString();
        if ("RAW".equalsIgnoreCase(eventType)){
            rawExchanges.add(trace);
        }
        else{
            decodedExchanges.add(trace);
        }
    }

    /**
     * Getters hand back the live lists, so changes by callers alter this log.
     */
    public List<APDUExchange> getDecodedExchanges() {
        return decodedExchanges;
    }

    public List<APDUExchange> getRawExchanges() {
        return rawExchanges;
    }

    public void setDecodedExchanges(List<APDUExchange> decodedExchanges) {
        this.decodedExchanges = decodedExchanges;
    }

    public void setRawExchanges(List<APDUExchange> rawExchanges) {
        this.rawExchanges = rawExchanges;
    }
}
