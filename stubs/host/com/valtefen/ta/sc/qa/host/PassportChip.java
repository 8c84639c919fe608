/*
 * Builds an in-memory ePassport from the holder's data and answers its APDUs. The constructor
 * encodes DG1 and DG2, signs their SHA-256 hashes into EF.SOD and derives the BAC key seed from
 * the MRZ fields. transceive handles applet selection and BAC in plain mode. Once
 * mutualAuthenticate has set the session keys and the send sequence counter, transceive sends
 * every command with the secure-messaging class bits to secureMessaged.
 */
package com.valtefen.ta.sc.qa.host;

import net.sf.scuba.data.Gender;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for an ePassport's chip (a device that isn't here), answering as ICAO Doc 9303 says:
 * SELECT of the passport applet, Basic Access Control (GET CHALLENGE, then MUTUAL AUTHENTICATE
 * with keys derived from the document number, birth date and expiry; a wrong key gets 6300), then
 * 3DES secure-messaged SELECT FILE and READ BINARY of EF.COM, EF.SOD, DG1 (its MRZ) and DG2 (its
 * photo).
 */
public class PassportChip {

    private static final byte[] APPLET = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    private static final byte[] OK = {(byte) 0x90, 0x00};

    private final Map<Integer, byte[]> files = new HashMap<>();
    private final byte[] keySeed;
    private final SecureRandom random = new SecureRandom();
    private byte[] challenge;
    private byte[] sessionEnc;
    private byte[] sessionMac;
    private long ssc;
    private byte[] selected;

