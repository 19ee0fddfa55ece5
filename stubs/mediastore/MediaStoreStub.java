// Stand-in for the system's media store (authority "media"), which Robolectric lacks: images
// inserted here get a row in an in-memory SQLite table and a file under external storage.
// Tests register it with Robolectric.setupContentProvider(MediaStoreStub.class, "media").
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " mime_type TEXT, relative_path TEXT, _data TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                + File.separator + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored, so a query on one image's uri returns every row that matches the
        // selection, unlike the real media store.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = fileOf(uri);
        file.delete();
        return db.delete("images", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    private File fileOf(Uri uri) {
        try (Cursor cursor = db.query("images", new String[]{MediaStore.MediaColumns.DATA}, "_id = ?",
                new String[]{uri.getLastPathSegment()}, null, null, null)) {
            return new File(cursor.moveToFirst() ? cursor.getString(0) : "");
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always image/jpeg, whatever mime_type was inserted, whereas the real store reports the
        // row's own type.
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and reports 0, where the media store would update the matching rows.
        return 0;
    }
}
