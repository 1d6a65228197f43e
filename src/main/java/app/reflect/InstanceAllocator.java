/*
 * Makes an instance by reading the JVM's Unsafe singleton through reflection on every call and
 * asking it to allocate, so fields keep their default values and no initializers run.
 */
package app.reflect;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

// Makes an instance without running a constructor.
public class InstanceAllocator {
    public static final InstanceAllocator DEFAULT = new InstanceAllocator();

    public Object allocate(Class type) throws Exception {
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return ((Unsafe) field.get(null)).allocateInstance(type);
    }
}
