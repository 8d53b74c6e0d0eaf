// Stand-in for Google Drive's SearchableField (play-services-drive): only the title is searchable.
package com.google.android.gms.drive.query;

/**
 * Fields that queries can filter on.
 */
public final class SearchableField {

    public static final SearchableField TITLE = new SearchableField();

    private SearchableField() {
    }
}
