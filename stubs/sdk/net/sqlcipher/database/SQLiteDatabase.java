// Stand-in: SQLCipher's SQLiteDatabase, wrapping Android's own android.database.sqlite.SQLiteDatabase.
// SQLCipher's native library cannot load on the JVM, so the password is ignored and nothing is encrypted;
// only the members requery-android's SqlCipher* classes call are here.
package net.sqlcipher.database;

import android.database.CursorWrapper;

public class SQLiteDatabase {

    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(android.content.Context context) {
        // nothing to load: Android's own SQLite is used
    }

    /**
     * The factory is ignored as well, so cursors are always Android's own wrapped in SqlCursor,
     * whereas SQLCipher would build them through a given factory.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    static SQLiteException translate(android.database.sqlite.SQLiteException e) {
        SQLiteException result = e instanceof android.database.sqlite.SQLiteConstraintException
                ? new SQLiteConstraintException(e.getMessage()) : new SQLiteException(e.getMessage());
        result.initCause(e);
        return result;
    }

    public void execSQL(String sql) {
        try { db.execSQL(sql); } catch (android.database.sqlite.SQLiteException e) { throw translate(e); }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] args) {
        try {
            return new SqlCursor(db.rawQuery(sql, args));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public SQLiteStatement compileStatement(String sql) {
        try { return new SQLiteStatement(db.compileStatement(sql)); } catch (android.database.sqlite.SQLiteException e) { throw translate(e); }
    }

    public void beginTransaction() { db.beginTransaction(); }

    public void setTransactionSuccessful() { db.setTransactionSuccessful(); }

    public void endTransaction() { db.endTransaction(); }

    public boolean inTransaction() { return db.inTransaction(); }

    public boolean isOpen() { return db.isOpen(); }

    public boolean isReadOnly() { return db.isReadOnly(); }

    public void close() { db.close(); }

    private static class SqlCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        SqlCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
