// Stand-in for Google Drive's Filters (play-services-drive): only equality on the title.
package com.google.android.gms.drive.query;

/**
 * Makes query filters.
 */
public final class Filters {

    private Filters() {
    }

    /**
     * field is always SearchableField.TITLE, the only searchable field here.
     */
    public static Filter eq(SearchableField field, String value) {
        // field is ignored and every filter compares titles, unlike the real Filters.eq.
        return new Filter(value);
    }
}
