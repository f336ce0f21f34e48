package com.evtelin.signature.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Password (login or signing) as sent: lowercase hex SHA-256 of its UTF-8 bytes ("" too), 64 chars; the server compares it as received.
public class PasswordEncryptUtil {

    public static String encryptPassword(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest((password == null ? "" : password).getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java/Android runtime has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
