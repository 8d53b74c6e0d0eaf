// Stand-in for Google Drive's DriveResource (play-services-drive), backed by a local file.
package com.google.android.gms.drive;

import java.io.File;

/**
 * A file or folder in the local app folder.
 */
public class DriveResource {

    final File file;

    DriveResource(File file) {
        this.file = file;
    }
}
