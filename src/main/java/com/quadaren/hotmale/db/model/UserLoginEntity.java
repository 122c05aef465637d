/*
 * Requery entity over UserLogin. Static attributes bind id, username and password to the inherited
 * fields and to one PropertyState slot each, and TYPE bundles them with a factory and a proxy
 * provider. Accessors read and write through the per-instance EntityProxy rather than the fields,
 * and equality, hashing and text are delegated to it. The id is a database-generated key, and
 * username is a unique, indexed column.
 */
package com.quadaren.hotmale.db.model;

import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.PropertyState;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Supplier;

public class UserLoginEntity extends UserLogin {

    /**
     * Built per instance from this and TYPE, and skipped by Java serialization of the Serializable
     * base. TYPE's proxy provider returns this same object.
     */
    private transient final EntityProxy<UserLoginEntity> stateHolder = new EntityProxy<UserLoginEntity>(
            this, TYPE);

    /**
     * Each state slot is reached only through its attribute's setPropertyState accessor.
     */
    private PropertyState passwordState;

    private PropertyState usernameState;

    private PropertyState idState;

    /**
     * This differs from UserLocationEntity.ID only by setGenerated(true). A null Integer passed to the boxed
     * setter throws NullPointerException on unboxing.
     */
    public static final QueryAttribute<UserLoginEntity, Integer> ID =
            new AttributeBuilder<UserLoginEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<UserLoginEntity>() {
                        @Override
                        public Integer get(UserLoginEntity object) {
                            return object.id;
                        }
                        @Override
                        public void set(UserLoginEntity object, Integer value) {
                            object.id = value;
                        }
                        @Override
                        public int getInt(UserLoginEntity object) {
                            return object.id;
                        }
                        @Override
                        public void setInt(UserLoginEntity object, int value) {
                            object.id = value;
                        }
                    })
                    .setPropertyName("id")
                    .setPropertyState(new Property<UserLoginEntity, PropertyState>() {
                        // Keeps id's state in idState for the proxy.
                        @Override
                        public PropertyState get(UserLoginEntity object) {
                            return object.idState;
                        }
                        @Override
                        public void set(UserLoginEntity object,
                                        PropertyState value) {
                            object.idState = value;
                        }
                    }).setKey(true).setGenerated(true).setLazy(false).setNullable(false).setUnique(false).build();

    /**
     * Nullable but unique, and indexed under "username_index". A second row with the same non-null
     * username breaks the unique constraint when it is stored.
     */
    public static final QueryAttribute<UserLoginEntity, String> USERNAME =
            new AttributeBuilder<UserLoginEntity, String>("username", String.class)
                    .setProperty(new Property<UserLoginEntity, String>() {
                        // A plain Property, since a String needs no primitive path; get and set
                        // touch the inherited field directly.
                        @Override
                        public String get(UserLoginEntity object) {
                            return object.username;
                        }
                        @Override
                        public void set(UserLoginEntity object, String value) {
                            object.username = value;
                        }
                    })
                    .setPropertyName("username")
                    .setPropertyState(new Property<UserLoginEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserLoginEntity object) {
                            return object.usernameState;
                        }
                        @Override
                        public void set(UserLoginEntity object, PropertyState value) {
                            object.usernameState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(true).setIndexed(true).setIndexNames(new String[]{"username_index"}).build();

    /**
     * The chain matches USERNAME except for setUnique(false) and the absence of the setIndexed(true) and setIndexNames
     * calls.
     */
    public static final QueryAttribute<UserLoginEntity, String> PASSWORD =
            new AttributeBuilder<UserLoginEntity, String>("password", String.class)
                    .setProperty(new Property<UserLoginEntity, String>() {
                        // Same direct field access as USERNAME. Password is nullable and not
                        // unique, so any number of rows may share one value.
                        @Override
                        public String get(UserLoginEntity object) {
                            return object.password;
                        }
                        @Override
                        public void set(UserLoginEntity object, String value) {
                            object.password = value;
                        }
                    })
                    .setPropertyName("password")
                    .setPropertyState(new Property<UserLoginEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserLoginEntity object) {
                            return object.passwordState;
                        }
                        @Override
                        public void set(UserLoginEntity object, PropertyState value) {
                            object.passwordState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).build();

    /**
     * Declared after PASSWORD, USERNAME and ID because static initializers run in text order;
     * placed above them, addAttribute would receive null. The type is named "UserLogin" and is
     * cacheable and mutable.
     */
    public static final io.requery.meta.Type<UserLoginEntity> TYPE =
            new TypeBuilder<UserLoginEntity>(UserLoginEntity.class, "UserLogin")
                    .setBaseType(UserLogin.class)
                    .setCacheable(true)
                    .setImmutable(false)
                    .setReadOnly(false)
                    .setStateless(false)
                    .setFactory(new Supplier() {
                        // Each instance made here builds its own proxy through the stateHolder
                        // initializer.
                        @Override
                        public UserLoginEntity get() {
                            return new UserLoginEntity();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<UserLoginEntity, EntityProxy<UserLoginEntity>>() {
                        // Returns the instance's own proxy so the store and the accessors share
                        // one state.
                        @Override
                        public EntityProxy<UserLoginEntity> apply(UserLoginEntity instance) {
                            return instance.stateHolder;
                        }
                    })
                    .addAttribute(PASSWORD)
                    .addAttribute(USERNAME)
                    .addAttribute(ID)
                    .build();

    /**
     * Reads through the proxy and may return null, since USERNAME is nullable.
     */
    public String getUsername() {
        return stateHolder.get(USERNAME);
    }

    /**
     * Writing through the proxy records the change against USERNAME; the unique rule applies only
     * when the row is stored.
     */
    public void setUsername(String username) {
        stateHolder.set(USERNAME, username);
    }

    public String getPassword() {
        return stateHolder.get(PASSWORD);
    }

    /**
     * Like setUsername, this records the change in the proxy; the value is not altered here.
     */
    public void setPassword(String password) {
        stateHolder.set(PASSWORD, password);
    }

    /**
     * Equality is proxy-based; a plain UserLogin or any other type is never equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserLoginEntity &&
                ((UserLoginEntity) o).stateHolder.equals(stateHolder);
    }

    /**
     * Matches equals by hashing the same proxy.
     */
    @Override
    public int hashCode() {
        return stateHolder.hashCode();
    }

    /**
     * The text form comes from the proxy.
     */
    @Override
    public String toString() {
        return stateHolder.toString();
    }
}
