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
 * Persistent form of LocalSetting; values are read and written through the entity proxy.
 */
public class LocalSettingEntity extends LocalSetting {

    /**
     * Each attribute pairs field accessors with a PropertyState accessor. These constants must
     * stay above TYPE: static initializers run in textual order, and TYPE reads them while it is
     * built.
     */
    public static final j<LocalSettingEntity, Integer> ID =
            new b<LocalSettingEntity, Integer>("id", int.class)
                    .a(new l<LocalSettingEntity>() {
                        @Override
                        public Integer a(LocalSettingEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, Integer value) {
                            // The value is unboxed into the int field, so it must not be null.
                            entity.id = value;
                        }

                        // This primitive read and the write below touch the same id field as the
                        // boxed pair.
                        @Override
                        public int b(LocalSettingEntity entity) {
                            return entity.id;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, int value) {
                            entity.id = value;
                        }
                    })
                    .a("id").b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.idState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.idState = value;
                        }
                    }).b(true).d(false).a(false).e(false).c(false).G();

    public static final j<LocalSettingEntity, Boolean> ASK_FOR_GPS =
            new b<LocalSettingEntity, Boolean>("askForGPS", boolean.class)
                    .a(new io.requery.proxy.a_2<LocalSettingEntity>() {
                        @Override
                        public Boolean a(LocalSettingEntity entity) {
                            return entity.askForGPS;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, Boolean value) {
                            // A null Boolean is dropped and the field keeps its previous value,
                            // because the primitive field cannot hold null and unboxing it would
                            // throw.
                            if (value != null) {
                                entity.askForGPS = value;
                            }
                        }

                        @Override
                        public boolean b(LocalSettingEntity entity) {
                            return entity.askForGPS;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, boolean value) {
                            entity.askForGPS = value;
                        }
                    }).a("askForGPS").b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.askForGPSState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.askForGPSState = value;
                        }
                    }).d(false).a(false).e(true).c(false).b("true").G();

    public static final j<LocalSettingEntity, Boolean> GPS_IN_BACKGROUND =
            new b<LocalSettingEntity, Boolean>("gpsInBackground", boolean.class)
                    .a(new io.requery.proxy.a_2<LocalSettingEntity>() {
                        @Override
                        public Boolean a(LocalSettingEntity entity) {
                            return entity.gpsInBackground;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, Boolean value) {
                            // Same null rule as ASK_FOR_GPS: a null value leaves the field
                            // unchanged.
                            if (value != null) {
                                entity.gpsInBackground = value;
                            }
                        }

                        @Override
                        public boolean b(LocalSettingEntity entity) {
                            return entity.gpsInBackground;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, boolean value) {
                            entity.gpsInBackground = value;
                        }
                    }).a("gpsInBackground")
                    .b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.gpsInBackgroundState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsInBackgroundState = value;
                        }
                    }).d(false).a(false).e(true).c(false).b("false").G();

    public static final j<LocalSettingEntity, Boolean> GPS_HIGH_ACCURACY =
            new b<LocalSettingEntity, Boolean>("gpsHighAccuracy", boolean.class)
                    .a(new io.requery.proxy.a_2<LocalSettingEntity>() {
                        @Override
                        public Boolean a(LocalSettingEntity entity) {
                            return entity.gpsHighAccuracy;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, Boolean value) {
                            // Same null rule: a null value leaves gpsHighAccuracy as it was.
                            if (value != null) {
                                entity.gpsHighAccuracy = value;
                            }
                        }

                        @Override
                        public boolean b(LocalSettingEntity entity) {
                            return entity.gpsHighAccuracy;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, boolean value) {
                            entity.gpsHighAccuracy = value;
                        }
                    }).a("gpsHighAccuracy")
                    .b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.gpsHighAccuracyState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsHighAccuracyState = value;
                        }
                    }).d(false).a(false).e(true).c(false).b("false").G();

    /**
     * The backing field is an Integer, so this accessor stores null as given, unlike the boolean
     * attributes.
     */
    public static final j<LocalSettingEntity, Integer> GPS_INTERVAL =
            new b<LocalSettingEntity, Integer>("gpsInterval", Integer.class)
                    .a(new u<LocalSettingEntity, Integer>() {
                        @Override
                        public Integer a(LocalSettingEntity entity) {
                            return entity.gpsInterval;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, Integer value) {
                            entity.gpsInterval = value;
                        }
                    }).a("gpsInterval").b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.gpsIntervalState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsIntervalState = value;
                        }
                    }).d(false).a(false).e(true).c(false).b("5").G();

    /**
     * Also Integer-backed, so null passes straight through to the field.
     */
    public static final j<LocalSettingEntity, Integer> GPS_INTERVAL_INDEX =
            new b<LocalSettingEntity, Integer>("gpsIntervalIndex", Integer.class)
                    .a(new u<LocalSettingEntity, Integer>() {
                        @Override
                        public Integer a(LocalSettingEntity entity) {
                            return entity.gpsIntervalIndex;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, Integer value) {
                            entity.gpsIntervalIndex = value;
                        }
                    }).a("gpsIntervalIndex").b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.gpsIntervalIndexState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.gpsIntervalIndexState = value;
                        }
                    }).d(false).a(false).e(true).c(false).b("1").G();

    public static final j<LocalSettingEntity, Boolean> PASS_CODE_ON =
            new b<LocalSettingEntity, Boolean>("passCodeOn", boolean.class)
                    .a(new io.requery.proxy.a_2<LocalSettingEntity>() {
                        @Override
                        public Boolean a(LocalSettingEntity entity) {
                            return entity.passCodeOn;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, Boolean value) {
                            // Same null rule: a null value leaves passCodeOn as it was.
                            if (value != null) {
                                entity.passCodeOn = value;
                            }
                        }

                        @Override
                        public boolean b(LocalSettingEntity entity) {
                            return entity.passCodeOn;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, boolean value) {
                            entity.passCodeOn = value;
                        }
                    }).a("passCodeOn").b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.passCodeOnState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.passCodeOnState = value;
                        }
                    }).d(false).a(false).e(true).c(false).b("false").G();

    /**
     * A plain String field; the accessor stores the value, including null, unchanged.
     */
    public static final j<LocalSettingEntity, String> PASS_CODE =
            new b<LocalSettingEntity, String>("passCode", String.class)
                    .a(new u<LocalSettingEntity, String>() {
                        @Override
                        public String a(LocalSettingEntity entity) {
                            return entity.passCode;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, String value) {
                            entity.passCode = value;
                        }
                    }).a("passCode").b(new u<LocalSettingEntity, PropertyState>() {
                        @Override
                        public PropertyState a(LocalSettingEntity entity) {
                            return entity.passCodeState;
                        }

                        @Override
                        public void a(LocalSettingEntity entity, PropertyState value) {
                            entity.passCodeState = value;
                        }
                    }).d(false).a(false).e(true).c(false).G();

    /**
     * The attributes are registered in an order different from their declaration order. Its
     * factory only runs when invoked, so creating entities never happens during this class's
     * static initialization.
     */
    public static final io.requery.meta.l<LocalSettingEntity> TYPE =
            new m<LocalSettingEntity>(LocalSettingEntity.class, "LocalSetting")
                    .a(LocalSetting.class).a(true).b(false).c(false).d(false)
                    .a(new c() {
                        @Override
                        public Object b() {
                            // Each call returns a fresh LocalSettingEntity.
                            return newEntity();
                        }

                        public LocalSettingEntity newEntity() {
                            return new LocalSettingEntity();
                        }
                    })
                    .a(new io.requery.util.a.a_2<LocalSettingEntity, g<LocalSettingEntity>>() {
                        @Override
                        public g<LocalSettingEntity> a(LocalSettingEntity entity) {
                            // Returns the proxy created in the entity's own field initializer.
                            return entity.entityProxy;
                        }
                    })
                    .a(PASS_CODE_ON)
                    .a(GPS_IN_BACKGROUND)
                    .a(GPS_HIGH_ACCURACY)
                    .a(GPS_INTERVAL_INDEX)
                    .a(ID)
                    .a(PASS_CODE)
                    .a(GPS_INTERVAL)
                    .a(ASK_FOR_GPS)
                    .r();

    /**
     * Setters write through entityProxy with the attribute constant, not directly to the inherited
     * field.
     */
    public void setId(int id) {
        entityProxy.a(ID, id);
    }

    public boolean isAskForGPS() {
        // booleanValue() unboxes the proxy result; a null result would throw NullPointerException.
        return entityProxy.a(ASK_FOR_GPS).booleanValue();
    }

    public void setAskForGPS(boolean askForGPS) {
        entityProxy.a(ASK_FOR_GPS, askForGPS);
    }

    public boolean isGpsInBackground() {
        return entityProxy.a(GPS_IN_BACKGROUND).booleanValue();
    }

    public void setGpsInBackground(boolean gpsInBackground) {
        entityProxy.a(GPS_IN_BACKGROUND, gpsInBackground);
    }

    public boolean isGpsHighAccuracy() {
        return entityProxy.a(GPS_HIGH_ACCURACY).booleanValue();
    }

    public void setGpsHighAccuracy(boolean gpsHighAccuracy) {
        entityProxy.a(GPS_HIGH_ACCURACY, gpsHighAccuracy);
    }

    /**
     * May return null, since the backing field is an Integer.
     */
    public Integer getGpsInterval() {
        return entityProxy.a(GPS_INTERVAL);
    }

    public void setGpsInterval(Integer gpsInterval) {
        entityProxy.a(GPS_INTERVAL, gpsInterval);
    }

    public Integer getGpsIntervalIndex() {
        return entityProxy.a(GPS_INTERVAL_INDEX);
    }

    public void setGpsIntervalIndex(Integer gpsIntervalIndex) {
        entityProxy.a(GPS_INTERVAL_INDEX, gpsIntervalIndex);
    }

    public boolean isPassCodeOn() {
        return entityProxy.a(PASS_CODE_ON).booleanValue();
    }

    public void setPassCodeOn(boolean passCodeOn) {
        entityProxy.a(PASS_CODE_ON, passCodeOn);
    }

    /**
     * May return null; passCode is a plain String field.
     */
    public String getPassCode() {
        return entityProxy.a(PASS_CODE);
    }

    public void setPassCode(String passCode) {
        entityProxy.a(PASS_CODE, passCode);
    }

    /**
     * One state slot per attribute. Being private, each is read and written only by the accessor
     * in its constant above.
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
     * TYPE is already set here, since static initialization finishes before any instance exists.
     * Being transient, this field is not restored by Java deserialization and stays null there.
     * Every accessor, equals and hashCode depend on it.
     */
    private final transient g<LocalSettingEntity> entityProxy =
            new g<LocalSettingEntity>(this,
                    TYPE);

    @Override
    public boolean equals(Object obj) {
        // Two entities are equal exactly when their proxies are equal. hashCode uses the same
        // proxy, so the two stay consistent.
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
