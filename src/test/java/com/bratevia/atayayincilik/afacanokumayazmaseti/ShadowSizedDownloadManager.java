package com.bratevia.atayayincilik.afacanokumayazmaseti;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Test stand-in for the device's DownloadManager, registered in robolectric.properties: Robolectric's
 * own, whose query cursor answers getInt with the stored sizes (its own answers 0 for them) and
 * whose new requests have the total size -1, as a device reports until a download has started.
 */
@Implements(DownloadManager.class)
public class ShadowSizedDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The request is stored first; its shadow is then marked with total size -1, meaning
        // unknown.
        long id = super.enqueue(request);
        ((ShadowRequest) Shadow.extract(request)).setTotalSize(-1);
        return id;
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                // The status column keeps its int value. Every other column is read as a long and
                // narrowed with a cast.
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
            }
        };
    }
}
