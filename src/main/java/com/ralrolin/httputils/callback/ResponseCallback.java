/*
 * Base class for request listeners. DownloadRequest calls the hooks on the main thread and asks
 * getResponseType how to turn the reply body into the value given to onResponse. Every hook except
 * onResponse does nothing by default.
 */
package com.ralrolin.httputils.callback;

import com.squareup.okhttp.Request;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Hears one request on the main thread: onBefore, then onResponse or onError, then onAfter.
 * T is read from the subclass's generic superclass: String gets the raw body, any other type is
 * parsed from JSON.
 */
public abstract class ResponseCallback<T> {

    /**
     * Tags the request when its builder sets no tag of its own.
     */
    public Object tag;

    public void onBefore(Request request) {
    }

    public void onAfter(Request request) {
    }

    public void onError(Request request, Exception e) {
    }

    /**
     * During a file download this is called once per chunk read, with the bytes received so far
     * and the body length, which is -1 when the length is unknown.
     */
    public void inProgress(long progress, long total) {
    }

    public abstract void onResponse(T response);

    /**
     * The reply type. A wrapper written as new ResponseCallback<T>() inside a generic method has
     * only a type variable: the type of the callback it wraps is taken instead.
     */
    public Type getResponseType() {
        // Only the direct superclass is read. For class A extends ResponseCallback<User>, A gives
        // User, while a subclass of A sees plain A and goes on to the field scan.
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type type = ((ParameterizedType) superType).getActualTypeArguments()[0];
            if (!(type instanceof TypeVariable)) {
                return type;
            }
        }
        // A wrapper's captured callback is a declared field of its class. The first non-null one
        // decides the type, recursively.
        for (Field field : getClass().getDeclaredFields()) {
            if (ResponseCallback.class.isAssignableFrom(field.getType())) {
                try {
                    field.setAccessible(true);
                    ResponseCallback<?> wrapped = (ResponseCallback<?>) field.get(this);
                    if (wrapped != null) {
                        return wrapped.getResponseType();
                    }
                } catch (IllegalAccessException e) {
                    // Ends the scan and falls back to String.
                    break;
                }
            }
        }
        // The default hands the body over as text.
        return String.class;
    }
}
