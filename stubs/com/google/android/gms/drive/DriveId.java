// Stand-in for Google Drive's DriveId (play-services-drive): the id is the local file itself.
package com.google.android.gms.drive;

import java.io.File;

/**
 * Identifies a file in the local app folder.
 */
public class DriveId {

    private final File file;

    DriveId(File file) {
        this.file = file;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(file);
    }

    public DriveResource asDriveResource() {
        return new DriveResource(file);
    }
}
