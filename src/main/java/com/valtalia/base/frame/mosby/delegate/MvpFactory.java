package com.valtalia.base.frame.mosby.delegate;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Creates the view and presenter that a screen names in the type arguments of its base class
 * (index 0 and 1): a view takes its host (activity or fragment) in its constructor, a presenter
 * takes nothing.
 */
public final class MvpFactory {
    private MvpFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <X> X create(Object host, int index) {
        Class<?> c = host.getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)) c = c.getSuperclass();
        Type arg = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[index];
        Class<?> type = (Class<?>) (arg instanceof ParameterizedType ? ((ParameterizedType) arg).getRawType() : arg);
        try {
            for (Constructor<?> k : type.getDeclaredConstructors()) {
                Class<?>[] p = k.getParameterTypes();
                if (p.length == 1 && p[0].isInstance(host)) return (X) k.newInstance(host);
            }
            return (X) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }
}
