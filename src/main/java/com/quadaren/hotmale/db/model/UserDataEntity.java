/*
 * Maps the three UserData strings to requery columns: USER_ID as the key, USERNAME as a unique
 * indexed column and USER_DATA as a plain column. Each attribute reads and writes the inherited
 * field through a Property and keeps its PropertyState in a private field of this class. TYPE
 * combines the attributes with a factory and a proxy lookup, and the per-instance EntityProxy is
 * what the setters and the one getter call, so requery records each change.
 */
package com.quadaren.hotmale.db.model;

import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.Type;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.PropertyState;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.Property;
import io.requery.util.function.Supplier;

/**
 * Persistent form of UserData; values are read and written through the entity proxy.
 */
public class UserDataEntity extends UserData {

    /**
     * The name passed here and in setPropertyName("userID") is spelled differently from the Java field userId.
     * The builder receives the string, so renaming the field leaves that name unchanged.
     */
    public static final QueryAttribute<UserDataEntity, String> USER_ID =
            new AttributeBuilder<UserDataEntity, String>("userID", String.class).setProperty(new Property<UserDataEntity, String>() {
                // This attribute is marked as the key yet also as nullable, so the mapping itself
                // does not reject a null userId; the accessors copy the value as given.
                @Override
                public String get(UserDataEntity entity) {
                    return entity.userId;
                }

                @Override
                public void set(UserDataEntity entity, String value) {
                    entity.userId = value;
                }
            }).setPropertyName("userID").setPropertyState(new Property<UserDataEntity, PropertyState>() {
                // The proxy reads and replaces userIdState here to track whether the key is loaded
                // or modified.
                @Override
                public PropertyState get(UserDataEntity entity) {
                    return entity.userIdState;
                }

                @Override
                public void set(UserDataEntity entity, PropertyState value) {
                    entity.userIdState = value;
                }
            }).setKey(true).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).build();

    /**
     * Unique and indexed under the name data_username_index, so two rows cannot share the same
     * non-null username; the column is nullable.
     */
    public static final QueryAttribute<UserDataEntity, String> USERNAME =
            new AttributeBuilder<UserDataEntity, String>("username", String.class)
                    .setProperty(new Property<UserDataEntity, String>() {
                        @Override
                        public String get(UserDataEntity entity) {
                            return entity.username;
                        }

                        // Stores the value as given, null included.
                        @Override
                        public void set(UserDataEntity entity, String value) {
                            entity.username = value;
                        }
                    }).setPropertyName("username").setPropertyState(new Property<UserDataEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserDataEntity entity) {
                            return entity.usernameState;
                        }

                        @Override
                        public void set(UserDataEntity entity, PropertyState value) {
                            entity.usernameState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(true).setIndexed(true)
                    .setIndexNames(new String[] { "data_username_index" }).build();

    /**
     * Plain nullable text column with no default, index or uniqueness rule.
     */
    public static final QueryAttribute<UserDataEntity, String> USER_DATA =
            new AttributeBuilder<UserDataEntity, String>("userData", String.class)
                    .setProperty(new Property<UserDataEntity, String>() {
                        @Override
                        public String get(UserDataEntity entity) {
                            return entity.userData;
                        }

                        @Override
                        public void set(UserDataEntity entity, String value) {
                            // The field takes any String, null included, with no checks here.
                            entity.userData = value;
                        }
                    }).setPropertyName("userData").setPropertyState(new Property<UserDataEntity, PropertyState>() {
                        @Override
                        public PropertyState get(UserDataEntity entity) {
                            return entity.userDataState;
                        }

                        @Override
                        public void set(UserDataEntity entity, PropertyState value) {
                            entity.userDataState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).build();

    /**
     * Must stay below the three attribute fields, which it reads during static initialization;
     * moving it above them breaks compilation.
     */
    public static final Type<UserDataEntity> TYPE =
            new TypeBuilder<UserDataEntity>(UserDataEntity.class, "UserData")
                    .setBaseType(UserData.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false)
                    .setFactory(new Supplier() {
                        // Raw Supplier returning Object; newEntity builds the entity, and with it
                        // its proxy.
                        @Override
                        public Object get() {
                            return newEntity();
                        }

                        public UserDataEntity newEntity() {
                            return new UserDataEntity();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<UserDataEntity, EntityProxy<UserDataEntity>>() {
                        // Lets requery reach each entity's private proxy.
                        @Override
                        public EntityProxy<UserDataEntity> apply(UserDataEntity entity) {
                            return entity.entityProxy;
                        }
                    })
                    .addAttribute(USER_ID)
                    .addAttribute(USERNAME)
                    .addAttribute(USER_DATA)
                    .build();

    /**
     * Setting the key through the proxy marks it modified like any other attribute.
     */
    public void setUserId(String userId) {
        entityProxy.set(USER_ID, userId);
    }

    public void setUsername(String username) {
        // Unique constraint applies on write; this setter itself does not check for duplicates.
        entityProxy.set(USERNAME, username);
    }

    public String getUserData() {
        // Returns whatever the proxy holds for USER_DATA, which may be null.
        return entityProxy.get(USER_DATA);
    }

    public void setUserData(String userData) {
        // Recorded through the proxy so userDataState reflects the change.
        entityProxy.set(USER_DATA, userData);
    }

    private PropertyState userIdState;
    private PropertyState usernameState;
    private PropertyState userDataState;
    /**
     * Built per instance with the static TYPE; transient keeps it out of Java serialization.
     */
    private final transient EntityProxy<UserDataEntity> entityProxy =
            new EntityProxy<UserDataEntity>(this,
                    TYPE);

    @Override
    public boolean equals(Object obj) {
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
