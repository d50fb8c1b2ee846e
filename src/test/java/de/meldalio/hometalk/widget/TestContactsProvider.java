/*
 * Once register has installed it under the contacts authority, query reads the column name in
 * front of the first space of the selection. It keeps the rows whose value in that column equals
 * the first selection argument and copies the requested projection columns into a MatrixCursor.
 * Insert, update and delete change nothing and report nothing done.
 */
package de.meldalio.hometalk.widget;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/**
 * The phone's contacts for the tests: answers "<column> = ?" lookups of phone numbers from a few
 * numbers of its own.
 */
public class TestContactsProvider extends ContentProvider {
    /**
     * Gives the order of each row's values, so an index into this list is also an index into a
     * row.
     */
    private static final List<String> COLUMNS = Arrays.asList(Phone.DISPLAY_NAME, Phone.TYPE, Phone.NUMBER, Phone.NORMALIZED_NUMBER);
    /**
     * Only Erika has a normalized number, so a lookup on that column can match no other row.
     */
    private static final Object[][] ROWS = {
            {"Erika", Phone.TYPE_MOBILE, "030 12345678", "+493012345678"},
            {"Max", Phone.TYPE_WORK, "1234", null},
            {"Mailbox", Phone.TYPE_OTHER, "*777", null}};

    public static void register() {
        Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection must start with one of COLUMNS followed by a space. Otherwise indexOf or
        // substring gives -1, and the lookup below throws.
        int column = COLUMNS.indexOf(selection.substring(0, selection.indexOf(' ')));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : ROWS) {
            // The argument is the receiver of equals, so a null cell simply doesn't match. Only
            // the first selection argument is used.
            if (selectionArgs[0].equals(row[column])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Each requested column must be one of COLUMNS; any other name indexes -1 and
                    // throws.
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
