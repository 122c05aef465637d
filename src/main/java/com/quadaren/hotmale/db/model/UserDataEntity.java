package com.quadaren.hotmale.db.model;

import io.requery.meta.b;
import io.requery.meta.j;
import io.requery.meta.l;
import io.requery.meta.m;
import io.requery.proxy.PropertyState;
import io.requery.proxy.g;
import io.requery.proxy.u;
import io.requery.util.a.c;

/**
 * Persistent form of UserData; values are read and written through the entity proxy.
 */
public class UserDataEntity extends UserData {

    /**
     * The name passed here and in a("userID") is spelled differently from the Java field userId.
     * The builder receives the string, so renaming the field leaves that name unchanged.
     */
    public static final j<UserDataEntity, String> USER_ID =
            new b<UserDataEntity, String>("userID", String.class).a(new u<UserDataEntity, String>() {
                @Override
                public String a(UserDataEntity entity) {
                    return entity.userId;
                }

                @Override
                public void a(UserDataEntity entity, String value) {
                    // A plain String field; null is stored as given.
                    entity.userId = value;
                }
            }).a("userID").b(new u<UserDataEntity, PropertyState>() {
                @Override
                public PropertyState a(UserDataEntity entity) {
                    return entity.userIdState;
                }

                @Override
                public void a(UserDataEntity entity, PropertyState value) {
                    entity.userIdState = value;
                }
            }).b(true).d(false).a(false).e(true).c(false).G();

    /**
     * Of the attributes in this class, only this chain carries the name "data_username_index".
     */
    public static final j<UserDataEntity, String> USERNAME =
            new b<UserDataEntity, String>("username", String.class)
                    .a(new u<UserDataEntity, String>() {
                        @Override
                        public String a(UserDataEntity entity) {
                            return entity.username;
                        }

                        @Override
                        public void a(UserDataEntity entity, String value) {
                            entity.username = value;
                        }
                    }).a("username").b(new u<UserDataEntity, PropertyState>() {
                        @Override
                        public PropertyState a(UserDataEntity entity) {
                            return entity.usernameState;
                        }

                        @Override
                        public void a(UserDataEntity entity, PropertyState value) {
                            entity.usernameState = value;
                        }
                    }).d(false).a(false).e(true).c(true).f(true)
                    .a(new String[] { "data_username_index" }).G();

    public static final j<UserDataEntity, String> USER_DATA =
            new b<UserDataEntity, String>("userData", String.class)
                    .a(new u<UserDataEntity, String>() {
                        @Override
                        public String a(UserDataEntity entity) {
                            return entity.userData;
                        }

                        @Override
                        public void a(UserDataEntity entity, String value) {
                            entity.userData = value;
                        }
                    }).a("userData").b(new u<UserDataEntity, PropertyState>() {
                        @Override
                        public PropertyState a(UserDataEntity entity) {
                            return entity.userDataState;
                        }

                        @Override
                        public void a(UserDataEntity entity, PropertyState value) {
                            entity.userDataState = value;
                        }
                    }).d(false).a(false).e(true).c(false).G();

    /**
     * USER_ID, USERNAME and USER_DATA must be declared above this line, because static
     * initializers run in textual order and these calls read them.
     */
    public static final l<UserDataEntity> TYPE =
            new m<UserDataEntity>(UserDataEntity.class, "UserData")
                    .a(UserData.class).a(true).b(false).c(false).d(false)
                    .a(new c() {
                        @Override
                        public Object b() {
                            return newEntity();
                        }

                        // Each call returns a fresh UserDataEntity.
                        public UserDataEntity newEntity() {
                            return new UserDataEntity();
                        }
                    })
                    .a(new io.requery.util.a.a_2<UserDataEntity, g<UserDataEntity>>() {
                        @Override
                        public g<UserDataEntity> a(UserDataEntity entity) {
                            return entity.entityProxy;
                        }
                    })
                    .a(USER_ID)
                    .a(USERNAME)
                    .a(USER_DATA)
                    .r();

    /**
     * Writes go through the proxy with the attribute constant, not straight to the inherited
     * field.
     */
    public void setUserId(String userId) {
        entityProxy.a(USER_ID, userId);
    }

    public void setUsername(String username) {
        entityProxy.a(USERNAME, username);
    }

    public String getUserData() {
        return entityProxy.a(USER_DATA);
    }

    public void setUserData(String userData) {
        entityProxy.a(USER_DATA, userData);
    }

    /**
     * Each state slot is private and touched only by the accessor in its attribute constant.
     */
    private PropertyState userIdState;
    private PropertyState usernameState;
    private PropertyState userDataState;
    /**
     * Transient, so Java deserialization leaves it null. Every accessor, equals and hashCode use
     * it.
     */
    private final transient g<UserDataEntity> entityProxy =
            new g<UserDataEntity>(this,
                    TYPE);

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both come from the proxy, not from the inherited fields.
        return obj instanceof UserDataEntity &&
                ((UserDataEntity) obj).entityProxy.equals(this.entityProxy);
    }

    @Override
    public int hashCode() {
        return entityProxy.hashCode();
    }

    @Override
    public String toString() {
        return entityProxy.toString();
    }
}
