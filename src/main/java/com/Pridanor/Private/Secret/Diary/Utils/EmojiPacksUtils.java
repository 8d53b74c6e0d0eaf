/*
 * Finds installed emoji-pack apps and installs an emoji provider into the library's EmojiManager,
 * chosen by the "emoji" and "extracted" default preferences. loadEmojiWithPack runs on a
 * background task. The value "default" selects AndroidSystemEmoji. A pack already recorded as
 * extracted is loaded through GenericEmojiProvider, and any other pack archive is unzipped first.
 * GenericEmojiProvider turns the extracted index.json into categories. Every failure path installs
 * AndroidSystemEmoji, whose constructor resets both preferences.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;

import com.Pridanor.Private.Secret.Diary.AndroidSystemEmoji;
import com.google.gson.Gson;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.EmojiProvider;
import com.vanniktech.emoji.emoji.EmojiCategory;
import com.vanniktech.emoji.loader.EmojiLoadingManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class EmojiPacksUtils {
    /**
     * Returns every installed app whose manifest meta-data holds the key "glitter.emojiClass";
     * apps without meta-data are skipped, and an empty list comes back when none match.
     */
    public static List<ApplicationInfo> getInstalledIconPack(Context context) {
        List<ApplicationInfo> packages;
        PackageManager packageManager = context.getPackageManager();
        packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        List<ApplicationInfo> iconpack = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo app: packages) {
            if(app.metaData != null && app.metaData.containsKey("glitter.emojiClass")) {
                iconpack.add(app); }
        }
        return iconpack;
    }


    /**
     * Returns at once; the provider is installed later on the background thread, so callers can't
     * assume it is ready when this returns.
     */
    public static void loadEmojiWithPack(Context context){

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

                try {
                    // A missing "emoji" preference counts as "default".
                    if (preferences.getString("emoji", "default").equalsIgnoreCase("default")) {
                        EmojiManager.install(new AndroidSystemEmoji(context));
                        Logs.d("Loaded Default Emoji as ALready Set to");
                        return null;
                    }

                    String extracted = preferences.getString("extracted", "");
                    // The preference value names the archive in the pack dir and is also what gets
                    // stored as "extracted" after unzipping.
                    final File pack = new File(EmojiLoadingManager.getPackDir(), preferences.getString("emoji", ""));

                    // Matching names mean this pack was unzipped on an earlier run, so it is read
                    // straight from the extracted dir without unzipping again.
                    if (extracted.equalsIgnoreCase(pack.getName())) {
                        try {
                            EmojiManager.install(new GenericEmojiProvider(pack.getName()));
                        } catch (Exception e) {
                            Logs.d("Loaded Default Emoji Error Before Extraction : " + Log.getStackTraceString(e));
                            EmojiManager.install(new AndroidSystemEmoji(context));
                        }


                    } else {
                        // The extracted dir is wiped first so only one pack's files live there;
                        // deleteDir returns false for a dir that does not exist, which also sends
                        // this branch to the system fallback.
                        if (pack.exists() && FileManager.deleteDir(EmojiLoadingManager.getExtractedPackDir())) {
                            Unzipper.unzip(pack, EmojiLoadingManager.getExtractedPackDir(), new Unzipper.OnUnzipListener() {
                                @Override
                                public void onUnZipComplete() {
                                    try {
                                        // The name is stored before installing; if the provider
                                        // then throws, onUnZipFailed installs AndroidSystemEmoji,
                                        // whose constructor removes "extracted" again.
                                        preferences
                                                .edit()
                                                .putString("extracted", pack.getName())
                                                .apply();

                                        EmojiManager.install(new GenericEmojiProvider(pack.getName()));
                                    } catch (Exception e) {
                                        Logs.d("Loaded Default Emoji Error After Extraction: " + Log.getStackTraceString(e));
                                        onUnZipFailed();
                                    }
                                }

                                @Override
                                public void onUnZipFailed() {
                                    EmojiManager.install(new AndroidSystemEmoji(context));
                                }
                            });
                        } else
                            EmojiManager.install(new AndroidSystemEmoji(context));
                    }
                } catch (Exception e) {
                    EmojiManager.install(new AndroidSystemEmoji(context));
                    Logs.d("Loaded Default Emoji as Main IF Failed");
                }
                return null;
            }
        }.execute();
    }

    /**
     * Loads categories from <extracted dir>/<pack>-master/index.json, which must be a JSON array
     * whose elements Gson maps onto EmojiCategory, each then flagged external. Any read, parse or
     * mapping error is thrown from the constructor for the caller to catch; an empty array gives
     * zero categories.
     */
    private static class GenericEmojiProvider implements EmojiProvider {
        private EmojiCategory[] emojiCategory;

        private GenericEmojiProvider(String externalPackName) throws Exception {
            File externalPack = new File(EmojiLoadingManager.getExtractedPackDir(), externalPackName + "-master");

            File indexFile = new File(externalPack, "index.json");

            String jsonData;
            // The file is memory-mapped whole and decoded with the platform default charset;
            // try-with-resources closes the channel.
            try (FileChannel fc = new FileInputStream(indexFile).getChannel()) {
                MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                jsonData = Charset.defaultCharset().decode(byteBuffer).toString();
            }

            JSONArray jsonArray = new JSONArray(jsonData);

            emojiCategory = new EmojiCategory[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++) {
                emojiCategory[i] = new Gson().fromJson(jsonArray.get(i).toString(), EmojiCategory.class);
                emojiCategory[i].setExternal(true);
                Logs.d(emojiCategory[i].toString());
            }
        }

        @NonNull
        @Override
        public EmojiCategory[] getCategories() {
            return emojiCategory;
        }
    }
}
