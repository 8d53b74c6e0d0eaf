/*
 * Stores diary notes and pictures as files under one core directory, with one subfolder per day
 * named day_month_year, notes as plain files and pictures in an "images" subfolder. getCoredir
 * picks the external or internal location, and every instance method resolves paths through it.
 * Those methods therefore need the Context constructor, since the no-arg one leaves both dirs
 * null. Static helpers format relative times and dates, delete trees and name PDF exports.
 * getalldates also prunes day folders that are empty or hold only pictures.
 */
package com.Pridanor.Private.Secret.Diary.Utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.Pridanor.Private.Secret.Diary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FileManager {
    private final File rootDir;
    private final File dataDir;
    /**
     * Suffix counter shared by getNewFile's recursion; it is reset to 0 once a free name is found.
     */
    private int fileindex = 0;

    public FileManager(){
        rootDir = null;
        dataDir = null;
    }
    public FileManager(Context context){
        // A leading dot hides the folder from normal directory listings; the rest of the name
        // comes from the app_name string resource.
        String dir = "."+context.getResources().getString(R.string.app_name);

        // rootDir sits under the app's external files dir "root" and dataDir under its internal
        // files dir; getCoredir chooses between them on each call.
        rootDir = new File(context.getExternalFilesDir("root"),dir);
        dataDir = new File(context.getFilesDir(),dir);

    }

    /**
     * Uses rootDir when external storage is mounted and the app's own files folder otherwise. The
     * ".nomedia" marker is created only when the dir did not exist yet.
     */
    public File getCoredir(){
        File coredir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            coredir = rootDir;
        else
            coredir = dataDir;

        if(!coredir.exists()) {
            if (coredir.mkdir()) {
                coredir.mkdirs();
            }
            try {
                // A .nomedia file tells the Android media scanner to skip this tree, keeping diary
                // images out of galleries.
                new File(coredir, ".nomedia").createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return coredir;
    }

    /**
     * Deletes depth-first and stops at the first child that can't be deleted, returning false with
     * part of the tree already gone. A path that doesn't exist is neither a directory nor
     * deletable, so it yields false.
     */
    public static boolean deleteDir(final File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Gathers the note files of every day folder; a child that isn't a folder, or is empty, makes
     * getEntries return null and is skipped.
     */
    public List<File> getAllEntries() {
        List<File> entries = new ArrayList<>();
        List<File> tmp;
        File[] files = getCoredir().listFiles();
        for (File file1 : files) {
            tmp = getEntries(file1.getName());
            if (tmp != null) {
                for (File entrie : tmp) {
                    entries.add(entrie);
                }
            }

        }
        return entries;
    }

    public List<File> getAllPictures() {
        List<File> pictures = new ArrayList<>();
        File files[] = getCoredir().listFiles();
        for (File file1 : files) {
            File pics = new File(file1, "images");
            // Only folders with a non-empty images subfolder contribute, and every file in that
            // subfolder is added.
            if (file1.isDirectory()&&pics.exists()&&pics.list().length > 0) {
                pictures.addAll(Arrays.asList(pics.listFiles()));
            }
        }
        return pictures;
    }

    /**
     * Returns null, not an empty list, when the day folder is missing or empty; otherwise it
     * returns only plain files, so the images subfolder is left out.
     */
    public List<File> getEntries(String date) {
        File dir = new File(getCoredir(), date);
        if (!dir.exists()||(dir.listFiles() == null)||dir.listFiles().length == 0)
            return null;
        List<File> entries = new ArrayList<>();
        File[] files = dir.listFiles();
        for (File file1 : files) {
            if (!file1.isDirectory()) {
                entries.add(file1);
            }
        }
        return entries;
    }

    private File getdatedir(String date){
        return new File(getCoredir(),date);
    }

    /**
     * Writes the note's JSON text, encoded with the default charset, into the day folder, creating
     * the folder when needed. When editing, the old file is deleted first. The new name then goes
     * through getNewFile, so a name that clashes with another note gets a numbered suffix instead
     * of overwriting it.
     */
    public void SaveNote(JSONObject mitem,String date, String filename, String oldfilename) throws Exception {
        File mdir = getdatedir(date);
        if (!mdir.exists()) {
            mdir.mkdir();
        }
        if(oldfilename!=null)
            new File(mdir,oldfilename).delete();
        File mFile = getNewFile(mdir, filename, null);
        mFile.createNewFile();
        FileOutputStream outputStream = new FileOutputStream(mFile);
        outputStream.write(mitem.toString().getBytes());
        outputStream.close();
    }

    /**
     * Tries filename, then filename(1), filename(2) and so on. If "note" and "note(1)" exist, the
     * second recursive call returns "note(2)". The suffix is appended after any extension.
     */
    private File getNewFile(File mdir, String filename, @Nullable String n){
        File mFile;
        if(n==null)
            mFile = new File(mdir, filename);
        else
            mFile = new File(mdir, filename+n);
        if(mFile.exists()){
            fileindex++;
            return getNewFile(mdir,filename, "("+fileindex+")");
        } else {
            fileindex=0;
            return mFile;
        }
    }

    /**
     * Makes the day and images folders when absent and creates an empty file named image_ plus the
     * current millis, returning its absolute path for the caller to fill; a creation error is only
     * printed.
     */
    public String getImageFileUri(String date){
        File mdir = getdatedir(date);
        if (!mdir.exists())
            mdir.mkdir();

        File mpics = new File(mdir,"images");
        if (!mpics.exists())
            mpics.mkdir();

        File mImageFile = new File(mpics,"image_"+System.currentTimeMillis());
        if (!mImageFile.exists())
            mImageFile.delete();
        try {
            mImageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mImageFile.getAbsolutePath();
    }

    /**
     * Returns the dates in the given month that have a day folder, pruning as it scans: a folder
     * whose only child is the images folder is deleted with its pictures, and empty folders are
     * deleted. Only the folder's middle number is compared, so every year matches. Any exception,
     * such as a folder name not in day_month_year form or an unreadable core dir, makes the whole
     * call return null.
     */
    public Date[] getalldates(int month) {
        File mdir = getCoredir();
        File[] munexportdates = mdir.listFiles();
        List<Date> mcalDates = new ArrayList<>();
        try {
            for (File mfile : munexportdates) {
                File[] fileCheck = mfile.listFiles();
                if (fileCheck != null && fileCheck.length==1 && fileCheck[0].getName().equals("images") && fileCheck[0].isDirectory()) {
                    File pics = fileCheck[0];

                    if(pics.listFiles()!=null && (pics.listFiles().length>0)){
                        File[] mListFiles = pics.listFiles();
                        for(File mdelfile : mListFiles) {
                            mdelfile.delete();
                        }
                    }

                    pics.delete();
                    mfile.delete();
                } else if (mfile.isDirectory() && ((mfile.listFiles() == null) || (mfile.listFiles().length == 0))){
                    mfile.delete();
                } else if (mfile.isDirectory()) {
                    int[] dates = getDates(mfile.getName());
                    int daySelected = dates[0];
                    int monthSelected = dates[1];
                    int yearSelected = dates[2];
                    if (monthSelected == month) {
                        Calendar c1 = Calendar.getInstance();
                        // Calendar counts months from 0, and the folder's month number is passed
                        // in unchanged; the time of day stays at the current time.
                        c1.set(yearSelected, monthSelected , daySelected);
                        mcalDates.add(c1.getTime());
                    }
                }
            }

            Date[] dates = new Date[mcalDates.size()];
            dates = mcalDates.toArray(dates);
            return dates;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getLastModifiedDate(long milliSeconds){
        return changeMillisToDate(milliSeconds);
    }

    /**
     * Turns an epoch-millis timestamp into a label based on its gap to now: 0–59 s gives seconds,
     * then minutes under 60, hours under 24 and days up to 7. Older stamps get
     * getCustomDateString. Example: a gap of 90,000 ms is 90 s, so minutes = 1 and the result is
     * "1 MINUTE AGO".
     */
    public static String changeMillisToDate(long timeInMillis){
        Calendar c1 = Calendar.getInstance();
        // The calendar is reused as a holder for the gap in millis, not a real point in time.
        c1.setTimeInMillis(c1.getTimeInMillis() - timeInMillis);
        long differenceInSeconds = c1.getTimeInMillis() / 1000;

        if(differenceInSeconds >= 0 && differenceInSeconds <= 59 ) {
            return differenceInSeconds != 1 && differenceInSeconds != 0 ? differenceInSeconds + " seconds ago".toUpperCase() : differenceInSeconds + " second ago".toUpperCase();
        } else {
            long differenceInMinutes = c1.getTimeInMillis() / (60 * 1000);

            if(differenceInMinutes < 60) {
                return differenceInMinutes != 1 ? differenceInMinutes + " minutes ago".toUpperCase() : differenceInMinutes + " minute ago".toUpperCase();
            } else {

                long differenceInHours = c1.getTimeInMillis() / (60 * 60 * 1000);

                if(differenceInHours < 24) {
                    return differenceInHours != 1 ? (differenceInHours + " hours ago").toUpperCase() : (differenceInHours + " hour ago").toUpperCase();
                } else {

                    long differenceInDays = c1.getTimeInMillis() / (60 * 60 * 1000 * 24);

                    if(differenceInDays > 7) {

                        c1.setTimeInMillis(timeInMillis);

                        return getCustomDateString(c1.getTime());
                    } else
                        return differenceInDays == 1 ? differenceInDays + " day ago".toUpperCase() : differenceInDays + " days ago".toUpperCase();

                }
            }

        }
    }

    /**
     * Builds the day with an ordinal suffix, the month name, the year and a 12-hour time, all in
     * English. Days 11–13 take "th"; otherwise the last digit picks st, nd or rd, so 22 gives
     * "22nd" and 12 gives "12th".
     */
    private static String getCustomDateString(Date dateNow) {

        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("d", Locale.ENGLISH);
        String uncapitalizedSuffix = mSimpleDateFormat.format(dateNow);
        uncapitalizedSuffix = uncapitalizedSuffix.substring(0, 1).toUpperCase() + uncapitalizedSuffix.substring(1);

        String dateFIN = null;

        if (dateNow.getDate() > 10 && dateNow.getDate() < 14)
            dateFIN = uncapitalizedSuffix + "th";
        else if (uncapitalizedSuffix.endsWith("1"))
            dateFIN = uncapitalizedSuffix + "st";
        else if (uncapitalizedSuffix.endsWith("2"))
            dateFIN = uncapitalizedSuffix + "nd";
        else if (uncapitalizedSuffix.endsWith("3"))
            dateFIN = uncapitalizedSuffix + "rd";
        else
            dateFIN = uncapitalizedSuffix + "th";


        dateFIN += " Of ";

        mSimpleDateFormat = new SimpleDateFormat("MMMM, yyyy", Locale.ENGLISH);
        String date2 = mSimpleDateFormat.format(dateNow);

        date2 = dateFIN + date2;

        mSimpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String date3 = mSimpleDateFormat.format(dateNow);

        return date2+" At "+date3;
    }

    public static File getPdfFile(){
        // nanoTime in the name varies it per call, so repeated exports don't share a name.
        return new File(Environment.getExternalStorageDirectory(), "SecretDiaryWithLock_"+System.nanoTime() + ".pdf");
    }

    // Folder names have the form day_month_year
    @NonNull
    private static int[] getDates(String date) {
        // Splits at the first and last underscore, so "1_2_3" gives {1, 2, 3}. A name without an
        // underscore or with non-digits throws, which getalldates catches.
        int day = Integer.valueOf(date.substring(0, date.indexOf("_")));
        int month = Integer.valueOf(date.substring(date.indexOf("_") + 1, date.lastIndexOf("_")));
        int year = Integer.valueOf(date.substring(date.lastIndexOf("_") + 1, date.length()));

        return new int[]{day, month, year};
    }
}
