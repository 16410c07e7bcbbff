/*
 * Verifies a file by comparing its MD5 digest, written as 32 lowercase hex digits, with an
 * expected string, and reports mismatches as analytics events. verifyFileMd5 is the entry point.
 * computeDigest streams the file through MessageDigest in 8 KB chunks.
 */
package com.zalralix.family.upgrade;

import android.text.TextUtils;
import android.util.Log;

import com.zalralix.family.FamilyApplication;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileVerifier {

    public static boolean verifyFileMd5(String verMD5, File file) {
        boolean result = false;
        try {
            Log.d("Family_Upgrade", "file.length " + file.length());
            // Empty or missing files fail at once; File.length() returns 0 for a file that does
            // not exist.
            if (file.length() <= 0) {
                return result;
            }
        } catch (Exception e) {
            return result;
        }

        if (!TextUtils.isEmpty(verMD5)) {
            String fileMd5 = computeDigest(file, "MD5");

            if (FamilyApplication.isDebug) {
                Log.d("Family_Upgrade", "verMD5 = " + verMD5 + " ,  file MD5 = " + fileMd5);
            }

            // TextUtils.equals is case-sensitive and null-safe. An uppercase expected value
            // therefore never matches, and a null digest from a read error counts as a mismatch.
            result = TextUtils.equals(fileMd5, verMD5);
            if (!result) {
                // The expected and the computed value are sent as two separate events under the
                // same event id.
                UmsAgent.onEvent(FamilyApplication.getInstance(), "ce_df", "verMD5 = " + verMD5, 1);
                UmsAgent.onEvent(FamilyApplication.getInstance(), "ce_df", "file = " + fileMd5, 1);
            }
        } else {
            if (FamilyApplication.isDebug) {
                Log.i("Family_Upgrade", "doFileMd5Check, no MD5, so pass : " + file.getAbsolutePath());
            }
        }
        return result;
    }

    private static String computeDigest(File f, String algorithm) {
        String result = null;
        MessageDigest mdigest;
        try {
            mdigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            mdigest = null;
        }
        // A missing algorithm, a null file or an absent file yields null.
        if (mdigest != null && f != null && f.exists()) {
            FileInputStream fis = null;

            try {
                fis = new FileInputStream(f);

                byte[] buffer = new byte[8 * 1024];
                int count;
                while ((count = fis.read(buffer)) > 0) {
                    mdigest.update(buffer, 0, count);
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A read error returns null rather than a partial digest; the finally block still
                // closes the stream.
                return result;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            byte[] digest = mdigest.digest();
            // BigInteger drops leading zeros. A digest whose first byte is 0x0a gives 31 hex
            // digits, and one '0' is prepended to restore the 32-digit form.
            result = (new BigInteger(1, digest)).toString(16);
            while (result.length() < 32) {
                result = "0" + result;
            }
        }
        return result;
    }
}
