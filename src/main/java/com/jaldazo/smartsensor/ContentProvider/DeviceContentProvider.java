/*
 * Binds the shared table provider to the devices contract: its table name, base URI and the two
 * MIME types that getType picks between.
 */
package com.jaldazo.smartsensor.ContentProvider;

/** The Devices table (authority com.devices.notes.provider). */
public class DeviceContentProvider extends TableContentProvider {
    /**
     * Takes no arguments because the platform creates content providers from the manifest;
     * everything table-specific is fixed here.
     */
    public DeviceContentProvider() {
        super(DeviceContentContract.Notes.TABLE_NAME, DeviceContentContract.Notes.CONTENT_URI,
                DeviceContentContract.Notes.CONTENT_DIR_TYPE, DeviceContentContract.Notes.CONTENT_ITEM_TYPE);
    }
}
