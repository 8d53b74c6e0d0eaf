// Stand-in for Google Drive's Filter (play-services-drive): a title equality test.
package com.google.android.gms.drive.query;

import java.io.File;

/**
 * Matches files whose title (file name) equals the given one.
 */
public class Filter {

    private final String title;

    Filter(String title) {
        this.title = title;
    }

    boolean matches(File file) {
        return file.getName().equals(title);
    }
}
