package com.solrania.tusker.nfc;

import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.Parcelable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * NFC helpers: the NDEF text record the detail screen pushes, and the id of a tapped tag, used as
 * the package's RFID.
 */
public class NfcHandler {

    /**
     * An NFC Forum "Text" record: status byte (UTF-16 flag and language-code length), the language
     * code, then the text.
     */
    public NdefRecord newTextRecord(String text, Locale locale, boolean encodeInUtf8) {
        byte[] langBytes = locale.getLanguage().getBytes(StandardCharsets.US_ASCII);
        Charset utfEncoding = encodeInUtf8 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16;
        byte[] textBytes = text.getBytes(utfEncoding);
        int utfBit = encodeInUtf8 ? 0 : (1 << 7);
        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        data[0] = (byte) (utfBit + langBytes.length);
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
        return new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
    }

    /**
     * The tag's id as upper-case hex ("04A1B2C3..."), or null when no tag is given.
     */
    public String getTagId(Parcelable tag) {
        if (!(tag instanceof Tag)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : ((Tag) tag).getId()) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
