/*
 * Collects APDU traffic for one chip read, with a separate TrafficLog for each phase:
 * initialisation, authentication, COM, SOD and data groups 1 to 15. addEvent picks the target log
 * from the NowLogging value the caller passes, so the caller must change that value as it moves
 * from one phase to the next. The passport, dobyymmdd and expyymmdd strings are carried alongside
 * the logs. MiscUtil.encodeDiagnostics serialises the whole object to JSON, gzips it and
 * Base64-encodes the result.
 */
package dvtd.biometric.reader;

import net.sf.scuba.smartcards.APDUEvent;

public class FullNFCLog {
    /**
     * One log per phase; the constructor creates each of them, so none is null unless a setter is
     * passed null.
     */
    private TrafficLog init;
    private TrafficLog auth;
    private TrafficLog sod;
    private TrafficLog com;
    private TrafficLog dg1;
    private TrafficLog dg2;
    private TrafficLog dg3;
    private TrafficLog dg4;
    private TrafficLog dg5;
    private TrafficLog dg6;
    private TrafficLog dg7;
    private TrafficLog dg8;

    private TrafficLog dg9;
    private TrafficLog dg10;
    private TrafficLog dg11;
    private TrafficLog dg12;
    private TrafficLog dg13;
    private TrafficLog dg14;
    private TrafficLog dg15;

    /**
     * These stay null until set; MiscUtil's Gson is built with serializeNulls, so they still
     * appear in the JSON, with the value null.
     */
    private String passport;
    private String dobyymmdd;
    private String expyymmdd;


    /**
     * Creates an empty TrafficLog for every phase so that addEvent can append without null checks.
     */
    public FullNFCLog()
    {
        init = new TrafficLog();
        auth = new TrafficLog();
        com = new TrafficLog();
        sod = new TrafficLog();
        dg1 = new TrafficLog();
        dg2 = new TrafficLog();
        dg3 = new TrafficLog();
        dg4 = new TrafficLog();
        dg5 = new TrafficLog();
        dg6 = new TrafficLog();
        dg7 = new TrafficLog();
        dg8 = new TrafficLog();
        dg9 = new TrafficLog();
        dg10 = new TrafficLog();
        dg11 = new TrafficLog();
        dg12 = new TrafficLog();
        dg13 = new TrafficLog();
        dg14 = new TrafficLog();
        dg15 = new TrafficLog();
    }

    /**
     * Switching on a null logging value throws NullPointerException. Any NowLogging value without
     * a case below is dropped without error.
     */
    public void addEvent(APDUEvent event, NowLogging logging)
    {
        switch (logging)
        {
            case INIT:
                init.addEvent(event);
                break;
            case AUTH:
                auth.addEvent(event);
                break;
            case COM:
                com.addEvent(event);
                break;
            case DG1:
                dg1.addEvent(event);
                break;
            case DG2:
                dg2.addEvent(event);
                break;
            case DG3:
                dg3.addEvent(event);
                break;
            case DG4:
                dg4.addEvent(event);
                break;
            case DG5:
                dg5.addEvent(event);
                break;
            case DG6:
                dg6.addEvent(event);
                break;
            case DG7:
                dg7.addEvent(event);
                break;
            case DG8:
                dg8.addEvent(event);
                break;
            case DG9:
                dg9.addEvent(event);
                break;
            case DG10:
                dg10.addEvent(event);
                break;
            case DG11:
                dg11.addEvent(event);
                break;
            case DG12:
                dg12.addEvent(event);
                break;
            case DG13:
                dg13.addEvent(event);
                break;
            case DG14:
                dg14.addEvent(event);
                break;
            case DG15:
                dg15.addEvent(event);
                break;
            // SOD is routed the same way as the other phases; the order of the cases has no
            // effect.
            case SOD:
                sod.addEvent(event);
                break;
        }
    }

    /**
     * Getters return the live log objects, so events added later through addEvent also show up in
     * a log returned earlier.
     */
    public TrafficLog getAuth() {
        return auth;
    }

    public TrafficLog getCom() {
        return com;
    }

    public TrafficLog getDg1() {
        return dg1;
    }

    public TrafficLog getDg10() {
        return dg10;
    }

    public TrafficLog getDg11() {
        return dg11;
    }

    public TrafficLog getDg12() {
        return dg12;
    }

    public TrafficLog getDg13() {
        return dg13;
    }

    public TrafficLog getDg14() {
        return dg14;
    }

    public TrafficLog getDg15() {
        return dg15;
    }

    public TrafficLog getDg2() {
        return dg2;
    }

    public TrafficLog getDg3() {
        return dg3;
    }

    public TrafficLog getDg4() {
        return dg4;
    }

    public TrafficLog getDg5() {
        return dg5;
    }

    public TrafficLog getDg6() {
        return dg6;
    }

    public TrafficLog getDg7() {
        return dg7;
    }

    public TrafficLog getDg8() {
        return dg8;
    }

    public TrafficLog getDg9() {
        return dg9;
    }

    public String getDobyymmdd() {
        return dobyymmdd;
    }

    public String getExpyymmdd() {
        return expyymmdd;
    }

    public TrafficLog getInit() {
        return init;
    }

    public String getPassport() {
        return passport;
    }

    public TrafficLog getSod() {
        return sod;
    }

    /**
     * Setters replace a phase's log: later addEvent calls for that phase go to the new object, and
     * the old one receives nothing more.
     */
    public void setAuth(TrafficLog auth) {
        this.auth = auth;
    }

    public void setCom(TrafficLog com) {
        this.com = com;
    }

    public void setDg1(TrafficLog dg1) {
        this.dg1 = dg1;
    }

    public void setDg10(TrafficLog dg10) {
        this.dg10 = dg10;
    }

    public void setDg11(TrafficLog dg11) {
        this.dg11 = dg11;
    }

    public void setDg12(TrafficLog dg12) {
        this.dg12 = dg12;
    }

    public void setDg13(TrafficLog dg13) {
        this.dg13 = dg13;
    }

    public void setDg14(TrafficLog dg14) {
        this.dg14 = dg14;
    }

    public void setDg15(TrafficLog dg15) {
        this.dg15 = dg15;
    }

    public void setDg2(TrafficLog dg2) {
        this.dg2 = dg2;
    }

    public void setDg3(TrafficLog dg3) {
        this.dg3 = dg3;
    }

    public void setDg4(TrafficLog dg4) {
        this.dg4 = dg4;
    }

    public void setDg5(TrafficLog dg5) {
        this.dg5 = dg5;
    }

    public void setDg6(TrafficLog dg6) {
        this.dg6 = dg6;
    }

    public void setDg7(TrafficLog dg7) {
        this.dg7 = dg7;
    }

    public void setDg8(TrafficLog dg8) {
        this.dg8 = dg8;
    }

    public void setDg9(TrafficLog dg9) {
        this.dg9 = dg9;
    }

    /**
     * The string is stored as given, with no check here that it is in yymmdd form.
     */
    public void setDobyymmdd(String dobyymmdd) {
        this.dobyymmdd = dobyymmdd;
    }

    public void setExpyymmdd(String expyymmdd) {
        this.expyymmdd = expyymmdd;
    }

    public void setInit(TrafficLog init) {
        this.init = init;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    /**
     * Replacing sod works the same way as the other setters; events already in the old log are no
     * longer part of this object's JSON.
     */
    public void setSod(TrafficLog sod) {
        this.sod = sod;
    }


}
