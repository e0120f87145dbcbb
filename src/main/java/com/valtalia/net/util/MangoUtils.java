/*
 * Two stateless static helpers for text: an MD5 hex digest, and a decoder that reverses base64
 * followed by zlib deflate.
 */
package com.valtalia.net.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MangoUtils {

    /** The MD5 of the UTF-8 text, as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // b & 0xff turns the signed byte into 0..255 so %02x gives exactly two digits, e.g.
            // byte -1 becomes ff.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Undoes the feed's encoding: base64, then zlib deflate, of UTF-8 text. Text that does not
     * decode gives "".
     */
    public static String decodeWithBase64AndInflate(String text) {
        try {
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.decode(text, Base64.DEFAULT));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // Zero bytes while input is exhausted means a truncated stream; breaking prevents
                // an endless loop and keeps what was inflated so far.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buf, 0, n);
            }
            // Frees the inflater's native zlib memory.
            inflater.end();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | DataFormatException e) {
            // Base64.decode throws IllegalArgumentException on bad base64 and inflate throws
            // DataFormatException on bytes that are not zlib; both give the empty string.
            return "";
        }
    }
}
