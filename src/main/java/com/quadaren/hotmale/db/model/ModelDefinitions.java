/*
 * Builds one requery EntityModel named "default" from the TYPE metadata of five entity classes.
 * Reading each TYPE here runs those classes' static initializers.
 */
package com.quadaren.hotmale.db.model;

import io.requery.meta.EntityModel;
import io.requery.meta.EntityModelBuilder;

public class ModelDefinitions {

    public static final EntityModel DEFAULT_MODEL = new EntityModelBuilder("default")
            .addType(UserFilterEntity.TYPE)
            .addType(UserLocationEntity.TYPE)
            .addType(LocalSettingEntity.TYPE)
            .addType(UserDataEntity.TYPE)
            .addType(UserLoginEntity.TYPE)
            .build();
}
