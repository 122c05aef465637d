/*
 * Requery entity over UserLocation that maps four properties: id, latitude, longitude and locTime.
 * Each static QueryAttribute binds one property to direct reads and writes of the inherited field
 * and to a PropertyState slot, and TYPE gathers the attributes with a factory and a proxy
 * provider. The public getters and setters never touch the fields themselves; they call the
 * per-instance EntityProxy, which uses those attribute accessors and records each property's
 * state. equals, hashCode and toString also defer to that proxy.
 */
package com.quadaren.hotmale.db.model;

import io.requery.meta.AttributeBuilder;
import io.requery.meta.QueryAttribute;
import io.requery.proxy.PropertyState;
import io.requery.proxy.DoubleProperty;
import io.requery.proxy.EntityProxy;
import io.requery.proxy.IntProperty;
import io.requery.proxy.LongProperty;
import io.requery.proxy.Property;
import io.requery.util.function.Supplier;

public class UserLocationEntity extends UserLocation {

    /**
     * Each instance creates its own proxy from this and TYPE, and transient keeps it out of Java
     * serialization. Every accessor, equals, hashCode and toString below goes through it, and the
     * proxy provider in TYPE hands this same object to requery.
     */
    private transient final EntityProxy<UserLocationEntity> stateHolder = new EntityProxy<UserLocationEntity>(
            this, TYPE);

    /**
     * One PropertyState slot per attribute; each slot is read and written only by its attribute's
     * setPropertyState accessor, which the proxy uses to record that property's state.
     */
    private PropertyState locTimeState;

    private PropertyState longitudeState;

    private PropertyState idState;

    private PropertyState latitudeState;

    /**
     * Key column "id" over an int. With setGenerated(false) the database does not produce the
     * value, so it must be assigned, as setId does, before the row is stored.
     */
    public static final QueryAttribute<UserLocationEntity, Integer> ID =
        new AttributeBuilder<UserLocationEntity, Integer>("id", int.class)
            .setProperty(new IntProperty<UserLocationEntity>() {
                // The boxed get/set pair serves generic callers and the getInt/setInt pair lets
                // the proxy skip boxing; both read and write the same inherited field.
                @Override
                public Integer get(UserLocationEntity object) {
                    return object.id;
                }
                @Override
                public void set(UserLocationEntity object, Integer value) {
                    object.id = value;
                }
                @Override
                public int getInt(UserLocationEntity object) {
                    return object.id;
                }
                @Override
                public void setInt(UserLocationEntity object, int value) {
                    object.id = value;
                }
            })
            .setPropertyName("id")
            .setPropertyState(new Property<UserLocationEntity, PropertyState>() {
                // Points the proxy at idState as the place to keep this property's state.
                @Override
                public PropertyState get(UserLocationEntity object) {
                    return object.idState;
                }
                @Override
                public void set(UserLocationEntity object,
                                PropertyState value) {
                    object.idState = value;
                }
            }).setKey(true).setGenerated(false).setLazy(false).setNullable(false).setUnique(false).build();

    /**
     * LATITUDE, LONGITUDE and LOC_TIME are built the same way as ID, except that they make no
     * setKey(true) call.
     */
    public static final QueryAttribute<UserLocationEntity, Double> LATITUDE =
        new AttributeBuilder<UserLocationEntity, Double>("latitude", double.class)
            .setProperty(new DoubleProperty<UserLocationEntity>() {
                @Override
                public Double get(UserLocationEntity object) {
                    return object.latitude;
                }
                @Override
                public void set(UserLocationEntity object, Double value) {
                    object.latitude = value;
                }
                @Override
                public double getDouble(UserLocationEntity object) {
                    return object.latitude;
                }
                @Override
                public void setDouble(UserLocationEntity object, double value) {
                    object.latitude = value;
                }
            })
        .setPropertyName("latitude")
        .setPropertyState(new Property<UserLocationEntity, PropertyState>() {
            @Override
            public PropertyState get(UserLocationEntity object) {
                return object.latitudeState;
            }
            @Override
            public void set(UserLocationEntity object, PropertyState value) {
                object.latitudeState = value;
            }
        }).setGenerated(false).setLazy(false).setNullable(false).setUnique(false).build();

