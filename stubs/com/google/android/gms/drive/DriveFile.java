// Stand-in for Google Drive's DriveFile (play-services-drive), backed by a local file.
package com.google.android.gms.drive;

import java.io.File;

/**
 * A file in the local app folder.
 */
public class DriveFile extends DriveResource {

    public static final int MODE_READ_ONLY = 268435456;

    DriveFile(File file) {
        super(file);
    }
}
