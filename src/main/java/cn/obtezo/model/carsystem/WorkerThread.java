package cn.obtezo.model.carsystem;

import android.os.HandlerThread;

/** A looper thread that is running as soon as it is constructed. */
public class WorkerThread extends HandlerThread {
	public WorkerThread(String name) {
		super(name);
		start();
	}
}
