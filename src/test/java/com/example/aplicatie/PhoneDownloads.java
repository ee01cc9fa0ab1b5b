/*
 * Stands in for the phone's MediaStore so that files the app saves to Downloads can be checked by
 * tests. insert creates a File under the cache Download folder and returns a Uri ending in its
 * index in SAVED. openFile later uses that index to open the file for the app to write. The
 * provider must have been created before any insert, since onCreate sets the folder.
 */
package com.example.aplicatie;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's part in the tests: its MediaStore, which Robolectric does not have. Files the app
 * saves to Downloads land in a temporary folder, where a test reads them.
 */
public class PhoneDownloads extends ContentProvider {

    /**
     * Static so a test can read the saved files without holding the provider; a file's index here
     * is its Uri's last segment.
     */
    static final List<File> SAVED = new ArrayList<>();
    private File dir;

    @Override public boolean onCreate() {
        dir = new File(getContext().getCacheDir(), "Download");
        dir.mkdirs();
        // Clearing on create keeps files from an earlier provider from shifting the indices.
        SAVED.clear();
        return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        // Two inserts with the same display name point at the same file under different indices.
        File file = new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        SAVED.add(file);
        // Example: the first insert gets index 0, so the returned Uri ends in /0.
        return uri.buildUpon().appendPath(String.valueOf(SAVED.size() - 1)).build();
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A last segment that is not an index from insert throws when parsed or looked up.
        File file = SAVED.get(Integer.parseInt(uri.getLastPathSegment()));
        // MODE_CREATE makes the file on first open, since insert only records its path.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
    }

    /**
     * Any update reports one row changed; query, getType and delete do nothing.
     */
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
}
