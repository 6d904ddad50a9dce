/*
 * Turns NFC byte arrays into text, either as hex or as UTF-8.
 */
package ru.altato.mobileDriver.utility;

import java.nio.charset.StandardCharsets;

public final class NfcWrapper {

    public static final class NfcData {
    }

    // two uppercase hex digits a byte
    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // Masking widens the byte without its sign, so 0xA2, which is -94 as a byte, prints as
            // A2.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String bytesToString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
