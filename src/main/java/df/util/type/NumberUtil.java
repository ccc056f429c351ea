package df.util.type;

public class NumberUtil {

    // 0 for a value that is not a number
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

}
