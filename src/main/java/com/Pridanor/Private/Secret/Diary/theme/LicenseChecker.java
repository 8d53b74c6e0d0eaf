/*
 * Works out once, at construction, whether this app should run ad-free and whether its own signing
 * certificate is the expected one. A separate key package counts only if it is signed with this
 * app's certificate and was installed by the Play Store, and up to a fixed cutoff time the app is
 * ad-free without it. The results sit in public final fields, read through the shared instance
 * that init creates.
 */
package com.Pridanor.Private.Secret.Diary.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.Pridanor.Private.Secret.Diary.Application;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class LicenseChecker {

    /**
     * Epoch milliseconds; up to and including this instant computeAdFree returns true without any
     * key.
     */
    private static final long cutoffTime = 1486146600000L;
    private static LicenseChecker instance;
    private final Context context;

    private final PackageManager packageManager;
    public final boolean isSignatureMatch;
    public final boolean isFromPlayStore;
    public final boolean isAdFree;
    public final boolean isValidApp;

    /**
     * Order matters: isFromPlayStore needs isSignatureMatch set first, and computeAdFree reads
     * both.
     */
    private LicenseChecker(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.isSignatureMatch = checkSignatureMatch();
        this.isFromPlayStore = isSignatureMatch && checkInstallerIsPlayStore();
        this.isAdFree = computeAdFree();
        this.isValidApp = checkAppCertificate();

        Logger.log("isAdFree = " + isAdFree + " isKeyInstalledFromPlayStore " + isFromPlayStore
                + " isKeyInstalledandSignMatches " + isSignatureMatch
                + " isValidApp " + isValidApp
                + " isTimeToShowAds = " + (System.currentTimeMillis() >= cutoffTime)
        );
    }

    public static void init(Context context) {
        instance = new LicenseChecker(context);
    }

    /**
     * Without init, each call builds a new uncached checker from the Application, repeating all
     * package checks.
     */
    public static LicenseChecker getInstance() {
        if (instance == null) {
            return new LicenseChecker(Application.getInstance());
        }
        return instance;
    }

    private boolean computeAdFree() {
        // && binds tighter than ||, so this reads as before-cutoff OR (signature match AND Play
        // Store install).
        return System.currentTimeMillis() <= cutoffTime || isSignatureMatch && isFromPlayStore;
    }

    // Whether the key package was installed by the Google Play Store
    private boolean checkInstallerIsPlayStore() {
        String installer = this.packageManager.getInstallerPackageName("com.glitter.diary.key");
        Logger.log(installer + "");
        // The installer name is null when unknown, which counts as not from the Play Store.
        return installer != null && installer.equals("com.android.vending");
    }

    // Whether the key package is signed with the same certificate as this app
    private boolean checkSignatureMatch() {
        // checkSignatures gives SIGNATURE_MATCH only when both packages are installed and share
        // signatures, so a missing key yields false.
        return this.packageManager.checkSignatures("com.glitter.diary.key", this.context.getPackageName()) == PackageManager.SIGNATURE_MATCH;
    }


    /**
     * Checks the SHA1 of this app's signing certificate.
     * @return true if the certificate matches the expected value
     */
    private boolean checkAppCertificate() {
        try {
            final String valid = "431974A3CD20375C33254E14FBF1C2A5F2992BFD";
            // A null result from the lookup, returned on any failure, simply fails the comparison.
            String cert = getCertSha1ForPackage(context.getPackageName());
            if (valid.equals(cert)) return true;
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Takes only the first signature and returns the uppercase hex SHA-1 of its whole encoded
     * certificate, or null when the package is missing or parsing fails.
     */
    private String getCertSha1ForPackage(String packageName) throws CertificateException {
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        byte[] cert = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(cert);

        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            if (cf != null) {
                c = (X509Certificate) cf.generateCertificate(input);
            }
        } catch (CertificateException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }


        String hexString = null;
        try {
            if (cf != null) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                byte[] publicKey = md.digest(c.getEncoded());
                hexString = toHex(publicKey);
            }
        } catch (NoSuchAlgorithmException | CertificateEncodingException e1) {
            e1.printStackTrace();
        }
        return hexString;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the last
     * two characters "ff" are kept, while 10 gives "a", padded to "0a"; each byte yields two
     * uppercase characters.
     */
    private String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            String hex = Integer.toHexString(b);
            int length = hex.length();
            if (length == 1) {
                hex = "0" + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }
}
