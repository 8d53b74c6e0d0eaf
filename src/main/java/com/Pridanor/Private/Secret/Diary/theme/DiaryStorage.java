/*
 * Keeps diary entries as files under a hidden root folder, one subfolder per date named as three
 * underscore-separated numbers, with pictures in that folder's "images" subfolder.
 * getRootDirectory resolves and creates the root on each call, and the folder methods build their
 * paths from it. saveJson writes entries, listEntries and listFilesIn read them back, and
 * getDatesForMonth finds one month's dates while deleting empty date folders as it scans.
 */
package com.Pridanor.Private.Secret.Diary.theme;

import android.content.Context;
import android.os.Environment;

import com.Pridanor.Private.Secret.Diary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DiaryStorage {
    private final Context context;
    private final String folderName;
    /**
     * Counts taken names during one uniqueFile search to form the "(n)" suffix; reset to 0 once a
     * free name is found.
     */
    private int duplicateCount = 0;

    public DiaryStorage(Context context) {
        this.context = context;
        folderName =  "." + context.getResources().getString(R.string.app_name);
    }

    /**
     * Uses the app's external files area when storage is mounted and falls back to the app's own
     * files folder otherwise. The ".nomedia" marker is only created when the folder did not exist
     * before this call.
     */
    public File getRootDirectory() {
        final String state = Environment.getExternalStorageState();
        File rootDir;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            rootDir = new File(context.getExternalFilesDir("root"), folderName);
        } else {
            rootDir = new File(context.getFilesDir(), folderName);
        }
        if (!rootDir.exists()) {
            boolean success = rootDir.mkdir();
            if (success) {
                rootDir.mkdirs();
            }
            try {
                // An empty .nomedia file keeps the Android media scanner from indexing this
                // folder; a failure is only printed.
                new File(rootDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rootDir;
    }

    /**
     * Entry names are the date folder names; files in the images subfolder are left out because
     * listFilesIn drops directories.
     */
    public FileEntry[] listEntries() {
        final File rootDir = getRootDirectory();
        List<FileEntry> files = new ArrayList<>();
        for (File date : rootDir.listFiles()) {
            File[] entries = listFilesIn(date.getName());
            if (entries != null) {
                for (File file : entries) {
                    files.add(new FileEntry(file, date.getName()));
                }
            }
        }
        return files.toArray(new FileEntry[files.size()]);
    }

    /**
     * Null for a missing or empty folder; a folder holding only its images subfolder gives an
     * empty array instead.
     */
    public File[] listFilesIn(String date) {
        File dir = new File(getRootDirectory(), date);
        if (!dir.exists() || dir.listFiles() == null || dir.listFiles().length == 0) {
            return null;
        }
        File[] arr = dir.listFiles();
        List<File> filtered = new ArrayList<>();
        for(File f : arr) {
            if (!f.isDirectory()) filtered.add(f);
        }
        return filtered.toArray(new File[filtered.size()]);
    }

    private File folderFor(String date) {
        return new File(getRootDirectory(), date);
    }

    /**
     * Deleting the replaced file first lets an edited entry keep its name when entryName equals
     * replaced; otherwise a taken name gets a suffix, e.g. "note" becomes "note(1)".
     */
    public void saveJson(JSONObject json, String date, String entryName, String replaced) throws Exception {
        File parent = folderFor(date);
        if (!parent.exists()) {
            parent.mkdir();
        }
        if (replaced != null) {
            File replacingFile = new File(parent, replaced);
            replacingFile.delete();
        }
        File jsonFile = uniqueFile(parent, entryName, null);
        jsonFile.createNewFile();
        try (FileOutputStream os = new FileOutputStream(jsonFile)) {
            os.write(json.toString().getBytes());
        }
    }

    /**
     * Example: with "a" and "a(1)" present, the counter goes to 1 and "a(1)" is tried, then to 2
     * and "a(2)" is free, so the counter resets to 0 and "a(2)" is returned.
     */
    private File uniqueFile(File dir, String fileName, String prev) {
        File f;
        if (prev == null) {
            f = new File(dir, fileName);
        } else {
            f = new File(dir, fileName + prev);
        }
        if (f.exists()) {
            duplicateCount++;
            f = uniqueFile(dir, fileName, "(" + duplicateCount + ")");
        } else {
            duplicateCount = 0;
        }
        return f;
    }

    /**
     * Creates an empty file named by the current epoch milliseconds and returns its absolute path;
     * a creation failure is only printed and the path is still returned.
     */
    public String createImagePath(String date) {
        File parent = folderFor(date);
        if (!parent.exists()) {
            parent.mkdir();
        }
        File imgs = new File(parent, "images");
        if (!imgs.exists()) {
            imgs.mkdir();
        }
        File f = new File(imgs, "image_" + System.currentTimeMillis());
        if (!f.exists()) {
            f.delete();
        }
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f.getAbsolutePath();
    }

    /**
     * The middle name part is compared with month and passed to Calendar.set as a zero-based
     * month, with the time of day left at now; folder "5_2_2021" with month 2 gives day 5 of March
     * 2021. Any exception, such as a malformed folder name, makes the whole call return null.
     */
    public Date[] getDatesForMonth(int month) {
        File[] dates = getRootDirectory().listFiles();
        List<Date> filtered = new ArrayList<>();
        try {
            for (File date : dates) {
                File[] files = date.listFiles();
                // A date folder holding nothing but its images folder is removed together with it
                if (files != null && files.length == 1 && files[0].getName().equals("images") && files[0].isDirectory()) {
                    File images = files[0];
                    if (images.listFiles() != null && images.listFiles().length > 0) {
                        for(File f : images.listFiles()) {
                            f.delete();
                        }
                    }
                    // File.delete fails on non-empty directories, hence the images first, then
                    // their folder, then the date folder.
                    images.delete();
                    date.delete();
                } else if (date.isDirectory() && (date.listFiles() == null || date.listFiles().length == 0)) {
                    date.delete();
                } else if (date.isDirectory()) {
                    int []  values = parseDateParts(date.getName());
                    int d = values[0];
                    int m = values[1];
                    int y = values[2];
                    if (m == month) {
                        Calendar cal = Calendar.getInstance();
                        cal.set(y, m, d);
                        filtered.add(cal.getTime());
                    }
                }
            }
            return filtered.toArray(new Date[filtered.size()]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the default
     * locale and time zone.
     */
    public static String formatTime(long time) {
        SimpleDateFormat formatterTime = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.getDefault());
        return formatterTime.format(new Date(time));
    }

    /**
     * Splits at the first and last underscore: "12_3_2021" gives {12, 3, 2021}; fewer than two
     * underscores make substring throw.
     */
    private static int [] parseDateParts(String dateStr) {
        int firstPart = Integer.valueOf(dateStr.substring(0, dateStr.indexOf("_")));
        int secondPart = Integer.valueOf(dateStr.substring(dateStr.indexOf("_") + 1, dateStr.lastIndexOf("_")));
        int thirdPart = Integer.valueOf(dateStr.substring(dateStr.lastIndexOf("_") + 1, dateStr.length()));
        return new int[] {firstPart, secondPart, thirdPart};
    }

    public static final class FileEntry {
        public final File file;
        public final String name;

        public FileEntry(File file, String name) {
            this.file = file;
            this.name = name;
        }
    }
}
