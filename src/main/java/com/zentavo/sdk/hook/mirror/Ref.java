/*
 * Resolves classes by name and members with the getDeclared lookups, so only members declared on
 * that exact class are found, not inherited ones. Each member is made accessible once, at
 * construction. Failures during lookup leave an empty handle, and failures during use are
 * swallowed.
 */
package com.zentavo.sdk.hook.mirror;

import java.lang.reflect.Constructor;

/**
 * Handles on hidden framework members. A handle whose class or member is missing on this release
 * is still created; get and call then return null, set does nothing.
 */
public class Ref {

    /**
     * Catches Throwable, so linkage errors while loading also yield null.
     */
    public static Class<?> clazz(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    public static class Field<T> {
        private java.lang.reflect.Field field;

        public Field(Class<?> owner, String name) {
            try {
                // A null owner throws here and is caught, so handles built on a missing class are
                // simply empty.
                field = owner.getDeclaredField(name);
                field.setAccessible(true);
            } catch (Throwable e) {
                field = null;
            }
        }

        @SuppressWarnings("unchecked")
        public T get(Object target) {
            try {
                // The cast is unchecked; a wrong T surfaces only later, at the caller's use of the
                // value.
                return field == null ? null : (T) field.get(target);
            } catch (Throwable e) {
                return null;
            }
        }

        public void set(Object target, T value) {
            try {
                if (field != null) {
                    field.set(target, value);
                }
            } catch (Throwable e) {
                // Errors are printed, not thrown, so a failed set is not visible to the caller.
                e.printStackTrace();
            }
        }
    }

    public static class Method {
        private java.lang.reflect.Method method;

        public Method(Class<?> owner, String name, Class<?>... types) {
            try {
                // Parameter types must match the declaration exactly; a subtype or boxed type will
                // not match.
                method = owner.getDeclaredMethod(name, types);
                method.setAccessible(true);
            } catch (Throwable e) {
                method = null;
            }
        }

        /** args == null means no arguments. */
        public Object call(Object receiver, Object... args) {
            try {
                // Exceptions thrown by the target itself are also swallowed, so null may mean a
                // failure or a genuine null result.
                return method == null ? null : method.invoke(receiver, args == null ? new Object[0] : args);
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static class Ctor {
        private Constructor<?> ctor;

        public Ctor(Class<?> owner, Class<?>... types) {
            try {
                ctor = owner.getDeclaredConstructor(types);
                ctor.setAccessible(true);
            } catch (Throwable e) {
                ctor = null;
            }
        }

        public Object newInstance(Object... args) {
            try {
                // Arguments must match the constructor's parameter types in order; a mismatch
                // yields null.
                return ctor == null ? null : ctor.newInstance(args);
            } catch (Throwable e) {
                return null;
            }
        }
    }
}
