package com.quadaren.hotmale.db.model;

import io.requery.meta.e;
import io.requery.meta.f;

public class ModelDefinitions {

    /**
     * Groups the five entity types under the model name "default".
     */
    public static final e DEFAULT_MODEL = new f("default")
            .a(UserFilterEntity.TYPE)
            .a(UserLocationEntity.TYPE)
            .a(LocalSettingEntity.TYPE)
            .a(UserDataEntity.TYPE)
            .a(UserLoginEntity.TYPE)
            .a();
}
