/*
 * Maps UserFilter to requery with an int key and two structured values, a Map<String, String> and
 * a UserListFilter, each kept in a String column through MapJsonConverter or
 * UserListFilterConverter. The public accessors go to the per-instance EntityProxy, which uses the
 * attribute Property objects to reach the inherited fields and the state fields to track changes.
 * The converters sit between the proxy and the column, so by their declared types the Java fields
 * hold objects and the JSON text exists only in the database.
 */
package com.quadaren.hotmale.db.model;

import com.quadaren.hotmale.db.converter.MapJsonConverter;
import com.quadaren.hotmale.db.converter.UserListFilterConverter;
import com.quadaren.hotmale.model.UserListFilter;

import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.meta.TypeBuilder;
import io.requery.proxy.PropertyState;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Supplier;

import java.util.Map;

/**
 * Persistent form of UserFilter; values are read and written through the entity proxy.
 */
public class UserFilterEntity extends UserFilter {

    /**
     * Key that the database does not generate and that may not be null, so the caller supplies it
     * with setId; an unset id stays 0.
     */
    public static final QueryAttribute<UserFilterEntity, Integer> ID =
            new AttributeBuilder<UserFilterEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<UserFilterEntity>() {
                        @Override
                        public Integer get(UserFilterEntity entity) {
                            return entity.id;
                        }

                        // Unboxes the value, so passing null throws NullPointerException instead
                        // of storing it.
                        @Override
                        public void set(UserFilterEntity entity, Integer value) {
                            entity.id = value;
                        }

                        @Override
                        public int getInt(UserFilterEntity entity) {
                            return entity.id;
                        }

                        // Primitive path that avoids boxing.
                        @Override
                        public void setInt(UserFilterEntity entity, int value) {
                            entity.id = value;
                        }
                    }).setPropertyName("id").setPropertyState(new Property<UserFilterEntity, PropertyState>() {
                        // Keeps the key's PropertyState in idState for the proxy.
                        @Override
                        public PropertyState get(UserFilterEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void set(UserFilterEntity entity, PropertyState value) {
                            entity.idState = value;
                        }
                    }).setKey(true).setGenerated(false).setLazy(false).setNullable(false).setUnique(false).build();

    /**
     * A class literal cannot name Map<String, String>, so Map.class is passed as a raw Class; the
     * MapJsonConverter set at the end supplies the String form the column stores.
     */
    public static final QueryAttribute<UserFilterEntity, Map<String, String>> USER_FILTER_MAP =
            new AttributeBuilder<UserFilterEntity, Map<String, String>>("userFilterMap", (Class) Map.class).setProperty(new Property<UserFilterEntity, Map<String, String>>() {
                @Override
                public Map<String, String> get(UserFilterEntity entity) {
                    // Returns the held map itself, not a copy.
                    return entity.userFilterMap;
                }

                @Override
                public void set(UserFilterEntity entity, Map<String, String> value) {
                    entity.userFilterMap = value;
                }
            }).setPropertyName("userFilterMap").setPropertyState(new Property<UserFilterEntity, PropertyState>() {
                // The proxy tracks the map's load and change state here.
                @Override
                public PropertyState get(UserFilterEntity entity) {
                    return entity.userFilterMapState;
                }

                @Override
                public void set(UserFilterEntity entity, PropertyState value) {
                    entity.userFilterMapState = value;
                }
            }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setConverter(new MapJsonConverter()).build();

    /**
     * Stored through UserListFilterConverter, so column text that Gson cannot parse comes back as
     * null.
     */
    public static final QueryAttribute<UserFilterEntity, UserListFilter> USER_FILTER =
            new AttributeBuilder<UserFilterEntity, UserListFilter>("userFilter", UserListFilter.class).setProperty(new Property<UserFilterEntity, UserListFilter>() {
                @Override
                public UserListFilter get(UserFilterEntity entity) {
                    return entity.userFilter;
                }

                @Override
                public void set(UserFilterEntity entity, UserListFilter value) {
                    // Holds the object reference as given, null included.
                    entity.userFilter = value;
                }
            }).setPropertyName("userFilter").setPropertyState(new Property<UserFilterEntity, PropertyState>() {
                @Override
                public PropertyState get(UserFilterEntity entity) {
                    return entity.userFilterState;
                }

                @Override
                public void set(UserFilterEntity entity, PropertyState value) {
                    entity.userFilterState = value;
                }
            }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setConverter(new UserListFilterConverter()).build();

    /**
     * Declared after the three attributes it adds, which it reads during static initialization.
     */
    public static final io.requery.meta.Type<UserFilterEntity> TYPE =
            new TypeBuilder<UserFilterEntity>(UserFilterEntity.class, "UserFilter")
                    .setBaseType(UserFilter.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false)
                    .setFactory(new Supplier() {
                        // Raw Supplier; newEntity constructs the entity and thereby its proxy.
                        @Override
                        public Object get() {
                            return newEntity();
                        }

                        public UserFilterEntity newEntity() {
                            return new UserFilterEntity();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<UserFilterEntity, EntityProxy<UserFilterEntity>>() {
                        // Gives requery the entity's private proxy.
                        @Override
                        public EntityProxy<UserFilterEntity> apply(UserFilterEntity entity) {
                            return entity.entityProxy;
                        }
                    })
                    .addAttribute(USER_FILTER)
                    .addAttribute(ID)
                    .addAttribute(USER_FILTER_MAP)
                    .build();

    public void setId(int id) {
        // Goes through the proxy so idState records the change.
        entityProxy.set(ID, id);
    }

    public Map<String, String> getUserFilterMap() {
        // For a row read from the database this is the map MapJsonConverter parsed, or null if the
        // stored JSON failed to parse.
        return entityProxy.get(USER_FILTER_MAP);
    }

    public void setUserFilterMap(Map<String, String> userFilterMap) {
        // The map reference passed in is kept as is; MapJsonConverter turns it into JSON only when
        // the value is written to the column.
        entityProxy.set(USER_FILTER_MAP, userFilterMap);
    }

    public UserListFilter getUserFilter() {
        // Null when the stored text could not be parsed, as UserListFilterConverter returns null
        // on failure.
        return entityProxy.get(USER_FILTER);
    }

    public void setUserFilter(UserListFilter userFilter) {
        // The object is kept as is and is serialized by UserListFilterConverter only on write.
        entityProxy.set(USER_FILTER, userFilter);
    }

    private PropertyState idState;
    private PropertyState userFilterMapState;
    private PropertyState userFilterState;
    /**
     * Built per instance with the static TYPE; transient keeps it out of Java serialization.
     */
    private final transient EntityProxy<UserFilterEntity> entityProxy =
            new EntityProxy<UserFilterEntity>(this,
                    TYPE);

    @Override
    public boolean equals(Object obj) {
        return obj instanceof UserFilterEntity &&
                ((UserFilterEntity) obj).entityProxy.equals(this.entityProxy);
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
