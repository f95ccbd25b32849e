/*
 * Binds the shared table provider to the notifications contract, so every query, insert, update
 * and delete runs through TableContentProvider against that one table.
 */
package com.jaldazo.smartsensor.ContentProvider;

/** The Notifications table (authority com.notifications.notes.provider). */
public class NotificationContentProvider extends TableContentProvider {
    public NotificationContentProvider() {
        super(NotificationContentContract.Notes.TABLE_NAME, NotificationContentContract.Notes.CONTENT_URI,
                NotificationContentContract.Notes.CONTENT_DIR_TYPE, NotificationContentContract.Notes.CONTENT_ITEM_TYPE);
    }
}
