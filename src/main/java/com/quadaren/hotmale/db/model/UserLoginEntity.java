package com.quadaren.hotmale.db.model;

import io.requery.meta.b;
import io.requery.meta.j;
import io.requery.meta.m;
import io.requery.proxy.PropertyState;
import io.requery.proxy.g;
import io.requery.proxy.l;
import io.requery.proxy.u;
import io.requery.util.a.c;

/**
 * Entity for UserLogin. Its accessors assign the package-private fields id, username and password
 * directly, so it must stay in the same package as UserLogin.
 */
public class UserLoginEntity extends UserLogin {

    /**
     * Transient, so it is left out when the Serializable UserLogin is written. Field initialisers
     * do not run on Java deserialization, so a deserialized instance holds null here.
     */
    private transient final g<UserLoginEntity> stateHolder = new g<UserLoginEntity>(
            this, TYPE);

    private PropertyState passwordState;

    private PropertyState usernameState;

    private PropertyState idState;

    /**
     * This differs from UserLocationEntity.ID only by d(true). A null Integer passed to the boxed
     * setter throws NullPointerException on unboxing.
     */
    public static final j<UserLoginEntity, Integer> ID =
            new b<UserLoginEntity, Integer>("id", int.class)
                    .a(new l<UserLoginEntity>() {
                        @Override
                        public Integer a(UserLoginEntity object) {
                            return object.id;
                        }
                        @Override
                        public void a(UserLoginEntity object, Integer value) {
                            object.id = value;
                        }
                        @Override
                        public int b(UserLoginEntity object) {
                            return object.id;
                        }
                        @Override
                        public void a(UserLoginEntity object, int value) {
                            object.id = value;
                        }
                    })
                    .a("id")
                    .b(new u<UserLoginEntity, PropertyState>() {
                        @Override
                        public PropertyState a(UserLoginEntity object) {
                            return object.idState;
                        }
                        @Override
                        public void a(UserLoginEntity object,
                                        PropertyState value) {
                            object.idState = value;
                        }
                    }).b(true).d(true).a(false).e(false).c(false).G();

    /**
     * Username and password are references, so a null value is stored as null rather than failing
     * as the numeric setters do. Only this attribute is given the name list {"username_index"}.
     */
    public static final j<UserLoginEntity, String> USERNAME =
            new b<UserLoginEntity, String>("username", String.class)
                    .a(new u<UserLoginEntity, String>() {
                        @Override
                        public String a(UserLoginEntity object) {
                            return object.username;
                        }
                        @Override
                        public void a(UserLoginEntity object, String value) {
                            object.username = value;
                        }
                    })
                    .a("username")
                    .b(new u<UserLoginEntity, PropertyState>() {
                        @Override
                        public PropertyState a(UserLoginEntity object) {
                            return object.usernameState;
                        }
                        @Override
                        public void a(UserLoginEntity object, PropertyState value) {
                            object.usernameState = value;
                        }
                    }).d(false).a(false).e(true).c(true).f(true).a(new String[]{"username_index"}).G();

    /**
     * The chain matches USERNAME except for c(false) and the absence of the f(true) and name-list
     * calls.
     */
    public static final j<UserLoginEntity, String> PASSWORD =
            new b<UserLoginEntity, String>("password", String.class)
                    .a(new u<UserLoginEntity, String>() {
                        @Override
                        public String a(UserLoginEntity object) {
                            return object.password;
                        }
                        @Override
                        public void a(UserLoginEntity object, String value) {
                            object.password = value;
                        }
                    })
                    .a("password")
                    .b(new u<UserLoginEntity, PropertyState>() {
                        @Override
                        public PropertyState a(UserLoginEntity object) {
                            return object.passwordState;
                        }
                        @Override
                        public void a(UserLoginEntity object, PropertyState value) {
                            object.passwordState = value;
                        }
                    }).d(false).a(false).e(true).c(false).G();

    /**
     * This is declared after the attributes because static fields initialise in textual order. The
     * factory below has the same ordering constraint as UserLocationEntity.TYPE.
     */
    public static final io.requery.meta.l<UserLoginEntity> TYPE =
            new m<UserLoginEntity>(UserLoginEntity.class, "UserLogin")
                    .a(UserLogin.class)
                    .a(true)
                    .b(false)
                    .c(false)
                    .d(false)
                    .a(new c() {
                        @Override
                        public UserLoginEntity b() {
                            return new UserLoginEntity();
                        }
                    })
                    .a(new io.requery.util.a.a_2<UserLoginEntity, g<UserLoginEntity>>() {
                        @Override
                        public g<UserLoginEntity> a(UserLoginEntity instance) {
                            return instance.stateHolder;
                        }
                    })
                    .a(PASSWORD)
                    .a(USERNAME)
                    .a(ID)
                    .r();

    public String getUsername() {
        return stateHolder.a(USERNAME);
    }

    public void setUsername(String username) {
        stateHolder.a(USERNAME, username);
    }

    public String getPassword() {
        return stateHolder.a(PASSWORD);
    }

    public void setPassword(String password) {
        stateHolder.a(PASSWORD, password);
    }

    /**
     * Equality and hash both delegate to stateHolder, so they agree. Any object that is not a
     * UserLoginEntity, and null, gives false.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserLoginEntity &&
                ((UserLoginEntity) o).stateHolder.equals(stateHolder);
    }

    @Override
    public int hashCode() {
        return stateHolder.hashCode();
    }

    @Override
    public String toString() {
        return stateHolder.toString();
    }
}
