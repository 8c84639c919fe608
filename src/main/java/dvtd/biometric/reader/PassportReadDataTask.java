/*
 * Reads an electronic passport over NFC off the UI thread and builds a DMRTDCompleteFile from what
 * it reads. doInBackground opens the IsoDep card service and selects the passport applet. It then
 * runs Basic Access Control with a key built from the document number, birth date and expiry date,
 * and reads EF.COM, whose list drives getDataGroup through a fixed set of data groups. Along the
 * way DG1 is decoded into MRZ fields and DG2 into a JPEG face image. Progress and the final
 * outcome reach the Callback as status strings. An APDULogger records every exchange, and its
 * phase is switched before each step so the diagnostics attached to the result are grouped by
 * phase.
 */
package dvtd.biometric.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.IsoDepCardService;

import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class PassportReadDataTask extends AsyncTask<IsoDep, Void, DMRTDCompleteFile> {

    /**
     * These three inputs both derive the BAC key and are copied into the result; the dates feed
     * YYMMDD setters.
     */
    private final String passportNumber;
    private final String expirationDate;
    private final String birthDate;
    private final Callback callback;


    /**
     * updateEvent receives progress strings and onDone one final status per run; getContext only
     * supplies the package name stamped into the result.
     */
    public interface Callback {
        void updateEvent(String event);
        void onDone(String status, DMRTDCompleteFile finalResult);
        Context getContext();
    }

    public PassportReadDataTask(Callback callback, String passportNumber, String expirationDate, String birthDate){
        this.passportNumber=passportNumber;
        this.expirationDate=expirationDate;
        this.birthDate=birthDate;
        this.callback=callback;
    }


    @SneakyThrows
    private void addJpgFromDG2(ElemetaryFile file, DMRTDCompleteFile out) {
        if (file==null ) {
            return;
        }
        if (file.getFileBytes() == null) {
            return;
        }
        DG2File dg2 = new DG2File(new ByteArrayInputStream(file.getFileBytes()));
        List<FaceImageInfo> allFaceImageInfos = new ArrayList<>();
        List<FaceInfo> faceInfos = dg2.getFaceInfos();
        if (faceInfos != null) {
            for (FaceInfo faceInfo : faceInfos) {
                List<FaceImageInfo> faceImageInfos = faceInfo.getFaceImageInfos();
                allFaceImageInfos.addAll(faceImageInfos);
            }
        }
        // A DG2 with no FaceInfo entries leaves jpg as it was.
        if (!allFaceImageInfos.isEmpty()) {
            FaceImageInfo faceImageInfo = allFaceImageInfos.iterator().next();
            int imageLength = faceImageInfo.getImageLength();
            String mimeType = faceImageInfo.getMimeType();
            DataInputStream dataInputStream = new DataInputStream(faceImageInfo.getImageInputStream());
            // readFully blocks until exactly imageLength bytes arrive and throws if the stream
            // ends first, so a truncated image is never decoded.
            byte[] buffer = new byte[imageLength];
            dataInputStream.readFully(buffer, 0, imageLength);
            Bitmap bitmap = ImageUtil.read(new ByteArrayInputStream(buffer), imageLength, mimeType);
            ByteArrayOutputStream faceBitmap = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG,100, faceBitmap);
            out.setJpg(faceBitmap.toByteArray());
        }
    }

    /**
     * Parses DG1 twice: DecodedDG1File supplies the raw MRZ text stored as mrz, and JMRTD's
     * DG1File yields the structured fields. The expiry taken from the chip overwrites the value
     * doInBackground copied from the constructor argument.
     */
    @SneakyThrows
    private void addMrzInfoFromDG1(ElemetaryFile f, DMRTDCompleteFile out) {
        if (f==null ) {
            return;
        }
        DecodedDG1File dg1 = DecodedDG1File.readFromElemetaryFile(f);
        MRZInfo mrzInfo = new DG1File(new ByteArrayInputStream(f.getFileBytes())).getMRZInfo();
        out.setMrz(dg1.getMrz());
        if (mrzInfo!=null) {
            // The MRZ uses '<' as filler, so a primary identifier such as "VAN<DER<BERG" becomes
            // "VAN DER BERG".
            out.setLastName(mrzInfo.getPrimaryIdentifier().replace("<", " "));
            out.setIssuer(mrzInfo.getIssuingState());
            out.setExpirationYYMMDD(mrzInfo.getDateOfExpiry());
        }

    }


    /**
     * Reads one data group only if EF.COM lists it. Returns the ElemetaryFile, or null when the
     * group has no logging phase, is not listed, or fails to read or decode. CardServiceException
     * is rethrown so a lost connection stops the whole sequence. Any other exception only reports
     * the group as failed, pauses 500 ms and lets the next group proceed.
     */
    private ElemetaryFile getDataGroup(BiometricDataGroup dataGroup,
                                       DMRTDCompleteFile out,
                                       DecodedCOMFile com,
                                       APDULogger logger,
                                       PassportService m_service) throws CardServiceException {
        // A group without a NowLogging phase is skipped with no progress event at all.
        NowLogging dataGroupNFC = dataGroup.getNowLogging();
        if (dataGroupNFC == null) {
            return null;
        }
        try {
            if (com.isDataGroupAvailable(dataGroup)) {
                callback.updateEvent(dataGroup.getReadingDataGroupStarted());
                // Set before getInputStream so the APDUs of this read are logged under this
                // group's phase.
                logger.setNowLogging(dataGroupNFC);
                CardFileInputStream inputStream = m_service.getInputStream(dataGroup.getFIdForNFC());
                ElemetaryFile f = new ElemetaryFile(dataGroup.getDataGroupTag(), inputStream);
                // Decoding runs before the completed event; if it throws, the bytes already read
                // are dropped and null is returned.
                if (dataGroup == BiometricDataGroup.DG2){
                    addJpgFromDG2(f, out);
                }
                else if (dataGroup == BiometricDataGroup.DG1){
                    addMrzInfoFromDG1(f, out);
                }
                callback.updateEvent(dataGroup.getReadingDataGroupCompleted());
                return f;
            }
            else{
                callback.updateEvent(dataGroup.getDataGroupNotAvailable());
            }
        }
        catch (CardServiceException cards) {
            throw cards;
        }
        catch (Exception e) {
            // no issue if not completed
            callback.updateEvent(dataGroup.getReadingDataGroupFailed());
            // short pause after reporting the failure
            try {Thread.sleep(500);} catch (Exception interr) {Thread.currentThread().interrupt();}
        }
        return null;
    }

    /**
     * Runs on the UI thread before doInBackground, so NFC_RECOGNIZED is always the first event.
     */
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        callback.updateEvent("NFC_RECOGNIZED");
    }

    /**
     * Runs on a worker thread, so every callback from here arrives off the UI thread, and only the
     * first IsoDep is used. Each failing stage calls onDone with its own status and returns the
     * partly filled file. The exception is initialization, which reports and returns null.
     */
    @Override
    protected DMRTDCompleteFile doInBackground(IsoDep... isoDeps)
    {
        IsoDep isoDep =  isoDeps[0];
        // 120 seconds in milliseconds, letting a single slow exchange such as a large image read
        // run up to two minutes.
        isoDep.setTimeout(120 * 1000);
        callback.updateEvent("INITIALIZATION");

        IsoDepCardService m_cardService = new IsoDepCardService(isoDep);
        try {
            // Position 1 puts the SpongyCastle provider ahead of platform providers for the
            // cryptographic lookups made during BAC.
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
            m_cardService.open();
        }catch (Exception e){
            callback.onDone("INITIALIZATION_FAILED", null);
            return null;
        }

        // paso 2 el resultado final lo inicializamos
        DMRTDCompleteFile file =new DMRTDCompleteFile();


        file.setCreatedBy(callback.getContext().getPackageName());
        file.setVersion("1.0");
        file.setCreatedms(System.currentTimeMillis());
        // Stays false on every early return; only the end of the full group sequence sets it true.
        file.setSuccess(false);
        file.setPassportNumber(this.passportNumber);
        file.setExpirationYYMMDD(this.expirationDate);
        file.setBirthYYMMDD(this.birthDate);
        file.setErrorMessage("Initialization Error");

        // Takes the same BAC inputs; its full log becomes diagnostics on the not-passport,
        // authentication, COM and success exits.
        APDULogger logger = new APDULogger(this.passportNumber,this.birthDate,this.expirationDate);

        boolean useNonST = false;
        boolean m_useNonstandardBacMaxTranceiveLength = false;
        PassportService m_service = new PassportService(m_cardService, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, m_useNonstandardBacMaxTranceiveLength, useNonST);
        file.setErrorMessage("Invalid Passport Details");
        // If these values differ from the printed MRZ, the chip rejects doBAC below and the run
        // ends with AUTHENTICATED_FAILED.
        BACKey bacKey = new BACKey(this.passportNumber,this.birthDate,this.expirationDate);

        try {
            m_service.addAPDUListener(logger);
            m_service.open();
            // Cleared once the service opens, so a run that gets past this point carries no error
            // text unless a later stage sets one.
            file.setErrorMessage(null);
            logger.setNowLogging(NowLogging.INIT);
            m_service.sendSelectApplet(false);
            callback.updateEvent("PASSPORT_DETECTED");
        }catch (Exception e){
            // EL CHIP NO ES UN PASAPORTE
            file.setErrorMessage("Not a passport?");
            file.setDiagnostics(MiscUtil.encodeDiagnostics(logger.getFullNFCLog()));
            callback.onDone("NOT_PASSPORT", file);
            return file;
        }

        try {
            logger.setNowLogging(NowLogging.AUTH);
            m_service.doBAC(bacKey);
            callback.updateEvent("AUTHENTICATED");
        }catch (Exception e){
            // No se pudo autentificar
            file.setDiagnostics(MiscUtil.encodeDiagnostics(logger.getFullNFCLog()));
            file.setErrorMessage("Authentication Failed");
            callback.onDone("AUTHENTICATED_FAILED", file);

            return file;
        }

        // Attached before any group is read so that groups already fetched survive a later
        // interruption.
        DigitalPassportDataFiles passportDataFiles = new DigitalPassportDataFiles();
        file.setElementaryFiles(passportDataFiles);
        DecodedCOMFile com;

        // Se autetnifico correctamente , tenemos acceso a los EF 00 A DG
        // El primero que se lee es el 0x60
        try {
            callback.updateEvent(BiometricDataGroup.EF_COM.getReadingDataGroupStarted());
            logger.setNowLogging(NowLogging.COM);
            CardFileInputStream inputStream = m_service.getInputStream(PassportService.EF_COM);
            // Without COM the group list is unknown, so the read stops here.
            ElemetaryFile f = new ElemetaryFile(ElemetaryFile.EF_COM_TAG, inputStream);
            // com decides which groups getDataGroup will attempt below.
            com = DecodedCOMFile.readFromElemetaryFile(f);
            passportDataFiles.setEfCom(f);
            callback.updateEvent(BiometricDataGroup.EF_COM.getReadingDataGroupCompleted());
        }
        catch (Exception e) {
            // no se pudo leer com file
            file.setDiagnostics(MiscUtil.encodeDiagnostics(logger.getFullNFCLog()));
            file.setErrorMessage("Reading COM Failed");
            callback.onDone(BiometricDataGroup.EF_COM.getReadingDataGroupFailed(), file);
            return file;
        }

        try {

            // Read order is SOD, then DG1, DG2, DG7, DG11, DG12, DG14, DG15; a null from
            // getDataGroup leaves that slot empty.
            passportDataFiles.setEfSod(getDataGroup(BiometricDataGroup.EF_SOD,file,com,logger,m_service));
            passportDataFiles.setEfDg1(getDataGroup(BiometricDataGroup.DG1,file,com,logger,m_service));
            passportDataFiles.setEfDg2(getDataGroup(BiometricDataGroup.DG2,file,com,logger,m_service));
            passportDataFiles.setEfDg7(getDataGroup(BiometricDataGroup.DG7,file,com,logger,m_service));
            passportDataFiles.setEfDg11(getDataGroup(BiometricDataGroup.DG11,file,com,logger,m_service));
            passportDataFiles.setEfDg12(getDataGroup(BiometricDataGroup.DG12,file,com,logger,m_service));
            passportDataFiles.setEfDg14(getDataGroup(BiometricDataGroup.DG14,file,com,logger,m_service));
            passportDataFiles.setEfDg15(getDataGroup(BiometricDataGroup.DG15,file,com,logger,m_service));
            file.setDiagnostics(MiscUtil.encodeDiagnostics(logger.getFullNFCLog()));
            // success means the sequence ran to its end, not that every group was read;
            // single-group failures show only as events and null slots.
            file.setSuccess(true);
            callback.onDone("SUCCESSFUL_SCANNING", file);
            return file;
        }
        catch (CardServiceException e) {
            // A CardServiceException from any group stops the remaining reads; groups already read
            // stay in passportDataFiles and success stays false.
            callback.onDone("NFC_CONNECTION_INTERRUPTED", file);
            return file;
        }


    }

}
