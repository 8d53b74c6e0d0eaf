// Stand-in for Google Drive's MetadataBuffer (play-services-drive): a plain list of results.
package com.google.android.gms.drive;

import java.util.List;

/**
 * The results of a query.
 */
public class MetadataBuffer {

    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    /**
     * Frees the results; a plain list holds nothing to free.
     */
    public void release() {
    }
}