    public PassportChip(String number, String birth, String expiry, String surname, String givenNames,
                        String nationality, String sex, byte[] photoBytes, int imageType) throws Exception {
        MRZInfo mrz = new MRZInfo("P<", nationality, surname, givenNames, number, nationality, birth,
                sex.startsWith("F") ? Gender.FEMALE : Gender.MALE, expiry, "");
        byte[] dg1 = new DG1File(mrz).getEncoded();
        FaceImageInfo photo = new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0,
                new int[3], new int[3], FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, 0, 0, 0, 0,
                new FaceImageInfo.FeaturePoint[0], 48, 64, new ByteArrayInputStream(photoBytes), photoBytes.length,
                imageType);
        byte[] dg2 = new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(photo)))).getEncoded();
        Map<Integer, byte[]> hashes = new HashMap<>();
        hashes.put(1, MessageDigest.getInstance("SHA-256").digest(dg1));
        hashes.put(2, MessageDigest.getInstance("SHA-256").digest(dg2));
        // The document signer here is a fresh 1024-bit RSA key with a self-signed certificate
        // valid for one day. A real passport's signer certificate is instead issued by its
        // country's signing authority.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair signer = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Document Signer, C=" + nationality);
        Date now = new Date();
        java.security.cert.X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name,
                        signer.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate())));
        // The chip holds only these four files, so a SELECT FILE of any other data group gets
        // 6A82. This differs from a real passport that also carries groups such as DG14 or DG15.
        files.put(0x011E, new COMFile("1.7", "4.0.0", new int[]{LDSFile.EF_DG1_TAG, LDSFile.EF_DG2_TAG}).getEncoded());
        files.put(0x011D, new SODFile("SHA-256", "SHA256withRSA", hashes, signer.getPrivate(), certificate).getEncoded());
        files.put(0x0101, dg1);
        files.put(0x0102, dg2);
        String key = pad(number) + checkDigit(pad(number)) + birth + checkDigit(birth) + expiry + checkDigit(expiry);
        keySeed = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.US_ASCII)), 16);
    }

    /** Answers one command APDU. */
    public synchronized byte[] transceive(byte[] command) throws GeneralSecurityException {
        int ins = command[1] & 0xFF;
        if ((command[0] & 0x0C) == 0x0C && sessionMac != null) {
            return secureMessaged(command);
        }
        if (ins == 0xA4 && command[2] == 0x04) {
            return Arrays.equals(Arrays.copyOfRange(command, 5, 5 + command[4]), APPLET) ? OK : sw(0x6A82);
        } else if (ins == 0x84) {
            challenge = new byte[8];
            random.nextBytes(challenge);
            return concat(challenge, OK);
        } else if (ins == 0x82) {
            return mutualAuthenticate(Arrays.copyOfRange(command, 5, 5 + (command[4] & 0xFF)));
        }
        return sw(0x6982);
    }

    private byte[] mutualAuthenticate(byte[] data) throws GeneralSecurityException {
        byte[] enc = derive(keySeed, 1);
        byte[] mac = derive(keySeed, 2);
        byte[] cryptogram = Arrays.copyOf(data, 32);
        if (challenge == null || data.length != 40 || !Arrays.equals(mac(mac, pad(cryptogram)), Arrays.copyOfRange(data, 32, 40))) {
            return sw(0x6300);
        }
        byte[] plain = crypt(Cipher.DECRYPT_MODE, enc, cryptogram);
        if (!Arrays.equals(Arrays.copyOfRange(plain, 8, 16), challenge)) {
            return sw(0x6300);
        }
        byte[] chipKey = new byte[16];
        random.nextBytes(chipKey);
        byte[] answer = crypt(Cipher.ENCRYPT_MODE, enc, concat(challenge, Arrays.copyOf(plain, 8), chipKey));
        byte[] seed = new byte[16];
        for (int i = 0; i < 16; i++) {
            seed[i] = (byte) (plain[16 + i] ^ chipKey[i]);
        }
        sessionEnc = derive(seed, 1);
        sessionMac = derive(seed, 2);
        ssc = new BigInteger(1, concat(Arrays.copyOfRange(challenge, 4, 8), Arrays.copyOfRange(plain, 4, 8))).longValue();
        return concat(answer, mac(mac, pad(answer)), OK);
    }

    /** A command under secure messaging: DO87 (data), DO97 (Le), DO8E (MAC). */
    private byte[] secureMessaged(byte[] command) throws GeneralSecurityException {
        byte[] body = Arrays.copyOfRange(command, 5, 5 + (command[4] & 0xFF));
        byte[] data = null;
        int le = 0;
        int macAt = -1;
        for (int i = 0; i < body.length; i += 2 + (body[i + 1] & 0xFF)) {
            int tag = body[i] & 0xFF;
            byte[] value = Arrays.copyOfRange(body, i + 2, i + 2 + (body[i + 1] & 0xFF));
            if (tag == 0x87) {
                data = unpad(crypt(Cipher.DECRYPT_MODE, sessionEnc, Arrays.copyOfRange(value, 1, value.length)));
            } else if (tag == 0x97) {
                le = value[0] == 0 ? 256 : value[0] & 0xFF;
            } else if (tag == 0x8E) {
                macAt = i;
            }
        }
        ssc++;
        byte[] header = pad(new byte[]{command[0], command[1], command[2], command[3]});
        byte[] macInput = pad(concat(counter(), header, Arrays.copyOf(body, Math.max(macAt, 0))));
        if (macAt < 0 || !Arrays.equals(mac(sessionMac, macInput), Arrays.copyOfRange(body, macAt + 2, macAt + 10))) {
            sessionMac = null;
            return sw(0x6988);
        }
        byte[] answer = new byte[0];
        int status = 0x9000;
        int ins = command[1] & 0xFF;
        if (ins == 0xA4) {
            selected = data == null ? null : files.get(((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
            status = selected == null ? 0x6A82 : 0x9000;
        } else if (ins == 0xB0 && selected != null) {
            // P1's top bit is masked off and the rest is read as the high byte of the offset. In
            // ISO 7816-4 READ BINARY that bit instead means P1 carries a short file identifier, so
            // here a read works only on the file chosen by an earlier SELECT FILE.
            int offset = ((command[2] & 0x7F) << 8) | (command[3] & 0xFF);
            answer = offset > selected.length ? new byte[0] : Arrays.copyOfRange(selected, offset, Math.min(selected.length, offset + le));
            status = offset > selected.length ? 0x6B00 : 0x9000;
        } else {
            status = 0x6986;
        }
        byte[] response = new byte[0];
        if (answer.length > 0) {
            byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, sessionEnc, pad(answer));
            response = tlv(0x87, concat(new byte[]{1}, encrypted));
        }
        response = concat(response, tlv(0x99, sw(status)));
        ssc++;
        return concat(response, tlv(0x8E, mac(sessionMac, pad(concat(counter(), response)))), OK);
    }

    /** The document number in the MRZ: padded with '<' to 9 characters. */
    private static String pad(String number) {
        StringBuilder padded = new StringBuilder(number);
        while (padded.length() < 9) {
            padded.append('<');
        }
        return padded.toString();
    }

    /** The MRZ check digit: weights 7, 3, 1; digits as themselves, letters from 10, '<' as 0. */
    private static int checkDigit(String field) {
        int sum = 0;
        for (int i = 0; i < field.length(); i++) {
            char c = field.charAt(i);
            int value = Character.isDigit(c) ? c - '0' : Character.isLetter(c) ? c - 'A' + 10 : 0;
            sum += value * new int[]{7, 3, 1}[i % 3];
        }
        return sum % 10;
    }

    /** A two-key 3DES key from a key seed: SHA-1 of the seed and the counter, as K1 K2 K1. */
    private static byte[] derive(byte[] seed, int counter) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(concat(seed, new byte[]{0, 0, 0, (byte) counter}));
        return concat(Arrays.copyOf(hash, 16), Arrays.copyOf(hash, 8));
    }

    private static byte[] crypt(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    /** ISO 9797-1 MAC algorithm 3 over padded data: DES-CBC with K1, then decrypt K2, encrypt K1. */
    private static byte[] mac(byte[] key, byte[] padded) throws GeneralSecurityException {
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(new byte[8]));
        byte[] chained = des.doFinal(padded);
        byte[] last = Arrays.copyOfRange(chained, chained.length - 8, chained.length);
        Cipher single = Cipher.getInstance("DES/ECB/NoPadding");
        single.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 8, 8, "DES"));
        last = single.doFinal(last);
        single.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"));
        return single.doFinal(last);
    }

    /** ISO 9797-1 padding method 2: 80, then zeros to a whole block. */
    private static byte[] pad(byte[] data) {
        byte[] padded = Arrays.copyOf(data, (data.length / 8 + 1) * 8);
        padded[data.length] = (byte) 0x80;
        return padded;
    }

    private static byte[] unpad(byte[] padded) {
        int end = padded.length - 1;
        while (padded[end] == 0) {
            end--;
        }
        return Arrays.copyOf(padded, end);
    }

    /** The send sequence counter, 8 bytes. */
    private byte[] counter() {
        return ByteBuffer.allocate(8).putLong(ssc).array();
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (value.length > 255) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 127) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    private static byte[] sw(int status) {
        return new byte[]{(byte) (status >> 8), (byte) status};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
