/*
 * Declares the server endpoints the app calls as Retrofit methods, each a POST to a path relative
 * to the factory's base URL that returns an RxJava Observable of the parsed response. Methods with
 * fields send them form-encoded, the two upload methods send multipart bodies, and parameterless
 * methods send an empty POST. Most calls carry no credentials or user id of their own and depend
 * on the session cookies the factory's cookie jar keeps from earlier responses. Each subscription
 * to a returned Observable issues a fresh request.
 */
package com.quadaren.hotmale.http;

import com.quadaren.hotmale.model.ChatMessages;
import com.quadaren.hotmale.model.ChatsHTTP;
import com.quadaren.hotmale.model.GridUsersHTTP;
import com.quadaren.hotmale.model.HeartsHTTP;
import com.quadaren.hotmale.model.LocationFilterHTTP;
import com.quadaren.hotmale.model.LocationUpdateHTTP;
import com.quadaren.hotmale.model.PerkHTTP;
import com.quadaren.hotmale.model.PhotoHTTP;
import com.quadaren.hotmale.model.Setting;
import com.quadaren.hotmale.model.StatusCode;
import com.quadaren.hotmale.model.TracksCount;
import com.quadaren.hotmale.model.UnreadCount;
import com.quadaren.hotmale.model.UserHTTP;
import com.quadaren.hotmale.model.UserProfileHTTP;
import com.quadaren.hotmale.model.VaultRequestsHTTP;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface ApiClientInterface {



    /**************************************** AUTHENTICATION ****************************************/

    @FormUrlEncoded
    @POST("register/token")
    Observable<UserHTTP> registerToken(@Field("username") String username, @Field("ssoauthtoken") String token,
                                       @Field("deviceBrand") String devBrand, @Field("deviceModel") String devModel,
                                       @Field("deviceOS") String devOS, @Field("appVersion") String appVersion);

    @FormUrlEncoded
    @POST("register/sso")
    Observable<UserHTTP> registerUser(@Field("username") String username, @Field("password") String password,
                                      @Field("passwordConfirm") String passwordConfirm, @Field("email") String email, @Field("lang") String lang,
                                      @Field("source") String source, @Field("deviceBrand") String devBrand, @Field("deviceModel") String devModel,
                                      @Field("deviceOS") String devOS, @Field("appVersion") String appVersion);

    @FormUrlEncoded
    @POST("login/migrate/sso")
    Observable<UserHTTP> needNewPassword(@Field("username") String username, @Field("newpassword") String password,
                                         @Field("token") String token, @Field("deviceBrand") String devBrand,
                                         @Field("deviceModel") String devModel, @Field("deviceOS") String devOS,
                                         @Field("appVersion") String appVersion);

    /**
     * Credentials go in the j_username and j_password fields; cookies set by this response are
     * then replayed on the calls that send no identity.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<UserHTTP> loginUser(@Field("j_username") String username, @Field("j_password") String password, @Field("lang") String lang,
                                   @Field("source") String source, @Field("deviceBrand") String devBrand, @Field("deviceModel") String devModel,
                                   @Field("deviceOS") String devOS, @Field("appVersion") String appVersion);

    @FormUrlEncoded
    @POST("checkusername")
    Observable<StatusCode> checkUserName(@Field("username") String username, @Field("lang") String lang, @Field("deviceBrand") String devBrand,
                                        @Field("deviceModel") String devModel, @Field("deviceOS") String devOS,
                                        @Field("appVersion") String appVersion);

    @POST("logout")
    Observable<StatusCode> execLogOut();







    /********************************************* LOCATION *******************************************/

    @FormUrlEncoded
    @POST("location/around2")
    Observable<GridUsersHTTP> getGridRadar(@Field("latitude") String latitude, @Field("longitude") String longitude,
                                           @Field("lang") String lang, @Field("source") String source);

    /**
     * Each map entry becomes its own form field beside latitude and longitude; Retrofit rejects a
     * null map, key or value, so callers must drop unset filters before passing it. A key equal to
     * a fixed name such as lang is sent as a second pair, not merged.
     */
    @FormUrlEncoded
    @POST("location/filter2")
    Observable<GridUsersHTTP> getFilterRadar(@Field("latitude") String latitude, @Field("longitude") String longitude, @FieldMap Map<String,
            String> filter, @Field("lang") String lang, @Field("source") String source);

    /**
     * Coordinates travel as strings, so whatever precision or formatting the caller applies
     * reaches the server unchanged.
     */
    @FormUrlEncoded
    @POST("location/update")
    Observable<LocationUpdateHTTP> updateLocation(@Field("latitude") String latitude, @Field("longitude") String longitude,
                                                  @Field("lang") String lang, @Field("source") String source);

    @FormUrlEncoded
    @POST("location/getCountries")
    Observable<LocationFilterHTTP> getCountries(@Field("lang") String lang, @Field("source") String source);

    /**
     * getRegions takes a country code and getCities a region code; both, like getCountries, return
     * LocationFilterHTTP through Gson's default mapping.
     */
    @FormUrlEncoded
    @POST("location/getRegions")
    Observable<LocationFilterHTTP> getRegions(@Field("country_code") String countryCode, @Field("lang") String lang,
                                              @Field("source") String source);

    @FormUrlEncoded
    @POST("location/getCities")
    Observable<LocationFilterHTTP> getCities(@Field("region_code") String regionCode, @Field("lang") String lang,
                                             @Field("source") String source);



    /******************************************* PERKS **********************************************/

    @FormUrlEncoded
    @POST("perks/get/subscriptions")
    Observable<PerkHTTP> getPerkPrices(@Field("promo") String promo, @Field("lang") String lang,
                                       @Field("source") String source);

    /**
     * Posts only the product code and receipt id, without the lang and source fields the price
     * query sends.
     */
    @FormUrlEncoded
    @POST("perks/purchase/confirm")
    Observable<StatusCode> confirmPerks(@Field("productCode") String productCode, @Field("receiptId") String receiptId);



    /******************************************* LIST OPERATIONS **********************************************/

    @FormUrlEncoded
    @POST("list/track/get2")
    Observable<GridUsersHTTP> getTrackList(@Field("day") String day);

    /**
     * TracksCount and the other types not registered in the factory are parsed by Gson's default
     * reflection mapping.
     */
    @POST("list/track/getCount")
    Observable<TracksCount> getTracksCount();

    @POST("list/favorite/get2")
    Observable<GridUsersHTTP> getFavoriteList();

    @POST("list/block/get2")
    Observable<GridUsersHTTP> getBlockedList();

    @POST("list/hot/getWhoHotOther2")
    Observable<GridUsersHTTP> getMyHotList();

    /**
     * Posts a user id under userId, whereas getMyHotList sends no fields at all.
     */
    @FormUrlEncoded
    @POST("list/hot/get2")
    Observable<GridUsersHTTP> getWhoFindsMeHot(@Field("userId") String my_user_id);

    @FormUrlEncoded
    @POST("list/block/add")
    Observable<StatusCode> setBlockAdd(@Field("userId") String user_id);

    /**
     * The delete endpoints in this section post under idList while the add endpoints post one id
     * under userId or hottedUid; the caller builds the whole idList value as a single string,
     * whose format this interface does not define.
     */
    @FormUrlEncoded
    @POST("list/block/delete")
    Observable<StatusCode> setBlockDelete(@Field("idList") String user_id);

    @FormUrlEncoded
    @POST("list/favorite/add")
    Observable<StatusCode> setFavoriteAdd(@Field("userId") String user_id);

    @FormUrlEncoded
    @POST("list/favorite/delete")
    Observable<StatusCode> setFavoriteDelete(@Field("idList") String user_id);

    @FormUrlEncoded
    @POST("list/hot/add")
    Observable<StatusCode> setHotAdd(@Field("hottedUid") String user_id);

    @FormUrlEncoded
    @POST("list/hot/delete")
    Observable<StatusCode> setHotDelete(@Field("idList") String user_id);



    /******************************************* PHOTOS **********************************************/

    @FormUrlEncoded
    @POST("photo/getAllWithVault")
    Observable<PhotoHTTP> getAllPhotos(@Field("userId") String user_id);

    /**
     * Sends no user id, unlike getAllPhotos, so the account it lists is settled by the session
     * alone.
     */
    @POST("photo/getAllMyPhotos")
    Observable<PhotoHTTP> getOwnPhotos();

    @FormUrlEncoded
    @POST("photo/vaultLock")
    Observable<StatusCode> denyRequest(@Field("anotherUid") String user_id);

    @FormUrlEncoded
    @POST("photo/vaultRequest")
    Observable<StatusCode> requestVaultAccess(@Field("anotherUid") String user_id);

    @FormUrlEncoded
    @POST("photo/adultRequest")
    Observable<StatusCode> requestHiddenAccess(@Field("anotherUid") String user_id);

    @FormUrlEncoded
    @POST("photo/vaultApprove")
    Observable<StatusCode> approveRequest(@Field("anotherUid") String user_id);

    /**
     * Parsed by VaultRequestsDeserializer, registered in the factory.
     */
    @POST("photo/vaultRequests2")
    Observable<VaultRequestsHTTP> getVaultRequests();

    @FormUrlEncoded
    @POST("photo/setmainpic")
    Observable<StatusCode> setMainPic(@Field("photoId") String photo_id);


    @FormUrlEncoded
    @POST("photo/delete")
    Observable<StatusCode> deletePic(@Field("id") String pic_id);

    @Multipart
    @POST("photo/upload")
    Observable<StatusCode> uploadPhoto(@Part MultipartBody.Part file, @Part("vault") RequestBody vault);




    /****************************************HEARTS**************************************/

    @POST("heart/getAll2")
    Observable<HeartsHTTP> getAllHearts();

    @FormUrlEncoded
    @POST("heart/send")
    Observable<StatusCode> sendHeart(@Field("receiverId") String user_id);

    /**
     * Like the list deletions, takes all ids as one idList string.
     */
    @FormUrlEncoded
    @POST("heart/read")
    Observable<StatusCode> heartRead(@Field("idList") String heartIds);

    @FormUrlEncoded
    @POST("heart/delete")
    Observable<StatusCode> heartDelete(@Field("idList") String heartIds);






    /**************************************** MESSAGES ****************************************/

    @Multipart
    @POST("message/sendSpecial")
    Observable<StatusCode> sendPicture(@Part("type") RequestBody sendMessageType,
                                       @Part("receiverId") RequestBody receiverId,
                                       @Part MultipartBody.Part picture);

    /**
     * sendMessage and sendLocation post to the same message/send path and differ only in the
     * fields after receiverId: text content for one, two coordinates for the other.
     */
    @FormUrlEncoded
    @POST("message/send")
    Observable<StatusCode> sendMessage(@Field("type") String messageType, @Field("receiverId") String receiverId,
                                       @Field("content") String content);

    /**
     * The doubles are turned into text with their default string form, so 52.5 is sent as 52.5 but
     * 0.00001 comes out as 1.0E-5.
     */
    @FormUrlEncoded
    @POST("message/send")
    Observable<StatusCode> sendLocation(@Field("type") String sendMessageType, @Field("receiverId") String receiverId,
                                        @Field("latitude") double latitude, @Field("longitude") double longitude);

    /**
     * The int is form-encoded as decimal text, so 20 becomes the pair start=20.
     */
    @FormUrlEncoded
    @POST("message/getConversationList2")
    Observable<ChatsHTTP> getChatList(@Field("start") int start);

    /**
     * Both message queries send the id of the last message the caller holds under last, and both
     * are parsed by ChatMessagesDeserializer; they differ only in the endpoint path.
     */
    @FormUrlEncoded
    @POST("message/getMessages2")
    Observable<ChatMessages> getChatWith(@Field("anotherUserId") String anotherUserId, @Field("last") String lastMessageId);

    @FormUrlEncoded
    @POST("message/getNewMessages2")
    Observable<ChatMessages> getNewMessagesWith(@Field("anotherUserId") String anotherUserId, @Field("last") String lastMessageId);


    /**
     * Takes the user ids of the conversations as one idList string, like the other batch
     * deletions.
     */
    @FormUrlEncoded
    @POST("message/deleteConversations")
    Observable<StatusCode> deleteChat(@Field("idList") String userIds);


    /**************************************** PROFILE ****************************************/

    @POST("user/profile")
    Observable<UserHTTP> getOwnProfile();

    /**
     * Another user's profile comes back as UserProfileHTTP through UserProfileDeserializer,
     * whereas the own profile above is a UserHTTP parsed by UserHTTPDeserializer.
     */
    @FormUrlEncoded
    @POST("profile/get")
    Observable<UserProfileHTTP> getUserData(@Field("userId") String userId);

    /**
     * Parsed by UserSettingDeserializer; single settings are changed afterwards one item and value
     * pair at a time through changeSettingValue.
     */
    @POST("user/settings")
    Observable<Setting> getUserSettings();

    @FormUrlEncoded
    @POST("user/update/setting")
    Observable<StatusCode> changeSettingValue(@Field("item") String item, @Field("value") String value);

    @POST("user/unread")
    Observable<UnreadCount> getUnreadCount();

    /**
     * saveNewInfoData and saveNewInfoValue share the profile/update path; the first sends the new
     * content under data, the second under value.
     */
    @FormUrlEncoded
    @POST("profile/update")
    Observable<StatusCode> saveNewInfoData(@Field("item") String item, @Field("data") String info);

    @FormUrlEncoded
    @POST("profile/update")
    Observable<StatusCode> saveNewInfoValue(@Field("item") String item, @Field("value") String info);

    /**
     * contentId and notes may be null, in which case those fields are simply omitted from the
     * form.
     */
    @FormUrlEncoded
    @POST("report")
    Observable<StatusCode> reportUser(@Field("type") String type, @Field("id") String id, @Field("contentId") String contentId,
                                      @Field("notes") String notes);

    /**
     * The password is the only field posted; the response is reduced to a StatusCode.
     */
    @FormUrlEncoded
    @POST("account/delete")
    Observable<StatusCode> deleteAccount(@Field("password") String password);


    /***************************************NOTIFICATIONS***********************************************/

    @FormUrlEncoded
    @POST("device/update/token")
    Observable<StatusCode> sendPushToken(@Field("tokenId") String token);

}
