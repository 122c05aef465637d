/*
 * Backs the LocalSetting fields with requery metadata: each static QueryAttribute pairs a column
 * name with a Property that reads or writes the inherited field and a second Property that holds
 * that field's PropertyState. TYPE gathers the attributes and tells requery how to build an entity
 * and how to reach its proxy. Every instance creates an EntityProxy over itself and TYPE, and the
 * public getters and setters go through that proxy instead of touching fields, so requery records
 * each change. requery uses the Property objects to move values between rows and fields.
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

/**
 * Persistent form of LocalSetting; values are read and written through the entity proxy.
 */
public class LocalSettingEntity extends LocalSetting {

    /**
     * Key that the database does not generate and that may not be null, so the caller supplies it
     * with setId; an id that is never set keeps the int default 0.
     */
    public static final QueryAttribute<LocalSettingEntity, Integer> ID =
            new AttributeBuilder<LocalSettingEntity, Integer>("id", int.class)
                    .setProperty(new IntProperty<LocalSettingEntity>() {
                        // The boxed get and set serve generic callers; set unboxes, so a null
                        // Integer cannot be stored in the int field and unboxing it throws
                        // NullPointerException.
                        @Override
                        public Integer get(LocalSettingEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, Integer value) {
                            entity.id = value;
                        }

                        // getInt and setInt let requery read and write the primitive field without
                        // boxing.
                        @Override
                        public int getInt(LocalSettingEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void setInt(LocalSettingEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                    .setPropertyName("id").setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        // The proxy reads and replaces idState through this accessor to track
                        // whether the value is loaded or modified.
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.idState = value;
                        }
                    }).setKey(true).setGenerated(false).setLazy(false).setNullable(false).setUnique(false).build();

    /**
     * Declared with boolean.class yet nullable, with the column default given to the builder as
     * the text "true".
     */
    public static final QueryAttribute<LocalSettingEntity, Boolean> ASK_FOR_GPS =
            new AttributeBuilder<LocalSettingEntity, Boolean>("askForGPS", boolean.class)
                    .setProperty(new io.requery.proxy.BooleanProperty<LocalSettingEntity>() {
                        @Override
                        public Boolean get(LocalSettingEntity entity) {
                            return entity.askForGPS;
                        }

                        // A null value is dropped, leaving the primitive field as it was; on a new
                        // entity that is false, not the column default "true".
                        @Override
                        public void set(LocalSettingEntity entity, Boolean value) {
                            if (value != null) {
                                entity.askForGPS = value;
                            }
                        }

                        @Override
                        public boolean getBoolean(LocalSettingEntity entity) {
                            return entity.askForGPS;
                        }

                        @Override
                        public void setBoolean(LocalSettingEntity entity, boolean value) {
                            entity.askForGPS = value;
                        }
                    }).setPropertyName("askForGPS").setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        // Keeps the PropertyState of askForGPS in its own private field, in the
                        // same way as every other attribute here.
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.askForGPSState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.askForGPSState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("true").build();

    /**
     * Same pattern as ASK_FOR_GPS, with the column default "false".
     */
    public static final QueryAttribute<LocalSettingEntity, Boolean> GPS_IN_BACKGROUND =
            new AttributeBuilder<LocalSettingEntity, Boolean>("gpsInBackground", boolean.class)
                    .setProperty(new io.requery.proxy.BooleanProperty<LocalSettingEntity>() {
                        @Override
                        public Boolean get(LocalSettingEntity entity) {
                            return entity.gpsInBackground;
                        }

                        // Null is ignored because the primitive boolean field cannot hold it; the
                        // previous value stays.
                        @Override
                        public void set(LocalSettingEntity entity, Boolean value) {
                            if (value != null) {
                                entity.gpsInBackground = value;
                            }
                        }

                        @Override
                        public boolean getBoolean(LocalSettingEntity entity) {
                            return entity.gpsInBackground;
                        }

                        @Override
                        public void setBoolean(LocalSettingEntity entity, boolean value) {
                            entity.gpsInBackground = value;
                        }
                    }).setPropertyName("gpsInBackground")
                    .setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.gpsInBackgroundState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsInBackgroundState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("false").build();

    /**
     * Same pattern as ASK_FOR_GPS, with the column default "false".
     */
    public static final QueryAttribute<LocalSettingEntity, Boolean> GPS_HIGH_ACCURACY =
            new AttributeBuilder<LocalSettingEntity, Boolean>("gpsHighAccuracy", boolean.class)
                    .setProperty(new io.requery.proxy.BooleanProperty<LocalSettingEntity>() {
                        @Override
                        public Boolean get(LocalSettingEntity entity) {
                            return entity.gpsHighAccuracy;
                        }

                        // Null is ignored here too, so the field keeps its earlier value.
                        @Override
                        public void set(LocalSettingEntity entity, Boolean value) {
                            if (value != null) {
                                entity.gpsHighAccuracy = value;
                            }
                        }

                        @Override
                        public boolean getBoolean(LocalSettingEntity entity) {
                            return entity.gpsHighAccuracy;
                        }

                        @Override
                        public void setBoolean(LocalSettingEntity entity, boolean value) {
                            entity.gpsHighAccuracy = value;
                        }
                    }).setPropertyName("gpsHighAccuracy")
                    .setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.gpsHighAccuracyState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsHighAccuracyState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("false").build();

    /**
     * Backed by a boxed Integer field, so null passes straight through and a plain Property
     * without primitive accessors is enough; the column default is "5".
     */
    public static final QueryAttribute<LocalSettingEntity, Integer> GPS_INTERVAL =
            new AttributeBuilder<LocalSettingEntity, Integer>("gpsInterval", Integer.class)
                    .setProperty(new Property<LocalSettingEntity, Integer>() {
                        @Override
                        public Integer get(LocalSettingEntity entity) {
                            return entity.gpsInterval;
                        }

                        // Unlike the boolean setters, this one stores null as given.
                        @Override
                        public void set(LocalSettingEntity entity, Integer value) {
                            entity.gpsInterval = value;
                        }
                    }).setPropertyName("gpsInterval").setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.gpsIntervalState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsIntervalState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("5").build();

    /**
     * Same shape as GPS_INTERVAL, with the column default "1".
     */
    public static final QueryAttribute<LocalSettingEntity, Integer> GPS_INTERVAL_INDEX =
            new AttributeBuilder<LocalSettingEntity, Integer>("gpsIntervalIndex", Integer.class)
                    .setProperty(new Property<LocalSettingEntity, Integer>() {
                        @Override
                        public Integer get(LocalSettingEntity entity) {
                            return entity.gpsIntervalIndex;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, Integer value) {
                            entity.gpsIntervalIndex = value;
                        }
                    }).setPropertyName("gpsIntervalIndex").setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.gpsIntervalIndexState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsIntervalIndexState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("1").build();

    /**
     * Same pattern as ASK_FOR_GPS, with the column default "false".
     */
    public static final QueryAttribute<LocalSettingEntity, Boolean> PASS_CODE_ON =
            new AttributeBuilder<LocalSettingEntity, Boolean>("passCodeOn", boolean.class)
                    .setProperty(new io.requery.proxy.BooleanProperty<LocalSettingEntity>() {
                        @Override
                        public Boolean get(LocalSettingEntity entity) {
                            return entity.passCodeOn;
                        }

                        // Null is dropped, leaving passCodeOn unchanged.
                        @Override
                        public void set(LocalSettingEntity entity, Boolean value) {
                            if (value != null) {
                                entity.passCodeOn = value;
                            }
                        }

                        @Override
                        public boolean getBoolean(LocalSettingEntity entity) {
                            return entity.passCodeOn;
                        }

                        @Override
                        public void setBoolean(LocalSettingEntity entity, boolean value) {
                            entity.passCodeOn = value;
                        }
                    }).setPropertyName("passCodeOn").setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.passCodeOnState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.passCodeOnState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).setDefaultValue("false").build();

