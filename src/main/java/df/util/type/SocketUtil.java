package df.util.type;

import java.io.IOException;
import java.net.ServerSocket;

public class SocketUtil {
	private static final int MAGIC_10 = 10;
	private static final int MAGIC_10000 = 10000;
	
    /**
     * Returns a free port number.
     * 
     * Tries up to ten random ports in the [10000, 20000] interval first,
     * then falls back to a port assigned by the system.
     * 
     * @return the free port, or 0 if none could be obtained.
     */
    public static int getFreePort() {

        int port = 0;

        //Selecting a free port randomly: a port by rand() in [10000,20000].
        for(int i = 0; i < MAGIC_10; i++) {

            //Produce a port by rand().
            port = (MAGIC_10000 + (int)Math.round(Math.random() * MAGIC_10000));

            //Check the port whether is occupied or not.
            try {
                ServerSocket s = new ServerSocket(port);
                port = s.getLocalPort();
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }

            //If we attain through the above statements, the port
            //number is good, return.
            return port;
        }

        //Apply for dynamic port.
        try {
            ServerSocket s = new ServerSocket(0);
            port = s.getLocalPort();
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return port;

    }		
}
