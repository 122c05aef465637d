/*
 * Receives chat events parsed by SocketManager: incoming messages, echoes of sent messages, and
 * die flags.
 */
package com.quadaren.hotmale.socket;

import com.quadaren.hotmale.socket.message.ChatMessage2;

public interface SocketCallback {

	void onNewMessage(ChatMessage2 message2);

	void onMessageSent(ChatMessage2 message2);

	void onDie(boolean die);
}
