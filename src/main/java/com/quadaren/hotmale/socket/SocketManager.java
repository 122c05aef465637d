/*
 * Owns one Socket.IO client for chat and turns its events into SocketCallback calls. A shared
 * instance, created lazily with MainApplication as the callback, holds the socket. The socket is
 * built on first use from the hotmale.chat.url system property or a built-in default. connect
 * wires the event listeners and opens the connection. The auth event is answered with the login
 * session id, and "message", "messages" and "die" payloads are parsed into ChatMessage2 objects or
 * a flag for the callback. The send methods emit JSON objects only while the socket reports
 * connected.
 */
package com.quadaren.hotmale.socket;

import android.location.Location;
import android.util.Log;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.socket.message.ChatMessage2;
import com.quadaren.hotmale.utils.Utils;

import io.socket.emitter.Emitter;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates socket connection and related behaviour.
 */
public class SocketManager {
    private final String TAG = SocketManager.class.getSimpleName();
    /**
     * Static, so each newly constructed SocketManager replaces the callback used by the listeners
     * of every instance.
     */
    private static SocketCallback callback;

    /**
     * Set by every constructor call, so the most recently constructed manager becomes the shared
     * one.
     */
    private static SocketManager instance;
    /**
     * Created lazily by initSocket; it stays null if the URL fails to parse.
     */
    private Socket socket;

    /**
     * Registers this object as the shared instance and stores the callback.
     * @param callback callback object to which related events are passed.
     */
    public SocketManager(SocketCallback callback) {
        instance = this;
        this.callback = callback;
    }

    /**
     * Retrieve actual instance of SocketManager.
     * @return An instance of SocketManager.
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            // Passes MainApplication.getInstance() as the callback, so the application object
            // receives chat events unless another manager is constructed later.
            instance = new SocketManager(MainApplication.getInstance());
        }

        return instance;
    }

    public Socket getSocket() {
        // Builds the client without connecting; if parsing fails, null is returned.
        if (socket == null) {
            initSocket();
        }

        return socket;
    }

    public boolean isConnected() {
        // Goes through the shared instance rather than this object, and getSocket may create the
        // client as a side effect; a client that has never connected reports false.
        if (getInstance() != null && getInstance().getSocket() != null) {
            return getInstance().getSocket().connected();
        }

        return false;
    }

    public void connect() {
        // Creates the socket here if needed, so connect works without a prior getSocket call.
        if (socket == null) {
            initSocket();
        }

        // If connected() reports true, disconnect() runs first. The pairing and connect() below
        // then run only when it is false afterwards.
        if (socket != null && socket.connected()) {
            socket.disconnect();
        }

        if (socket != null && !socket.connected()) {
            // Each event name is paired with its listener field, once: a pairing left by an earlier
            // connect is removed first. connect_error and connect_timeout share one listener, so
            // both only log.
            socket.off("connect", onConnectListener).on("connect", onConnectListener);
            socket.off("disconnect", onDisconnectListener).on("disconnect", onDisconnectListener);
            socket.off("connect_error", onConnectErrorListener).on("connect_error", onConnectErrorListener);
            socket.off("connect_timeout", onConnectErrorListener).on("connect_timeout", onConnectErrorListener);
            socket.off("auth", onAuthListener).on("auth", onAuthListener);
            socket.off("userid", onUserIdListener).on("userid", onUserIdListener);
            socket.off("failure", onFailureListener).on("failure", onFailureListener);
            socket.off("message", onMessageListener).on("message", onMessageListener);
            socket.off("messages", onMessagesListener).on("messages", onMessagesListener);
            socket.off("die", onDieListener).on("die", onDieListener);
            socket.connect();
        }
    }

    public void disconnect() {
        // Does nothing before the client exists; the listeners stay attached for the next connect.
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * IO.socket only parses the URI and builds the client. A URISyntaxException is printed,
     * returns false and leaves socket unchanged. Callers ignore the result and check socket for
     * null instead.
     */
    private boolean initSocket() {
        boolean inited = false;

        try {
            socket = IO.socket(System.getProperty("hotmale.chat.url", "https://chat.example"));
            inited = true;
        } catch (URISyntaxException e) {
            inited = false;
            e.printStackTrace();
        }

        return inited;
    }

