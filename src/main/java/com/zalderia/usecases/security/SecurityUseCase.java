/*
 * Reads and writes the geo-push flags kept in GeoPushStorage, and computes MD5 hex digests of
 * strings.
 */
package com.zalderia.usecases.security;

import com.zalderia.staff.database.storage.GeoPushStorage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUseCase {

    private GeoPushStorage settings;

    public SecurityUseCase(GeoPushStorage settings) {
        this.settings = settings;
    }

    public boolean isGeoPushEnabled() {
        return settings.isGeoPushEnabled();
    }

    public void setGeoPushEnabled(boolean enabled) {

        settings.setGeoPushEnabled(enabled);

        // Enabling also marks the geo-push question as asked; disabling leaves that flag
        // unchanged.
        if (enabled) {
            settings.setAskedAboutGeoPushOnce(true);
        }

    }

    public String md5(String data) {

        try {

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // Hashes the string's bytes in the platform default charset.
            messageDigest.update(data.getBytes());

            byte messageDigestMD5[] = messageDigest.digest();

            StringBuilder hexString = new StringBuilder();

            String hex;

            for (int b : messageDigestMD5) {
                // Masking with 0xFF undoes sign extension, so byte -1 becomes "ff", and 10 becomes
                // "a", padded to "0a". The result is 32 lowercase hex characters.
                hex = Integer.toHexString(0xFF & b);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Reached only when MD5 is unavailable; the caller then gets an empty string.
        return "";

    }

}
