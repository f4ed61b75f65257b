/*
 * Computes MD5 or SHA1 digests of strings, files and streams and returns them as lowercase hex.
 * Strings are hashed in a single update by encodeString; files are opened as streams and read in
 * 8192-byte chunks by encodeFile, which closes the stream afterwards. Both paths turn the digest
 * bytes into hex through byteArrayToString and byteToHexString. Empty input yields an empty string
 * instead of a digest.
 */
package com.xiaomi.cloudkit.filesync.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CoderManager {

    /**
     * Prefixed to the input by encodeMD5(raw, true), so the same text hashes differently with and
     * without it.
     */
    private static final String STRING_ENCODE_NOISE_SUFFIX = "CLOUD-BACKUP@";

    private CoderManager() {
        throw new IllegalStateException("private constructor of Coder");
    }

    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
            "e", "f"};

    private static String byteToHexString(byte b) {
        // Java bytes are signed; adding 256 maps -128..-1 to 128..255, e.g. byte -1 becomes 255,
        // split into 15 and 15, giving "ff".
        int n = b;
        if (n < 0) {
            n += 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String byteArrayToString(byte[] b) {
        return byteArrayToString(b, "");
    }

    /**
     * amich goes between hex pairs but not before the first, e.g. {0x0A, 0xFF} with ":" gives
     * "0a:ff".
     */
    public static String byteArrayToString(byte[] b, String amich) {
        if (b.length == 0) {
            return "";
        }
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                resultSb.append(amich);
            }
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    @NonNull
    public static String encodeString(String raw, String algorithm) {
        // Null or empty text returns "" before the algorithm name is ever looked up.
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // it.
        digest.update(raw.getBytes());
        return byteArrayToString(digest.digest());
    }

    /**
     * Coder by File.
     *
     * @param file      file
     * @param algorithm algorithm
     * @return String
     */
    private static String encodeFile(File file, String algorithm) throws IOException {
        // The stream opened here is closed by the finally block of the InputStream overload.
        return encodeFile(new FileInputStream(file), algorithm);
    }

    /**
     * Coder by InputStream.
     *
     * @param is        inputStream
     * @param algorithm algorithm
     * @return String
     */
    private static String encodeFile(InputStream is, String algorithm) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
            byte[] bytes = new byte[8192];
            int len;
            boolean emptyFile = true;
            // Reads until read returns -1 or 0; emptyFile stays true only if the first read got
            // nothing, so a zero-length file returns "" rather than the digest of no bytes.
            while ((len = is.read(bytes)) > 0) {
                emptyFile = false;
                digest.update(bytes, 0, len);
            }
            if (emptyFile) {
                return "";
            }
            return byteArrayToString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            // Runs on success, on empty input and on exceptions, so streams passed in by callers
            // are handed to closeQuietly too and should not be reused.
            IOUtils.closeQuietly(is);
        }
    }

    public static String encodeMD5(String raw) {
        return encodeMD5(raw, false);
    }

    public static String encodeMD5(String raw, boolean withSuffix) {
        if (withSuffix) {
            raw = STRING_ENCODE_NOISE_SUFFIX + raw;
        }
        return encodeString(raw, "MD5");
    }

    public static String encodeMD5(File file) throws IOException {
        return encodeFile(file, "MD5");
    }

    public static String encodeMD5(InputStream is) throws IOException {
        return encodeFile(is, "MD5");
    }

    public static String encodeSHA1(String raw) {
        return encodeString(raw, "SHA1");
    }

    public static String encodeSHA1(File file) throws IOException {
        return encodeFile(file, "SHA1");
    }

    public static String encodeSHA1(InputStream fis) throws IOException {
        return encodeFile(fis, "SHA1");
    }
}