    /**
     * Plain nullable String with no column default, so an unset passCode is stored as null.
     */
    public static final QueryAttribute<LocalSettingEntity, String> PASS_CODE =
            new AttributeBuilder<LocalSettingEntity, String>("passCode", String.class)
                    .setProperty(new Property<LocalSettingEntity, String>() {
                        @Override
                        public String get(LocalSettingEntity entity) {
                            return entity.passCode;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, String value) {
                            entity.passCode = value;
                        }
                    }).setPropertyName("passCode").setPropertyState(new Property<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState get(LocalSettingEntity entity) {
                            return entity.passCodeState;
                        }

                        @Override
                        public void set(LocalSettingEntity entity, PropertyState value) {
                            entity.passCodeState = value;
                        }
                    }).setGenerated(false).setLazy(false).setNullable(true).setUnique(false).build();

    /**
     * Static fields are initialized top to bottom, so TYPE must stay below the attribute fields it
     * adds; moved above them, the references become illegal forward references and the class no
     * longer compiles. The base type links the entity to LocalSetting, whose fields hold the
     * values.
     */
    public static final io.requery.meta.Type<LocalSettingEntity> TYPE =
            new TypeBuilder<LocalSettingEntity>(LocalSettingEntity.class, "LocalSetting")
                    .setBaseType(LocalSetting.class).setCacheable(true).setImmutable(false).setReadOnly(false).setStateless(false)
                    .setFactory(new Supplier() {
                        // Raw Supplier, so get returns Object; it delegates to newEntity, whose
                        // construction also builds the new instance's proxy.
                        @Override
                        public Object get() {
                            return newEntity();
                        }

                        public LocalSettingEntity newEntity() {
                            return new LocalSettingEntity();
                        }
                    })
                    .setProxyProvider(new io.requery.util.function.Function<LocalSettingEntity, EntityProxy<LocalSettingEntity>>() {
                        // Gives requery the proxy of a given entity, its only route to the private
                        // entityProxy field.
                        @Override
                        public EntityProxy<LocalSettingEntity> apply(LocalSettingEntity entity) {
                            return entity.entityProxy;
                        }
                    })
                    .addAttribute(PASS_CODE_ON)
                    .addAttribute(GPS_IN_BACKGROUND)
                    .addAttribute(GPS_HIGH_ACCURACY)
                    .addAttribute(GPS_INTERVAL_INDEX)
                    .addAttribute(ID)
                    .addAttribute(PASS_CODE)
                    .addAttribute(GPS_INTERVAL)
                    .addAttribute(ASK_FOR_GPS)
                    .build();

    /**
     * Goes through the proxy so the change is recorded in idState; assigning the field directly
     * would skip that state tracking.
     */
    public void setId(int id) {
        entityProxy.set(ID, id);
    }

    public boolean isAskForGPS() {
        // booleanValue unboxes the proxy result; the property returns the boxed value of a
        // primitive field.
        return entityProxy.get(ASK_FOR_GPS).booleanValue();
    }

    public void setAskForGPS(boolean askForGPS) {
        // The primitive argument is boxed for the proxy, which hands it back to the Property set
        // method.
        entityProxy.set(ASK_FOR_GPS, askForGPS);
    }

    public boolean isGpsInBackground() {
        // Same route as isAskForGPS: the proxy reads through GPS_IN_BACKGROUND and the Boolean is
        // unboxed.
        return entityProxy.get(GPS_IN_BACKGROUND).booleanValue();
    }

    public void setGpsInBackground(boolean gpsInBackground) {
        entityProxy.set(GPS_IN_BACKGROUND, gpsInBackground);
    }

    public boolean isGpsHighAccuracy() {
        // Read through the proxy and unboxed, as in isAskForGPS.
        return entityProxy.get(GPS_HIGH_ACCURACY).booleanValue();
    }

    public void setGpsHighAccuracy(boolean gpsHighAccuracy) {
        // Routed through the proxy so gpsHighAccuracyState reflects the change.
        entityProxy.set(GPS_HIGH_ACCURACY, gpsHighAccuracy);
    }

    public Integer getGpsInterval() {
        // Can return null, since the backing field is an Integer and its setter accepts null.
        return entityProxy.get(GPS_INTERVAL);
    }

    public void setGpsInterval(Integer gpsInterval) {
        // A null argument is stored as null, not replaced by the column default.
        entityProxy.set(GPS_INTERVAL, gpsInterval);
    }

    public Integer getGpsIntervalIndex() {
        // Can return null for the same reason as getGpsInterval.
        return entityProxy.get(GPS_INTERVAL_INDEX);
    }

    public void setGpsIntervalIndex(Integer gpsIntervalIndex) {
        entityProxy.set(GPS_INTERVAL_INDEX, gpsIntervalIndex);
    }

    public boolean isPassCodeOn() {
        // Unboxed like the other boolean getters.
        return entityProxy.get(PASS_CODE_ON).booleanValue();
    }

    public void setPassCodeOn(boolean passCodeOn) {
        entityProxy.set(PASS_CODE_ON, passCodeOn);
    }

    public String getPassCode() {
        // Returns null when no pass code has been set.
        return entityProxy.get(PASS_CODE);
    }

    public void setPassCode(String passCode) {
        // Stores the value through the proxy unchanged; null is allowed because PASS_CODE is
        // nullable.
        entityProxy.set(PASS_CODE, passCode);
    }

    /**
     * These state fields are private, yet the anonymous accessors in the attribute initializers
     * can reach them because they are nested in this class.
     */
    private PropertyState idState;
    private PropertyState askForGPSState;
    private PropertyState gpsInBackgroundState;
    private PropertyState gpsHighAccuracyState;
    private PropertyState gpsIntervalState;
    private PropertyState gpsIntervalIndexState;
    private PropertyState passCodeOnState;
    private PropertyState passCodeState;
    /**
     * Built during each instance's field initialization with the already finished static TYPE;
     * transient keeps it out of Java serialization of the Serializable base.
     */
    private final transient EntityProxy<LocalSettingEntity> entityProxy =
            new EntityProxy<LocalSettingEntity>(this,
                    TYPE);

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LocalSettingEntity &&
                ((LocalSettingEntity) obj).entityProxy.equals(this.entityProxy);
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
