// Stand-in: SQLCipher's SQLiteConstraintException, thrown by the stand-in statements for Android's constraint failures.
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {

    public SQLiteConstraintException(String message) {
        super(message);
    }
}
