/*
 * Kept at runtime so that LogHelper.toFieldMap can find annotated fields by reflection and log
 * their values.
 */
package com.sina.weibo.camerakit.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LogField {

}
