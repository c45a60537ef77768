/*
 * Turns a network response into a value of the requested type. A String request gets the raw body
 * text, and any other type is handed to a result parser named by the Parser annotation on the
 * target class. That parser is created anew through its no-argument constructor on every parse
 * call, and creation failures are logged and rethrown as ParseException.
 */
package com.weibo.planetvideo.framework.common.network.base;

import com.weibo.planetvideo.framework.common.network.IResponse;
import com.weibo.planetvideo.framework.common.network.IResponseHandler;
import com.weibo.planetvideo.framework.common.network.IResultParser;
import com.weibo.planetvideo.framework.common.network.parser.Parser;
import com.weibo.planetvideo.framework.exception.ParseException;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.lang.reflect.Type;

import org.json.JSONException;

/**
 * 支持根据spec type返回数据
 *
 * @param <T>
 */
public class BaseResponseHandler<T> implements IResponseHandler<T> {

    @Override
    public T parse(IResponse response, Type type) throws ParseException, JSONException {
        // Identity check against String.class, so only that exact type skips the parser lookup.
        if (type == String.class) {
            @SuppressWarnings("unchecked")
            T wrapT = (T) response.getString();
            return wrapT;
        } else {
            return getParser(type).parse(response, type);
        }
    }

    private IResultParser<T> getParser(Type type) throws ParseException {
        // Precondition: type must be a plain Class that carries the Parser annotation.
        Class<?> clazz = (Class<?>) type;
        Parser p = clazz.getAnnotation(Parser.class);
        return newInstance(p.value());
    }

    @SuppressWarnings("unchecked")
    private IResultParser<T> newInstance(Class<?> clazz) throws ParseException {
        try {
            return (IResultParser<T>) clazz.newInstance();
        } catch (InstantiationException e) {
            LogUtils.printError(e);
            throw new ParseException(e);
        } catch (IllegalAccessException e) {
            LogUtils.printError(e);
            throw new ParseException(e);
        }
    }
}
