/*
 * The callback the dispatcher invokes synchronously with each Message whose code the receiver
 * registered for.
 */
package dy.android.at.flowerdefense.messages;

import android.os.Message;

public interface GameEventReceiver {

	public void handleEvent(Message msg);
}
