/*
 * Computes two flags once per instance. isAdFree is true while the clock is at or before a fixed
 * millisecond threshold. isValidApp is true when the SHA-1 fingerprint of the app's first signing
 * certificate equals the hex constant key. init stores a shared instance and getInstance returns
 * it; before init, getInstance builds a new one from Application.getContext() on every call
 * without storing it. Both flags are final, so a stored instance keeps its values even after the
 * threshold passes.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.Pridanor.Private.Secret.Diary.Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class KeyVerifier{
    private static KeyVerifier keyVerifier;
    private final PackageManager pm;
    public final boolean isAdFree;

    /**
     * Epoch-millisecond threshold that isAdFree compares the current time against.
     */
    private final long TIME_2_SHOWAds = 1522953000000L;

    public static final String key = "431974A3CD20375C33254E14FBF1C2A5F2992BFD";
    public final boolean isValidApp;


    private KeyVerifier(Context c){
        this.pm = c.getPackageManager();
        this.isAdFree = isAdFree();
        this.isValidApp = isValidApp(c);

        Logs.d("isAdFree = "+isAdFree+" isKeyInstalledFromPlayStore  isKeyInstalledandSignMatches  isValidApp "+isValidApp+" isTimeToShowAds = "+(System.currentTimeMillis() >= TIME_2_SHOWAds));
    }

    public static void init(Context c){
        keyVerifier = new KeyVerifier(c);
    }

    public static KeyVerifier getInstance(){
        return keyVerifier == null ? new KeyVerifier(Application.getContext()) : keyVerifier;
    }

    private boolean isAdFree(){
        return System.currentTimeMillis() <= TIME_2_SHOWAds;
    }

    /**
     * Any exception while fingerprinting counts as invalid, and a null fingerprint also fails the
     * equals check.
     */
    private boolean isValidApp(Context context) {
        String keyGot;
        try {
            keyGot = getCertificateSHA1Fingerprint(context, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return key.equals(keyGot);
    }

    /**
     * Returns null when the package is unknown, the X.509 factory is missing, the certificate
     * can't be parsed or SHA-1 is unavailable. Only signatures[0] is hashed, and the result is 40
     * uppercase hex digits without separators.
     */
    public static String getCertificateSHA1Fingerprint(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Signature[] signatures = packageInfo.signatures;
        byte[] cert = signatures[0].toByteArray();
        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        if (cf == null)
            return null;
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException | NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException | CertificateEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        return hexString;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept: -1
     * gives "ffffffff" and becomes "FF", while 10 gives "a" and becomes "0A".
     */
    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (byte anArr : arr) {
            String h = Integer.toHexString(anArr);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());

        }
        return str.toString();
    }
}
