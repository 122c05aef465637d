// Stand-in: SQLCipher's SQLiteException, here Android's own SQLite exception type.
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message) {
        super(message);
    }
}
