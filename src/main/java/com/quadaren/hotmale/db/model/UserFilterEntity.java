package com.quadaren.hotmale.db.model;

import com.quadaren.hotmale.db.converter.MapJsonConverter;
import com.quadaren.hotmale.db.converter.UserListFilterConverter;
import com.quadaren.hotmale.model.UserListFilter;

import io.requery.meta.b;
import io.requery.meta.j;
import io.requery.meta.m;
import io.requery.proxy.PropertyState;
import io.requery.proxy.g;
import io.requery.proxy.l;
import io.requery.proxy.u;
import io.requery.util.a.c;

import java.util.Map;

/**
 * Persistent form of UserFilter; values are read and written through the entity proxy.
 */
public class UserFilterEntity extends UserFilter {

    /**
     * Declared above TYPE, which reads these constants during static initialization in textual
     * order.
     */
    public static final j<UserFilterEntity, Integer> ID =
            new b<UserFilterEntity, Integer>("id", int.class)
                    .a(new l<UserFilterEntity>() {
                        @Override
                        public Integer a(UserFilterEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(UserFilterEntity entity, Integer value) {
                            // The value is unboxed into the int field, so it must not be null.
                            entity.id = value;
                        }

                        @Override
                        public int b(UserFilterEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(UserFilterEntity entity, int value) {
                            entity.id = value;
                        }
                    }).a("id").b(new u<UserFilterEntity, PropertyState>() {
                        @Override
                        public PropertyState a(UserFilterEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void a(UserFilterEntity entity, PropertyState value) {
                            entity.idState = value;
                        }
                    }).b(true).d(false).a(false).e(false).c(false).G();

    /**
     * Map.class is cast raw because a class literal cannot name Map<String, String>. The
     * MapJsonConverter at the end of the chain turns the map into JSON text and back. For text it
     * cannot parse, it yields null.
     */
    public static final j<UserFilterEntity, Map<String, String>> USER_FILTER_MAP =
            new b<UserFilterEntity, Map<String, String>>("userFilterMap", (Class) Map.class).a(new u<UserFilterEntity, Map<String, String>>() {
                @Override
                public Map<String, String> a(UserFilterEntity entity) {
                    return entity.userFilterMap;
                }

                @Override
                public void a(UserFilterEntity entity, Map<String, String> value) {
                    entity.userFilterMap = value;
                }
            }).a("userFilterMap").b(new u<UserFilterEntity, PropertyState>() {
                @Override
                public PropertyState a(UserFilterEntity entity) {
                    return entity.userFilterMapState;
                }

                @Override
                public void a(UserFilterEntity entity, PropertyState value) {
                    entity.userFilterMapState = value;
                }
            }).d(false).a(false).e(true).c(false).a(new MapJsonConverter()).G();

    /**
     * UserListFilterConverter at the end of the chain maps the filter to Gson JSON. A failed write
     * and a failed read both yield null.
     */
    public static final j<UserFilterEntity, UserListFilter> USER_FILTER =
            new b<UserFilterEntity, UserListFilter>("userFilter", UserListFilter.class).a(new u<UserFilterEntity, UserListFilter>() {
                @Override
                public UserListFilter a(UserFilterEntity entity) {
                    return entity.userFilter;
                }

                @Override
                public void a(UserFilterEntity entity, UserListFilter value) {
                    entity.userFilter = value;
                }
            }).a("userFilter").b(new u<UserFilterEntity, PropertyState>() {
                @Override
                public PropertyState a(UserFilterEntity entity) {
                    return entity.userFilterState;
                }

                @Override
                public void a(UserFilterEntity entity, PropertyState value) {
                    entity.userFilterState = value;
                }
            }).d(false).a(false).e(true).c(false).a(new UserListFilterConverter()).G();

    /**
     * The attributes are registered as USER_FILTER, ID, USER_FILTER_MAP, not in declaration order.
     * The factory only runs when invoked, after static initialization.
     */
    public static final io.requery.meta.l<UserFilterEntity> TYPE =
            new m<UserFilterEntity>(UserFilterEntity.class, "UserFilter")
                    .a(UserFilter.class).a(true).b(false).c(false).d(false)
                    .a(new c() {
                        @Override
                        public Object b() {
                            return newEntity();
                        }

                        // Each call returns a fresh UserFilterEntity.
                        public UserFilterEntity newEntity() {
                            return new UserFilterEntity();
                        }
                    })
                    .a(new io.requery.util.a.a_2<UserFilterEntity, g<UserFilterEntity>>() {
                        @Override
                        public g<UserFilterEntity> a(UserFilterEntity entity) {
                            return entity.entityProxy;
                        }
                    })
                    .a(USER_FILTER)
                    .a(ID)
                    .a(USER_FILTER_MAP)
                    .r();

    /**
     * Setters go through the proxy with the attribute constant rather than the inherited field.
     */
    public void setId(int id) {
        entityProxy.a(ID, id);
    }

    /**
     * May be null: the field is a plain Map reference.
     */
    public Map<String, String> getUserFilterMap() {
        return entityProxy.a(USER_FILTER_MAP);
    }

    public void setUserFilterMap(Map<String, String> userFilterMap) {
        entityProxy.a(USER_FILTER_MAP, userFilterMap);
    }

    /**
     * May be null: the field is a plain reference, and the converter returns null on unparseable
     * text.
     */
    public UserListFilter getUserFilter() {
        return entityProxy.a(USER_FILTER);
    }

    public void setUserFilter(UserListFilter userFilter) {
        entityProxy.a(USER_FILTER, userFilter);
    }

    /**
     * Each state slot is private and touched only by the accessor in its attribute constant.
     */
    private PropertyState idState;
    private PropertyState userFilterMapState;
    private PropertyState userFilterState;
    /**
     * Transient, so Java deserialization leaves it null, and accessors, equals and hashCode would
     * then throw.
     */
    private final transient g<UserFilterEntity> entityProxy =
            new g<UserFilterEntity>(this,
                    TYPE);

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both come from the proxy, not from the inherited fields.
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