    public static final QueryAttribute<UserLocationEntity, Double> LONGITUDE =
        new AttributeBuilder<UserLocationEntity, Double>("longitude", double.class)
            .setProperty(new DoubleProperty<UserLocationEntity>() {
                @Override
                public Double get(UserLocationEntity object) {
                    return object.longitude;
                }
                @Override
                public void set(UserLocationEntity object, Double value) {
                    object.longitude = value;
                }
                @Override
                public double getDouble(UserLocationEntity object) {
                    return object.longitude;
                }
                @Override
                public void setDouble(UserLocationEntity object, double value) {
                    object.longitude = value;
                }
            })
        .setPropertyName("longitude")
        .setPropertyState(new Property<UserLocationEntity, PropertyState>() {
            @Override
            public PropertyState get(UserLocationEntity object) {
                return object.longitudeState;
            }
            @Override
            public void set(UserLocationEntity object, PropertyState value) {
                object.longitudeState = value;
            }
        }).setGenerated(false).setLazy(false).setNullable(false).setUnique(false).build();

    /**
     * Mirrors LATITUDE but with a LongProperty, so the value crosses the proxy as a long and is
     * unboxed in getLocTime.
     */
    public static final QueryAttribute<UserLocationEntity, Long> LOC_TIME =
        new AttributeBuilder<UserLocationEntity, Long>("locTime", long.class)
            .setProperty(new LongProperty<UserLocationEntity>() {
                @Override
                public Long get(UserLocationEntity object) {
                    return object.locTime;
                }
                @Override
                public void set(UserLocationEntity object, Long value) {
                    object.locTime = value;
                }
                @Override
                public long getLong(UserLocationEntity object) {
                    return object.locTime;
                }
                @Override
                public void setLong(UserLocationEntity object, long value) {
                    object.locTime = value;
                }
            })
        .setPropertyName("locTime")
        .setPropertyState(new Property<UserLocationEntity, PropertyState>() {
            @Override
            public PropertyState get(UserLocationEntity object) {
                return object.locTimeState;
            }
            @Override
            public void set(UserLocationEntity object, PropertyState value) {
                object.locTimeState = value;
            }
        }).setGenerated(false).setLazy(false).setNullable(false).setUnique(false).build();

    /**
     * TYPE must stay declared after LOC_TIME, LONGITUDE, ID and LATITUDE. Static fields initialize
     * in text order, so moving TYPE above them would pass null to addAttribute. The type is named
     * "UserLocation", is cacheable and mutable, and records UserLocation as its base type.
     */
    public static final io.requery.meta.Type<UserLocationEntity> TYPE =
        new io.requery.meta.TypeBuilder<UserLocationEntity>(UserLocationEntity.class, "UserLocation")
            .setBaseType(UserLocation.class)
            .setCacheable(true)
            .setImmutable(false)
            .setReadOnly(false)
            .setStateless(false)
            .setFactory(new Supplier() {
                // Factory that requery calls to materialize rows; each new instance builds its own
                // proxy through the stateHolder field initializer.
                @Override
                public UserLocationEntity get() {
                    return new UserLocationEntity();
                }
            })
            .setProxyProvider(new io.requery.util.function.Function<UserLocationEntity, EntityProxy<UserLocationEntity>>() {
                // Returns the instance's own stateHolder, so state written by the store and state
                // written by the setters live in one proxy.
                @Override
                public EntityProxy<UserLocationEntity> apply(UserLocationEntity instance) {
                    return instance.stateHolder;
                }
            })
        .addAttribute(LOC_TIME)
        .addAttribute(LONGITUDE)
        .addAttribute(ID)
        .addAttribute(LATITUDE)
        .build();

    /**
     * Writes through the proxy instead of the field so the change is recorded against ID.
     */
    public void setId(int id) {
        stateHolder.set(ID, id);
    }

    /**
     * The proxy returns a Double that is unboxed here; a null from it would throw
     * NullPointerException.
     */
    public double getLatitude() {
        return stateHolder.get(LATITUDE);
    }

    public void setLatitude(double latitude) {
        stateHolder.set(LATITUDE, latitude);
    }

    public double getLongitude() {
        return stateHolder.get(LONGITUDE);
    }

    public void setLongitude(double longitude) {
        stateHolder.set(LONGITUDE, longitude);
    }

    public long getLocTime() {
        return stateHolder.get(LOC_TIME);
    }

    public void setLocTime(long locTime) {
        stateHolder.set(LOC_TIME, locTime);
    }

    /**
     * Equality comes from the proxy, not from object identity; any object that is not a
     * UserLocationEntity, including a plain UserLocation, is unequal.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof UserLocationEntity &&
            ((UserLocationEntity) o).stateHolder.equals(stateHolder);
    }

    /**
     * Hashes the same proxy that equals compares, keeping the two consistent.
     */
    @Override
    public int hashCode() {
        return stateHolder.hashCode();
    }

    /**
     * The text form also comes from the proxy.
     */
    @Override
    public String toString() {
        return stateHolder.toString();
    }
}
