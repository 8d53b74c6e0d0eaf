// Stand-in for Google Drive's DriveFolder (play-services-drive), backed by a local folder.
package com.google.android.gms.drive;

import java.io.File;

/**
 * A folder on this device standing for a Drive folder.
 */
public class DriveFolder extends DriveResource {

    DriveFolder(File file) {
        super(file);
    }
}
