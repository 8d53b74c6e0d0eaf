/*
 * Supplies emoji-pack metadata and storage paths under external storage. getData parses the pack
 * list stored under the "emojiJson" preference, or the built-in list if none is stored, and caches
 * the result. loadData downloads a new list in the background and saves it under that same
 * preference. getBasePath joins the cached "emoji" preference with the extracted-pack directory.
 */
package com.vanniktech.emoji.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vanniktech.emoji.models.EMojiDownloadModel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.List;

public class EmojiLoadingManager {
    public final static String entension = ".png";
    private static final String json = "[{ \"name\": \"Whatsapp Emoji\", \"image\": \"\", \"key\": \"sdwl_2\" }, { \"name\": \"Emoji One\", \"image\": \"\", \"key\": \"sdwl_1\" }, { \"name\": \"Twitter Emoji\", \"image\": \"\", \"key\": \"sdwl_3\" }, { \"name\": \"Oreo Emoji\", \"image\": \"\", \"key\": \"sdwl_4\" }]";
    /**
     * Once set, getData returns this cached list, so a list saved later by loadData is not parsed
     * again while the cache is filled.
     */
    private static List<EMojiDownloadModel> data;
    /**
     * Read once by getBasePath. If the preference is missing, it stays null and is read again on
     * the next call.
     */
    private static String key;

    public static List<EMojiDownloadModel> getData(Context context) {
        if (data == null) {
            Gson gson = new Gson();
            // The embedded json is used only when no list has been stored yet.
            data = gson.fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString("emojiJson", json), new TypeToken<List<EMojiDownloadModel>>() {
            }.getType());
        }
        return data;
    }

    // Downloads the pack list and stores it in the preferences for later use.
    public static void loadData(final Context context) {
        new AsyncTask<Void, Void, Void>() {

            // Shadows the outer constant. It carries the downloaded text from the background
            // thread to onPostExecute, and null marks a failed download.
            private String json = null;

            @Override
            protected Void doInBackground(Void... voids) {
                try (InputStream is = new URL("https://emoji-data.example/raw/packs").openStream()) {
                    json = getStringFromInputStream(is);
                } catch (Exception e) {
                    // Any failure leaves json null, so the stored list is kept.
                    json = null;
                }
                return null;
            }

            private String getStringFromInputStream(InputStream is) throws IOException {

                int n = 0;
                char[] buffer = new char[1024 * 4];
                InputStreamReader reader = new InputStreamReader(is, "UTF8");
                StringWriter writer = new StringWriter();
                while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
                return writer.toString();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Only a successful download is saved. apply writes asynchronously.
                if (context != null && json != null) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putString("emojiJson", json)
                            .apply();
                }
            }
        }.execute();
    }

    public static File getPackDir() {
        File packDir = new File(Environment.getExternalStorageDirectory(), "SDWL_Packs/archive");
        if (!packDir.exists()) {
            // mkdir creates only the last folder, so mkdirs is the fallback that also creates
            // missing parents.
            if (!packDir.mkdir()) {
                packDir.mkdirs();
            }
        }
        return packDir;
    }

    public static File getExtractedPackDir() {
        File packDir = new File(Environment.getExternalStorageDirectory(), "SDWL_Packs/current");
        if (!packDir.exists()) {
            if (!packDir.mkdir()) {
                packDir.mkdirs();
            }
        }
        // A .nomedia file tells the Android media scanner to skip this folder. If creating it
        // fails, the error is only printed.
        File f = new File(packDir, ".nomedia");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return packDir;
    }

    /**
     * The first model whose key matches, ignoring case, wins. An empty list or no match returns
     * the literal string "null".
     */
    public static String getNameByKey(List<EMojiDownloadModel> data, String s) {
        for (EMojiDownloadModel model : data)
            if (model.getKey().equalsIgnoreCase(s))
                return model.getName();
        return "null";
    }

    public static String getBasePath(Context context) {
        if (key == null) {
            key = PreferenceManager.getDefaultSharedPreferences(context).getString("emoji", null);
        }
        // For example, key "sdwl_2" gives <external>/SDWL_Packs/current/sdwl_2-master/emoji/. A
        // null key yields "null-master".
        return getExtractedPackDir().getAbsoluteFile() + "/" + key + "-master/emoji/";
    }
}
