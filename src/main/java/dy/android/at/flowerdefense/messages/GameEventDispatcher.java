/*
 * A singleton event bus that maps event codes to lists of receivers. Synchronous calls to
 * queueMessage dispatch at once. queueAsyncMessage buffers messages under a lock, and they are
 * dispatched on the next scheduler update() tick. Registering and unregistering during a dispatch
 * is deferred into pending lists, which are applied once the outermost dispatch returns. This lets
 * handlers change subscriptions without altering a receiver list while it is being iterated.
 */
package dy.android.at.flowerdefense.messages;

import android.os.Message;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class GameEventDispatcher extends NSObject implements CCProtocols.CCUpdateProtocol {

	/**
	 * Lazily created in sharedDispatcher() without synchronization, so the first call should come
	 * from a single thread.
	 */
	private static GameEventDispatcher sharedDispatcher_;

	/**
	 * parallel access is needed.
	 */
	private LinkedList<Message> asyncMessageBuffer_ = new LinkedList<Message>();
	private HashMap<Integer, ArrayList<GameEventReceiver>> messageReceivers_;

	/**
	 * set while an event is dispatched; receiver changes made meanwhile go to
	 * {@link #pendingAdditions} and {@link #pendingRemovals}.
	 */
	private boolean locked_;
	private ArrayList<GameEventReceiver> pendingAdditions;
	private ArrayList<GameEventReceiver> pendingRemovals;
	/**
	 * Parallel to pendingAdditions: entry i holds the event ids for receiver i, and both lists are
	 * cleared together.
	 */
	private ArrayList<int[]> pendingAdditionsIds;

	/**
	 * A single reused sentinel appended at each drain. Messages queued after it by handlers during
	 * that drain stay buffered until the next frame.
	 */
	private Message sync_;

	private GameEventDispatcher() {
		assert (sharedDispatcher_ == null) : "Attempted to allocate a second instance of a singleton.";
	}

	public static GameEventDispatcher sharedDispatcher() {
		if (sharedDispatcher_ == null) {
			sharedDispatcher_ = new GameEventDispatcher();
			sharedDispatcher_.init();
		}

		return sharedDispatcher_;
	}

	@Override
	public void init() {
		// Replaces the buffer built by the field initializer, so any message queued before init()
		// is dropped.
		asyncMessageBuffer_ = new LinkedList<Message>();
		messageReceivers_ = new HashMap<Integer, ArrayList<GameEventReceiver>>();

		pendingRemovals = new ArrayList<GameEventReceiver>();
		pendingAdditions = new ArrayList<GameEventReceiver>();
		pendingAdditionsIds = new ArrayList<int[]>();

		sync_ = Message.obtain();
		sync_.what = GameEvent.MESSAGE_CODE_SYNC;

		// From here on, the scheduler calls update() every frame at priority 0.
		scheduleUpdate();
	}

	public void scheduleUpdate() {
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, 0, false);
	}

	/**
	 * 
	 * @param eventIds
	 *            - the message codes as in {@link GameEvent}
	 */
	public void registerEventReceiver(GameEventReceiver receiver, int... eventIds) {
		// While locked, even a null receiver is queued; the null check below discards it only when
		// syncReceivers replays the call.
		if (locked_) {
			pendingAdditions.add(receiver);
			pendingAdditionsIds.add(eventIds);
		} else {

			if (receiver != null) {
				ArrayList<GameEventReceiver> receiverList;
				for (int i = 0; i < eventIds.length; i++) {
					receiverList = messageReceivers_.get(eventIds[i]);
					if (receiverList == null) {
						receiverList = new ArrayList<GameEventReceiver>();
						messageReceivers_.put(eventIds[i], receiverList);
					}

					// Registering the same receiver twice for one id has no effect, so it is still
					// notified once per event.
					if (!receiverList.contains(receiver)) {
						receiverList.add(receiver);
					}
				}
			}
		}
	}

	public void unregisterEventReceiver(GameEventReceiver receiver) {
		if (locked_) {
			pendingRemovals.add(receiver);
		} else {
			// Removes the receiver from every code's list; lists left empty stay in the map.
			Set<Map.Entry<Integer, ArrayList<GameEventReceiver>>> entrySet = messageReceivers_
					.entrySet();
			ArrayList<GameEventReceiver> receivers;
			for (Map.Entry<Integer, ArrayList<GameEventReceiver>> e : entrySet) {
				receivers = e.getValue();
				receivers.remove(receiver);
			}
		}
	}

	public void removeAllReceivers() {
		asyncMessageBuffer_.clear();
		messageReceivers_.clear();
		pendingRemovals.clear();
		pendingAdditions.clear();
		pendingAdditionsIds.clear();
	}

	public void queueAsyncMessage(int eventId, Object object) {

		final Message msg = Message.obtain();
		msg.what = eventId;
		msg.obj = object;

		// While the director is paused, the message skips the buffer: a runnable queued on the
		// view dispatches it synchronously through queueMessage when it runs.
		if (CCDirector.sharedDirector().isPaused()) {
			CCDirector.sharedDirector().openGLView().queueEvent(new Runnable() {
				@Override
				public void run() {
					sharedDispatcher().queueMessage(msg);
				}
			});
		} else {
			synchronized (asyncMessageBuffer_) {
				asyncMessageBuffer_.add(msg);
			}
		}
	}

	/**
	 * Despite the name, nothing is queued: processEvent notifies the receivers before this call
	 * returns.
	 */
	public void queueMessage(int eventID) {
		Message msg = Message.obtain();
		msg.what = eventID;

		processEvent(eventID, msg);
	}

	public void queueMessage(int eventID, Object object) {
		Message msg = Message.obtain();
		msg.what = eventID;
		msg.obj = object;

		processEvent(eventID, msg);

	}

	public void queueMessage(Message msg) {
		processEvent(msg.what, msg);

	}

	@Override
	public void update(float dt) {
		// Unlocked size check; a message added right after it is simply picked up on the next
		// frame.
		if (asyncMessageBuffer_.size() > 0) {
			synchronized (asyncMessageBuffer_) {
				asyncMessageBuffer_.add(sync_);
			}

			Message msg;
			while (!asyncMessageBuffer_.isEmpty()) {
				synchronized (asyncMessageBuffer_) {
					msg = asyncMessageBuffer_.removeFirst();
				}
				switch (msg.what) {
				case GameEvent.MESSAGE_CODE_SYNC:
					// Stops at the sentinel so messages added during this drain wait for the next
					// tick. Example: with [A, B] buffered, the buffer becomes [A, B, sync]; if A's
					// handler queues C, then C sits after sync and remains.
					return;
				default:
					processEvent(msg.what, msg);
					break;
				}
			}
		}
	}

	/**
	 * Saving wasLocked keeps a nested dispatch from a handler from unlocking early; only the
	 * outermost call applies pending changes. The cached size n stays valid because list changes
	 * are deferred while locked.
	 */
	private void processEvent(int eventCode, Message event) {
		boolean wasLocked = locked_;
		locked_ = true;

		ArrayList<GameEventReceiver> listeners = messageReceivers_.get(eventCode);
		if (listeners != null && !listeners.isEmpty()) {
			for (int i = 0, n = listeners.size(); i < n; i++) {
				listeners.get(i).handleEvent(event);
			}
		}
		locked_ = wasLocked;
		if (!wasLocked) {
			syncReceivers();
		}
	}

	private void syncReceivers() {
		// Removals run before additions, so a receiver removed and then re-added during one
		// dispatch ends up registered.
		for (int i = 0, n = pendingRemovals.size(); i < n; i++) {
			unregisterEventReceiver(pendingRemovals.get(i));
		}
		pendingRemovals.clear();

		for (int i = 0, n = pendingAdditions.size(); i < n; i++) {
			registerEventReceiver(pendingAdditions.get(i), pendingAdditionsIds.get(i));
		}
		pendingAdditions.clear();
		pendingAdditionsIds.clear();
	}
}
