// Stand-in for Google Drive's DriveContents (play-services-drive), backed by a local file.
package com.google.android.gms.drive;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The opened contents of a file: readable when opened by openFile, writable when made by
 * createContents. The other stream is null.
 */
public class DriveContents {

    final File file;
    private final InputStream in;
    private final OutputStream out;

    DriveContents(File file, InputStream in, OutputStream out) {
        this.file = file;
        this.in = in;
        this.out = out;
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }
}
