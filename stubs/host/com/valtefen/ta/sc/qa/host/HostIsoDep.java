package com.valtefen.ta.sc.qa.host;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.IOException;

/**
 * The glue between Robolectric's IsoDep, which gives fixed answers only, and the passport chip that
 * the host presents: each APDU goes to the chip.
 */
@Implements(IsoDep.class)
public class HostIsoDep extends ShadowIsoDep {

    static volatile PassportChip chip;

    @Implementation
    @Override
    protected byte[] transceive(byte[] command) throws IOException {
        try {
            return chip.transceive(command);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Implementation
    @Override
    protected int getMaxTransceiveLength() {
        return 261;
    }
}
