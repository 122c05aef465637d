/*
 * Java serialization of this wrapper carries the cookie: because the field is transient, the
 * private writeObject and readObject hooks copy each cookie attribute by hand, and encode and
 * decode wrap the resulting bytes in lowercase hex. The reads in readObject must follow the writes
 * in writeObject in exactly the same order and types, or every stored cookie fails to decode.
 */
package com.quadaren.hotmale.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

/**
 * Turns an HttpCookie into a hex string for the preferences and back (PersistentCookieStore).
 * HttpCookie counts maxAge from its own creation time, so the absolute expiry is stored and a
 * decoded cookie gets the remaining seconds as its maxAge; hasExpired() therefore still works
 * after a reload. A session cookie (maxAge -1) stays a session cookie.
 */
public class SerializableHttpCookie implements Serializable {

    /**
     * Stored strings carry this number; changing it makes older strings fail to read, so decode
     * returns null for them.
     */
    private static final long serialVersionUID = 1L;

    private transient HttpCookie cookie;

    public HttpCookie getCookie() {
        return cookie;
    }

    /**
     * Returns null if the cookie cannot be written.
     */
    public String encode(HttpCookie cookie) {
        // encode also keeps the cookie on this instance, where getCookie returns it.
        this.cookie = cookie;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toHex(bytes.toByteArray());
    }

    /**
     * Returns null if the string is not an encoded cookie.
     */
    public HttpCookie decode(String encodedCookie) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(fromHex(encodedCookie)));
            // The cookie comes from the newly read instance; this instance's own cookie is not
            // changed.
            SerializableHttpCookie read = (SerializableHttpCookie) in.readObject();
            in.close();
            return read.getCookie();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(cookie.getName());
        out.writeObject(cookie.getValue());
        out.writeObject(cookie.getComment());
        out.writeObject(cookie.getCommentURL());
        out.writeObject(cookie.getDomain());
        out.writeObject(cookie.getPath());
        out.writeObject(cookie.getPortlist());
        out.writeInt(cookie.getVersion());
        out.writeBoolean(cookie.getSecure());
        out.writeBoolean(cookie.getDiscard());
        long maxAge = cookie.getMaxAge();
        // Example: maxAge 3600 written at time T stores T + 3,600,000 ms.
        out.writeLong(maxAge < 0 ? -1L : System.currentTimeMillis() + maxAge * 1000L);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        cookie = new HttpCookie((String) in.readObject(), (String) in.readObject());
        cookie.setComment((String) in.readObject());
        cookie.setCommentURL((String) in.readObject());
        cookie.setDomain((String) in.readObject());
        cookie.setPath((String) in.readObject());
        cookie.setPortlist((String) in.readObject());
        cookie.setVersion(in.readInt());
        cookie.setSecure(in.readBoolean());
        cookie.setDiscard(in.readBoolean());
        long expiry = in.readLong();
        if (expiry < 0) {
            cookie.setMaxAge(-1L);
        } else {
            // 0 makes hasExpired() true at once.
            cookie.setMaxAge(Math.max(0L, (expiry - System.currentTimeMillis()) / 1000L));
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking turns negative bytes positive, e.g. -1 becomes 255 and is written ff.
            int v = b & 0xff;
            // Keeps two digits per byte, e.g. 10 becomes 0a, so fromHex can split at every second
            // character.
            if (v < 16) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Example: "ff" gives 15 << 4 plus 15, which is 255 and casts to the byte -1.
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }
}
