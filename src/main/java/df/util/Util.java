/*
 * Builds log tags as a prefix, a dot and the base class name that ObjectUtil.getBaseClassName
 * derives from the class name. The prefix defaults to "dfutil", and TAG is built this way when the
 * class loads.
 */
package df.util;

import df.util.type.ObjectUtil;

public class Util {

    public static final String TAG = toTAG(Util.class);

    public static String toTAG(Class clazz) {
        return toTAG("dfutil", clazz);
    }

    public static String toTAG(String prefixName, Class clazz) {
        return prefixName + "." + ObjectUtil.getBaseClassName(clazz.getName());
    }

}
