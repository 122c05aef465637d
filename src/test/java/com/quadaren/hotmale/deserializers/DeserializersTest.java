/*
 * Exercises the app's deserializers on live answers: members are created and shaped through
 * server(), requests go through api and return JSON, and each parser is called directly on the
 * returned tree with a null type and context. The second test first hands dan's parsed login to
 * MainApplication.updateUserHttp, so the chat page's isMe checks hold for dan's own reply.
 */
package com.quadaren.hotmale.deserializers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadaren.hotmale.MainApplication;
import com.quadaren.hotmale.TestBase;
import com.quadaren.hotmale.model.ChatMessage;
import com.quadaren.hotmale.model.ChatMessages;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.model.User;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.model.VaultRequestsHTTP;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The deserializers on the answers the server replacement gives: login, settings, a profile,
 * vault requests and a chat page.
 */
public class DeserializersTest extends TestBase {

    @Test
    public void loginSettingsAndProfileAnswers() throws Exception {
        Account amy = newMember();
        // Profile fields are set as strings, lists as comma-joined numbers, so "1,3" is read back
        // as [1, 3].
        server().setProfileField(amy.id, "race", "2");
        server().setProfileField(amy.id, "seeking", "1,3");
        server().setPerksCode(amy.id, "P1M", "2030-01-01");
        Account ben = newMember();
        server().setProfileField(ben.id, "height", "181");
        server().setProfileField(ben.id, "music", "0,4");

        // A wrong password gives status "0003", an error and no profile, rather than an exception.
        UserHTTP refused = new UserHTTPDeserializer().parseUserHttp(login(amy, "nope"), null, null);
        assertEquals("0003", refused.getStatusCode());
        assertNotNull(refused.getError());
        assertNull(refused.getOwnProfile());

        UserHTTP login = new UserHTTPDeserializer().parseUserHttp(login(amy, amy.password), null, null);
        assertNull(login.getError());
        assertEquals("0000", login.getStatusCode());
        assertEquals(amy.id, login.getOwnProfile().getId());
        assertEquals(amy.username, login.getOwnProfile().getUsername());
        assertEquals("P1M", login.getOwnProfile().getPerksCode());
        assertEquals(Integer.valueOf(2), login.getOwnProfile().getRace());
        assertEquals(Arrays.asList(1, 3), login.getOwnProfile().getSeeking());
        assertEquals("en", login.getSetting().getPreferredLanguage());
        assertTrue(login.getSetting().getOnPushMessage());

        String session = session(amy);
        // The setting changed through the API is read back by UserSettingDeserializer; onPushHeart
        // was not changed here, yet it is asserted true.
        assertEquals("0000", api(session, "user/update/setting", "item", "preferredLanguage", "value", "th")
                .get("statusCode").getAsString());
        Setting setting = new UserSettingDeserializer().deserializeSetting(api(session, "user/settings"), null, null);
        assertEquals("th", setting.getPreferredLanguage());
        assertTrue(setting.getOnPushHeart());

        // For another member's profile, height stays the string "181" while music "0,4" becomes
        // [0, 4]; the flags say a heart may be sent and ben is not blocked.
        UserProfileHTTP profile = new UserProfileDeserializer().deserializeUserProfile(
                api(session, "profile/get", "userId", ben.id), null, null);
        assertEquals("0000", profile.getStatusCode());
        assertEquals(ben.username, profile.getUserProfileData().getUsername());
        assertEquals("181", profile.getUserProfileData().getHeight());
        assertEquals(Arrays.asList(0, 4), profile.getUserProfileData().getMusic());
        assertTrue(profile.canSendHeart());
        assertFalse(profile.isBlocked());
    }

    @Test
    public void vaultRequestsAndChatPageAreReadForTheOwnProfile() throws Exception {
        Account cara = newMember();
        Account dan = newMember();
        Account eve = newMember();
        // Cara asks first and eve second; the list comes back newest first, so eve is at index 0
        // and cara at index 1.
        api(session(cara), "photo/vaultRequest", "anotherUid", dan.id);
        api(session(eve), "photo/vaultRequest", "anotherUid", dan.id);
        // 21 texts from cara and one reply from dan make 22 messages in the conversation.
        for (int i = 1; i <= 21; i++) server().sendChatText(cara.id, dan.id, "hello " + i);
        server().sendChatText(dan.id, cara.id, "hi cara");

        // Dan's login is stored as the app's own user before the chat page is parsed, so isMe
        // holds for dan's reply and not for cara's texts.
        MainApplication.updateUserHttp(new UserHTTPDeserializer().parseUserHttp(login(dan, dan.password), null, null));
        String session = session(dan);
        VaultRequestsHTTP requests = new VaultRequestsDeserializer().deserializeVaultRequests(
                api(session, "photo/vaultRequests2"), null, null);
        assertEquals("0000", requests.getStatusCode());
        assertEquals(2, requests.getTotalCount());
        List<User> users = requests.getVaultRequests();
        assertEquals(Arrays.asList(eve.username, cara.username), Arrays.asList(users.get(0).getUsername(), users.get(1).getUsername()));
        assertEquals(eve.id, users.get(0).getId());
        assertNotNull(users.get(1).getSentDate());

        ChatMessages page = new ChatMessagesDeserializer().parseChatMessages(
                api(session, "message/getMessages2", "anotherUserId", cara.id, "last", ""), null, null);
        // Traced: 22 messages in all, of which the page holds 20, hello 3 to hello 21 plus hi
        // cara, behind one load-more entry at index 0; that makes 21 entries, with "hello 3" at
        // index 1 and "hi cara" at index 20.
        assertEquals(22, page.getTotalCount());
        List<ChatMessage> messages = page.getConversation();
        assertEquals(21, messages.size());
        assertTrue(messages.get(0).isLoad_more());
        assertEquals("hello 3", messages.get(1).getContent());
        assertFalse(messages.get(1).isMe());
        assertEquals(cara.username, messages.get(1).getSentUserName());
        ChatMessage last = messages.get(20);
        assertEquals("hi cara", last.getContent());
        assertTrue(last.isMe());
    }

    /**
     * Logs in with no session, posting the form fields the login endpoint reads.
     */
    private com.google.gson.JsonObject login(Account account, String password) {
        return api(null, "login", "j_username", account.username, "j_password", password, "lang", "en", "source", "android");
    }
}
