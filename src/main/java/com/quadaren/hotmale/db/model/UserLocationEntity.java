package com.quadaren.hotmale.db.model;

import io.requery.meta.b;
import io.requery.meta.j;
import io.requery.proxy.PropertyState;
import io.requery.proxy.e;
import io.requery.proxy.g;
import io.requery.proxy.l;
import io.requery.proxy.m;
import io.requery.proxy.u;
import io.requery.util.a.c;

/**
 * Entity for UserLocation. Each attribute below reads and writes the inherited package-private
 * field directly, so renaming or moving a field in UserLocation breaks these accessors at compile
 * time.
 */
public class UserLocationEntity extends UserLocation {

    /**
     * Being transient, this is skipped by Java serialization. equals, hashCode and toString all
     * delegate to it.
     */
    private transient final g<UserLocationEntity> stateHolder = new g<UserLocationEntity>(
            this, TYPE);

    /**
     * There is one state field per attribute. Each is read and written only through the
     * PropertyState accessor object that its attribute is given below.
     */
    private PropertyState locTimeState;

    private PropertyState longitudeState;

    private PropertyState idState;

    private PropertyState latitudeState;

    public static final j<UserLocationEntity, Integer> ID =
        new b<UserLocationEntity, Integer>("id", int.class)
            .a(new l<UserLocationEntity>() {
                @Override
                public Integer a(UserLocationEntity object) {
                    return object.id;
                }
                // The boxed and primitive setters assign the same field. A null Integer passed
                // here throws NullPointerException on unboxing, and the same holds for the Double
                // and Long setters below.
                @Override
                public void a(UserLocationEntity object, Integer value) {
                    object.id = value;
                }
                @Override
                public int b(UserLocationEntity object) {
                    return object.id;
                }
                @Override
                public void a(UserLocationEntity object, int value) {
                    object.id = value;
                }
            })
            .a("id")
            .b(new u<UserLocationEntity, PropertyState>() {
                @Override
                public PropertyState a(UserLocationEntity object) {
                    return object.idState;
                }
                @Override
                public void a(UserLocationEntity object,
                                PropertyState value) {
                    object.idState = value;
                }
            }).b(true).d(false).a(false).e(false).c(false).G();

    /**
     * LATITUDE, LONGITUDE and LOC_TIME are built the same way as ID, except that they make no
     * b(true) call.
     */
    public static final j<UserLocationEntity, Double> LATITUDE =
        new b<UserLocationEntity, Double>("latitude", double.class)
            .a(new e<UserLocationEntity>() {
                @Override
                public Double a(UserLocationEntity object) {
                    return object.latitude;
                }
                @Override
                public void a(UserLocationEntity object, Double value) {
                    object.latitude = value;
                }
                @Override
                public double b(UserLocationEntity object) {
                    return object.latitude;
                }
                @Override
                public void a(UserLocationEntity object, double value) {
                    object.latitude = value;
                }
            })
        .a("latitude")
        .b(new u<UserLocationEntity, PropertyState>() {
            @Override
            public PropertyState a(UserLocationEntity object) {
                return object.latitudeState;
            }
            @Override
            public void a(UserLocationEntity object, PropertyState value) {
                object.latitudeState = value;
            }
        }).d(false).a(false).e(false).c(false).G();

    public static final j<UserLocationEntity, Double> LONGITUDE =
        new b<UserLocationEntity, Double>("longitude", double.class)
            .a(new e<UserLocationEntity>() {
                @Override
                public Double a(UserLocationEntity object) {
                    return object.longitude;
                }
                @Override
                public void a(UserLocationEntity object, Double value) {
                    object.longitude = value;
                }
                @Override
                public double b(UserLocationEntity object) {
                    return object.longitude;
                }
                @Override
                public void a(UserLocationEntity object, double value) {
                    object.longitude = value;
                }
            })
        .a("longitude")
        .b(new u<UserLocationEntity, PropertyState>() {
            @Override
            public PropertyState a(UserLocationEntity object) {
                return object.longitudeState;
            }
            @Override
            public void a(UserLocationEntity object, PropertyState value) {
                object.longitudeState = value;
            }
        }).d(false).a(false).e(false).c(false).G();

    public static final j<UserLocationEntity, Long> LOC_TIME =
        new b<UserLocationEntity, Long>("locTime", long.class)
            .a(new m<UserLocationEntity>() {
                @Override
                public Long a(UserLocationEntity object) {
                    return object.locTime;
                }
                @Override
                public void a(UserLocationEntity object, Long value) {
                    object.locTime = value;
                }
                @Override
                public long b(UserLocationEntity object) {
                    return object.locTime;
                }
                @Override
                public void a(UserLocationEntity object, long value) {
                    object.locTime = value;
                }
            })
        .a("locTime")
        .b(new u<UserLocationEntity, PropertyState>() {
            @Override
            public PropertyState a(UserLocationEntity object) {
                return object.locTimeState;
            }
            @Override
            public void a(UserLocationEntity object, PropertyState value) {
                object.locTimeState = value;
            }
        }).d(false).a(false).e(false).c(false).G();

    /**
     * This is declared after the four attributes because static fields initialise in textual order
     * and the attributes are passed here by value. The type is registered under the name
     * "UserLocation".
     */
    public static final io.requery.meta.l<UserLocationEntity> TYPE =
        new io.requery.meta.m<UserLocationEntity>(UserLocationEntity.class, "UserLocation")
            .a(UserLocation.class)
            .a(true)
            .b(false)
            .c(false)
            .d(false)
            .a(new c() {
                // This factory runs only when it is invoked. If it ran while TYPE was still being
                // built, the new instance's stateHolder would receive a null TYPE.
                @Override
                public UserLocationEntity b() {
                    return new UserLocationEntity();
                }
            })
            .a(new io.requery.util.a.a_2<UserLocationEntity, g<UserLocationEntity>>() {
                // This hands out each instance's own stateHolder, the same object that the getters
                // and setters below go through.
                @Override
                public g<UserLocationEntity> a(UserLocationEntity instance) {
                    return instance.stateHolder;
                }
            })
        .a(LOC_TIME)
        .a(LONGITUDE)
        .a(ID)
        .a(LATITUDE)
        .r();

    public void setId(int id) {
        stateHolder.a(ID, id);
    }

    public double getLatitude() {
        return stateHolder.a(LATITUDE);
    }

    public void setLatitude(double latitude) {
        stateHolder.a(LATITUDE, latitude);
    }

    public double getLongitude() {
        return stateHolder.a(LONGITUDE);
    }

    public void setLongitude(double longitude) {
        stateHolder.a(LONGITUDE, longitude);
    }

    public long getLocTime() {
        return stateHolder.a(LOC_TIME);
    }

    public void setLocTime(long locTime) {
        stateHolder.a(LOC_TIME, locTime);
    }

    /**
     * Equality and hash both come from stateHolder, so they stay consistent. null, or any object
     * that is not a UserLocationEntity, is never equal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserLocationEntity &&
            ((UserLocationEntity) o).stateHolder.equals(stateHolder);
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
