// Stand-in for Google Drive's Metadata (play-services-drive): only the id is kept.
package com.google.android.gms.drive;

/**
 * What a query found about one file.
 */
public class Metadata {

    private final DriveId driveId;

    Metadata(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
