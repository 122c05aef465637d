// Stand-in: SQLCipher's SQLiteStatement, wrapping Android's own android.database.sqlite.SQLiteStatement
// (no encryption; only the members requery-android's SqlCipher* classes call).
package net.sqlcipher.database;

/**
 * Each call goes straight to the wrapped Android statement; only the three execute methods catch
 * Android's SQLite exceptions and rethrow what SQLiteDatabase.translate returns.
 */
public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindNull(int index) { statement.bindNull(index); }

    public void bindLong(int index, long value) { statement.bindLong(index, value); }

    public void bindDouble(int index, double value) { statement.bindDouble(index, value); }

    public void bindString(int index, String value) { statement.bindString(index, value); }

    public void bindBlob(int index, byte[] value) { statement.bindBlob(index, value); }

    public void clearBindings() { statement.clearBindings(); }

    public void close() { statement.close(); }

    public void execute() {
        try { statement.execute(); } catch (android.database.sqlite.SQLiteException e) { throw SQLiteDatabase.translate(e); }
    }

    public long executeInsert() {
        try { return statement.executeInsert(); } catch (android.database.sqlite.SQLiteException e) { throw SQLiteDatabase.translate(e); }
    }

    public int executeUpdateDelete() {
        try { return statement.executeUpdateDelete(); } catch (android.database.sqlite.SQLiteException e) { throw SQLiteDatabase.translate(e); }
    }
}
