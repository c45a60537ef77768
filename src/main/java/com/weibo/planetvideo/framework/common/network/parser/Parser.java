/*
 * Runtime-visible annotation for a type that names an IResultParser implementation through
 * value(), so reflection can find the parser for that type.
 */
package com.weibo.planetvideo.framework.common.network.parser;

import com.weibo.planetvideo.framework.common.network.IResultParser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Parser {
    Class<? extends IResultParser> value();
}
