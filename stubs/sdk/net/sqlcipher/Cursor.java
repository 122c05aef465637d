// Stand-in: SQLCipher's Cursor type, here just Android's own Cursor (SQLCipher's native library cannot load on the JVM).
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
