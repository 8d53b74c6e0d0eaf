/*
 * Keeps one lazily created StartAppAd per AdType in a process-wide singleton, so a preloadAd and a
 * later showAd for the same type work on the same ad object. Both calls first ask LicenseChecker
 * whether the app is ad-free and do nothing if it is. isAdmobBlocked is a separate static check
 * that reads the hosts file line by line.
 */
package com.Pridanor.Private.Secret.Diary;

import com.Pridanor.Private.Secret.Diary.theme.LicenseChecker;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.EnumMap;
import java.util.Map;

/**
 * Loads and shows one full-screen ad per place in the app, unless LicenseChecker says the app is
 * ad-free.
 */
public class AdsManager {

    public enum AdType {WELCOME, SETTINGS, RETURN, GALLERY, PAINT, SLIDESHOW}

    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static AdsManager instance;
    private final Map<AdType, StartAppAd> ads = new EnumMap<>(AdType.class);

    public static AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Returns this so a caller can chain further calls onto the preload.
     */
    public AdsManager preloadAd(AdType type) {
        if (!LicenseChecker.getInstance().isAdFree) {
            adFor(type).loadAd();
        }
        return this;
    }

    public void showAd(AdType type) {
        if (!LicenseChecker.getInstance().isAdFree) {
            adFor(type).showAd();
        }
    }

    /**
     * Creates the ad from the application context the first time a type is used. Later calls
     * return that same object, which is what lets a preloaded ad be shown later.
     */
    private StartAppAd adFor(AdType type) {
        StartAppAd ad = ads.get(type);
        if (ad == null) {
            ad = new StartAppAd(Application.getContext());
            ads.put(type, ad);
        }
        return ad;
    }

    /**
     * Ad blockers send the ad servers' host names nowhere through the hosts file.
     */
    public static boolean isAdmobBlocked() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/etc/hosts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Any line that contains the text counts as a match, whatever else is on it.
                if (line.contains("admob")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // no readable hosts file: nothing blocks the ads
        }
        return false;
    }
}
