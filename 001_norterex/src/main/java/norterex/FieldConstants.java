/*
 * Base for named constant classes whose instances are the public static final fields of the
 * subclass's own type. getConstants collects those fields by reflection, and findByName scans that
 * list for the first name that matches. Equality and hashing go by identity, so each constant
 * equals only itself.
 */
package norterex;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FieldConstants {
    private final String name;

    /**
     * Builds the full constant list again on every call and returns null when no name matches. For
     * example, with constants named A and B, a target of B returns the B constant.
     */
    @Nullable
    public static <T extends FieldConstants> T findByName(String target, Class<T> clazz) {
        List list=getConstants(clazz);
        Iterator iterator=list.iterator();
        FieldConstants matched;
        do {
            if(!iterator.hasNext()) {
                return null;
            }
            matched=(FieldConstants)iterator.next();
        } while(!matched.getName().equals(target));
        return clazz.cast(matched);
    }

    /**
     * Only fields declared directly on clazz whose type is exactly clazz are included, so a
     * constant declared with a supertype or a subclass type is skipped. The list follows the order
     * getDeclaredFields returns, which the JVM does not fix. Reading a static field initializes
     * clazz if it has not been initialized yet.
     */
    @NotNull
    public static List getConstants(Class clazz) {
        Field[] fields=clazz.getDeclaredFields();
        List matches=new ArrayList();
        for(Field field : fields) {
            int mods=field.getModifiers();
            if(Modifier.isPublic(mods)&&Modifier.isStatic(mods)&&Modifier.isFinal(mods)&&field.getType().equals(clazz)) {
                try {
                    Object constant=field.get(null);
                    matches.add(constant);
                } catch(IllegalAccessException e) {
                    throw new BugException();
                }
            }
        }
        if(matches==null) {
            nullFailure(0);
        }
        return matches;
    }

    protected FieldConstants(String name) {
        this.name=name;
    }

    @Override
    public final String toString() {
        return name;
    }

    /**
     * Identity hashing matches the identity equals below. Both methods are final, so a subclass
     * cannot make two constants compare equal.
     */
    @Override
    public final int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public final boolean equals(Object obj) {
        return obj==this;
    }

    public String getName() {
        return name;
    }

    private static void nullFailure(int i) {
        String message=String.format("@NotNull method must not return null");
        throw new IllegalStateException(message);
    }
}