    /**
     * Nothing is sent or reported unless the socket exists and connected() is true. Text goes under
     * "data2", while incoming messages carry their text under "data".
     */
    public void sendMessage(String userId, String content, long umid) {
        try {
            if (socket != null && socket.connected()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", userId);
                jsonObject.put("data2", content);

                socket.emit("message", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits "image" with the raw bytes under "file", the recipient under "uid" and umid as a
     * decimal string, the same form that onMessagesListener parses with Long.parseLong.
     */
    public void sendPicture(String userId, byte[] fileBytes, long umid) {
        try {
            if (socket != null && socket.connected()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("file", fileBytes);
                jsonObject.put("uid", userId);
                jsonObject.put("umid", String.valueOf(umid));
                Log.e(TAG, "emitPicture.umid: " + String.valueOf(umid));

                socket.emit("image", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits "location" with the coordinates under "lt" and "ln", the same keys onMessageListener
     * reads from incoming location messages; nothing is sent while disconnected.
     */
    public void sendLocation(String userId, double latitude, double longitude, long umid) {
        try {
            if (socket != null && socket.connected()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", userId);
                jsonObject.put("lt", latitude);
                jsonObject.put("ln", longitude);

                socket.emit("location", jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listeners are instance fields created once per manager, so the off/on pairs in connect
     * remove and re-add the same objects instead of stacking duplicates.
     */
    private Emitter.Listener onConnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "call: onConnect");
        }
    };

    private Emitter.Listener onAuthListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "call: onAuth");
            // Answers "auth" with the session cookie value, kept as the current chat id.
            socket.emit("sessionid", MainApplication.getLoginSessionId());
        }
    };

    /**
     * Logs the "id" string of the first argument; a missing key, a non-JSONObject argument or no
     * argument at all is caught and printed.
     */
    private Emitter.Listener onUserIdListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.e(TAG, "call: onUserID.id: " + ((JSONObject) args[0]).getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles "failure" events the same way the userid listener handles its events.
     */
    private Emitter.Listener onFailureListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                Log.e(TAG, "call: onFailure.id: " + ((JSONObject) args[0]).getString("id"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onDisconnectListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "call: onDisconnect");
        }
    };

    private Emitter.Listener onConnectErrorListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "call: onConnectError");
        }
    };

    /**
     * Reads id, un, s and t for every incoming message, then lets t choose the payload. Type "l"
     * reads lt and ln from the nested "data" object into a Location. Type "p" reads oh, oi and a
     * string "data" as picture content. Any other type stores "data" as text. The result is marked
     * not sent and passed to onNewMessage.
     */
    private Emitter.Listener onMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Any exception, such as a non-JSONObject argument or a missing nested object, drops
            // the message with only a stack trace and no callback.
            try {
                ChatMessage2 message = new ChatMessage2();
                JSONObject data = (JSONObject)args[0];

                // A null first argument casts to null here and is skipped without a callback.
                if (data != null) {
                    String mUserId = (String)Utils.getJsonObjectValue(data, "id", Utils.TypeOfResult.STRING);
                    message.setUserId(mUserId);
                    String mUserName = (String)Utils.getJsonObjectValue(data, "un", Utils.TypeOfResult.STRING);
                    message.setUserName(mUserName);
                    String mSeed = (String)Utils.getJsonObjectValue(data, "s", Utils.TypeOfResult.STRING);
                    message.setSeed(mSeed);
                    String mType = (String)Utils.getJsonObjectValue(data, "t", Utils.TypeOfResult.STRING);
                    message.setType(mType);

                    if ("l".equals(message.getType())) {
                        JSONObject mLocation = data.getJSONObject("data");
                        Location mNewLocation = new Location("");
                        mNewLocation.setLatitude((Double)Utils.getJsonObjectValue(mLocation, "lt", Utils.TypeOfResult.DOUBLE));
                        mNewLocation.setLongitude((Double)Utils.getJsonObjectValue(mLocation, "ln", Utils.TypeOfResult.DOUBLE));
                        message.setLocation(mNewLocation);
                    } else if ("p".equals(message.getType())) {
                        String mSeedThumb = (String)Utils.getJsonObjectValue(data, "oh", Utils.TypeOfResult.STRING);
                        message.setSeedThumb(mSeedThumb);
                        String mContent = (String)Utils.getJsonObjectValue(data, "data", Utils.TypeOfResult.STRING);
                        message.setContent(mContent);
                        String mSeedBig = (String)Utils.getJsonObjectValue(data, "oi", Utils.TypeOfResult.STRING);
                        message.setSeedBig(mSeedBig);
                    } else {
                        String mText = (String)Utils.getJsonObjectValue(data, "data", Utils.TypeOfResult.STRING);
                        message.setData(mText);
                    }

                    message.setSent(false);

                    Log.e(TAG, "onNewMessage: " + message.toString() + "\n" + data.toString());
                    callback.onNewMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Parses "messages" events with the same fields as onMessageListener, but marks the result
     * sent, passes it to onMessageSent, and for "p" also reads umid. Exceptions are printed and
     * the message is dropped, as in onMessageListener.
     */
    private Emitter.Listener onMessagesListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                ChatMessage2 message = new ChatMessage2();
                JSONObject data = (JSONObject)args[0];

                if (data != null) {
                    String mUserId = (String)Utils.getJsonObjectValue(data, "id", Utils.TypeOfResult.STRING);
                    message.setUserId(mUserId);
                    String mUserName = (String)Utils.getJsonObjectValue(data, "un", Utils.TypeOfResult.STRING);
                    message.setUserName(mUserName);
                    String mSeed = (String)Utils.getJsonObjectValue(data, "s", Utils.TypeOfResult.STRING);
                    message.setSeed(mSeed);
                    String mType = (String)Utils.getJsonObjectValue(data, "t", Utils.TypeOfResult.STRING);
                    message.setType(mType);

                    if ("l".equals(message.getType())) {
                        JSONObject mLocation = data.getJSONObject("data");
                        Location mNewLocation = new Location("");
                        mNewLocation.setLatitude((Double)Utils.getJsonObjectValue(mLocation, "lt", Utils.TypeOfResult.DOUBLE));
                        mNewLocation.setLongitude((Double)Utils.getJsonObjectValue(mLocation, "ln", Utils.TypeOfResult.DOUBLE));
                        message.setLocation(mNewLocation);
                    } else if ("p".equals(message.getType())) {
                        String mSeedThumb = (String)Utils.getJsonObjectValue(data, "oh", Utils.TypeOfResult.STRING);
                        message.setSeedThumb(mSeedThumb);
                        String mContent = (String)Utils.getJsonObjectValue(data, "data", Utils.TypeOfResult.STRING);
                        message.setContent(mContent);
                        String mSeedBig = (String)Utils.getJsonObjectValue(data, "oi", Utils.TypeOfResult.STRING);
                        message.setSeedBig(mSeedBig);
                        String mUmId = (String)Utils.getJsonObjectValue(data, "umid", Utils.TypeOfResult.STRING);

                        // umid is parsed only when Utils.isEmptyValue reports a value; otherwise
                        // the message keeps umid 0. A value that is not a decimal long throws
                        // NumberFormatException, which the outer catch turns into a dropped
                        // message.
                        if (!Utils.isEmptyValue(mUmId)) {
                            message.setUmid(Long.parseLong(mUmId));
                        }
                    } else {
                        String mText = (String)Utils.getJsonObjectValue(data, "data", Utils.TypeOfResult.STRING);
                        message.setData(mText);
                    }

                    message.setSent(true);

                    Log.e(TAG, "onMessageSent: " + message.toString() + "\n" + data.toString());
                    callback.onMessageSent(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the boolean "die" field of the first argument and hands it to onDie.
     */
    private Emitter.Listener onDieListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            try {
                JSONObject data = (JSONObject)args[0];
                Log.e(TAG, "onDie: " + data.toString());

                // The cast unboxes the value. If the lookup yields null or a non-Boolean, the
                // exception is only printed and onDie never fires.
                boolean isDie = (Boolean) Utils.getJsonObjectValue(data, "die", Utils.TypeOfResult.BOOLEAN);
                callback.onDie(isDie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
