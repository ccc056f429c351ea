package com.bx.pay.apkupdate;

import java.util.ArrayList;

/**
 * Runs pushed connections, each on its own thread, at most MAX_CONNECTIONS at once; the rest wait in order.
 */
public class ConnectionManager {
	private static final int MAX_CONNECTIONS = 5;
	private static ConnectionManager instance;

	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		if (active.size() < MAX_CONNECTIONS)
			startNext();
	}

	// called by a connection when it has finished
	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}

	private void startNext() {
		if (!queue.isEmpty()) {
			Runnable next = queue.remove(0);
			active.add(next);
			new Thread(next).start();
		}
	}
}
