package df.util.type;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static String toStringOfHHmmss() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

}
