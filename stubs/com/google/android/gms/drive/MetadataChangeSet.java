// Stand-in for Google Drive's MetadataChangeSet (play-services-drive): only the title is kept.
package com.google.android.gms.drive;

/**
 * The metadata of a new file; its title becomes the local file name.
 */
public class MetadataChangeSet {

    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }

    public static class Builder {

        private String title;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }
}
