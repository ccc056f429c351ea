package df.util.type;

public class ObjectUtil {

    // "a.b.Name" -> "Name"
    public static String getBaseClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

}
