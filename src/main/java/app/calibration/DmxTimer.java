/*
 * Runs one background loop that ticks about every periodMs (40) milliseconds. On each tick it
 * calls onFrame on every registered DmxListener with the milliseconds since the previous tick.
 * writeFrame routes DMX values both to listeners and to in-memory 512-byte universe buffers. All
 * state is static. start creates a thread only when the timer is stopped and no live thread
 * exists. stop joins that thread and resets lastTime, so the first tick after a restart passes the
 * previous lastDelta instead of a new one. Listener lists and universe buffers are accessed while
 * synchronized on the lists themselves.
 */
package app.calibration;

import android.util.Log;

import project.gartaro.dmx.Triple;
import app.logging.SdkConstants;

import project.gartaro.dassdk.core.DMXTimerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;

public abstract class DmxTimer extends Observable {
	private static Thread timerThread;

	private static final ArrayList listeners = new ArrayList();
	private static int lastDelta = 0;
	private static long lastTime = 0, currentTime = 0;
	private static int periodMs = 40;
	/**
	 * volatile so the loop thread sees stop() setting it. It starts as true so the first start()
	 * launches the thread.
	 */
	private static volatile boolean stopped = true;
	/**
	 * Holds one 512-byte buffer per universe, indexed by universe number. The static block creates
	 * only universe 0.
	 */
	public static final ArrayList universeData = new ArrayList();

	private static Runnable loopTask;


	static {
		universeData.add(new byte[512]);

		loopTask = new Runnable() {
			@Override
			public void run() {
				while(!isStopped()) {
					setCurrentTime(System.currentTimeMillis());
					// lastTime is 0 on the first tick after a start, so no delta is computed then.
					if(getLastTime() != 0) {
						setLastDelta((int) (getCurrentTime() - getLastTime()));
					}

					// The lock is held during callbacks, so addListener and removeListener called
					// from other threads wait until this frame's callbacks finish.
					synchronized(getListeners()) {
						Iterator i = getListeners().iterator();
						while(i.hasNext()) {
							((DmxTimer.DmxListener) i.next()).onFrame(getLastDelta());
						}

					}

					setLastTime(getCurrentTime());

					// Waits in 1 ms sleeps until periodMs has passed since the tick began, so
					// callback time counts toward the period. If the callbacks take longer than 40
					// ms, the next tick starts immediately.
					while(System.currentTimeMillis() - getCurrentTime() < getPeriod()) {
						try {
							// An interrupt is printed and does not end the loop; only stopped
							// does.
							Thread.sleep(1);
						} catch(InterruptedException e) {
							System.out.println(Log.getStackTraceString(e));
						}
					}
				}
			}
		};
	}


	static int getPeriod() {
		return periodMs;
	}


	static ArrayList getListeners() {
		return listeners;
	}


	static int getLastDelta() {
		return lastDelta;
	}


	static long getCurrentTime() {
		return currentTime;
	}


	static long getLastTime() {
		return lastTime;
	}


	static boolean isStopped() {
		return stopped;
	}


	static void setLastDelta(int delta) {
		lastDelta = delta;
	}


	static void setCurrentTime(long time) {
		currentTime = time;
	}


	static void setLastTime(long time) {
		lastTime = time;
	}


	public static void addListener(DmxTimer.DmxListener l) {
		synchronized(listeners) {
			if(!listeners.contains(l)) listeners.add(l);
		}
	}


	public static boolean isRunning() {
		if(timerThread != null && timerThread.isAlive() && !stopped) {
			return true;
		} else {
			return false;
		}
	}


	public static void removeListener(DmxTimer.DmxListener l) {
		synchronized(listeners) {
			if(listeners.contains(l)) listeners.remove(l);
		}
	}


	public static void start() {
		// Returns without doing anything if the timer is already running.
		if(!stopped) return;
		// stop() joins the thread before returning, so after a stop the old thread is TERMINATED
		// and a new one is created here.
		if(timerThread == null || timerThread.getState() == Thread.State.TERMINATED) {
			timerThread = new Thread(loopTask);
			if(stopped) {
				stopped = false;
				timerThread.start();
			}

		}
	}


	public static void stop() throws DMXTimerException {
		// Stopping a timer that is not running throws DMXTimerException with NOT_RUNNING.
		if(stopped) throw new DMXTimerException(DMXTimerException.NOT_RUNNING, null);
		stopped = true;

		try {
			timerThread.join();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
		// Reset so that the next run's first tick skips the delta computation.
		lastTime = 0;

	}


	public static void writeFrame(ArrayList frame) {
		Iterator iter = frame.iterator();

		while(iter.hasNext()) {
			Triple t = (Triple) iter.next();
			int universe = ((Integer) t.getFirst()).intValue();
			int addr = ((Integer) t.getSecond()).intValue();
			// byteValue keeps only the low 8 bits, so 255 becomes byte -1, and listeners receive
			// this signed byte.
			byte value = ((Integer) t.getThird()).byteValue();
			// An out-of-range address is logged and skipped while the rest of the frame is still
			// processed.
			if(addr < 512 && addr >= 0) {
				ArrayList listenerList = listeners;
				synchronized(listenerList) {
					Iterator i = listeners.iterator();
					while(i.hasNext()) {
						((DmxTimer.DmxListener) i.next()).onValueWritten(universe, addr, value);
					}

				}

				ArrayList dataList = universeData;
				synchronized(dataList) {
					// A universe index at or above universeData.size() still reaches listeners but
					// is not stored.
					if(universeData != null && universe < universeData.size()) {
						((byte[]) universeData.get(universe))[addr] = value;
					}
				}
			} else {
				Log.d(SdkConstants.LOG_TAG, "Bad DMX address");
			}
		}

	}


	public interface DmxListener {
		void onValueWritten(int universe, int address, byte value);


		void onFrame(int delta);
	}
}
