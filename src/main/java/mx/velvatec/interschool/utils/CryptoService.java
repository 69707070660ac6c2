/*
 * Computes MD5 and SHA-1 digests of a text's UTF-8 bytes, both through one helper that renders the
 * digest as lowercase hex.
 */
package mx.velvatec.interschool.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of a text's UTF-8 bytes; passwords travel as SHA1 of their MD5.
 */
public class CryptoService {

    public static String Md5Digest(String texto) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return digest("MD5", texto);
    }

    public static String SHA1(String texto) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return digest("SHA-1", texto);
    }

    private static String digest(String algoritmo, String texto) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] bytes = MessageDigest.getInstance(algoritmo).digest(texto.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff makes the byte unsigned, so byte -1 prints as ff; %02x pads 0x0a
            // to 0a, giving 32 characters for MD5 and 40 for SHA-1.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
