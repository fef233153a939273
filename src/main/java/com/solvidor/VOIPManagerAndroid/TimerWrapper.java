/*
 * Runs native timer callbacks from Android alarms, with one worker thread per heap id. schedule
 * cancels the heap's alarm, makes sure a TimerJob exists for it, and sets a wakeup alarm whose
 * broadcast comes back to onReceive. treatAlarm then wakes that heap's job, which calls TimerFire
 * while holding the wake lock. The singleton is built and re-registered through create, and every
 * static entry point returns -1 until it exists. Heap ids map to cached PendingIntents and to at
 * most 64 job slots, and both are changed only inside methods synchronized on the instance.
 */
package com.solvidor.VOIPManagerAndroid;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerWrapper extends BroadcastReceiver {

    /**
     * Guards creation and destruction of the instance, separately from the instance's own monitor.
     */
    private static final Object lock = new Object(); // Used for the singleton methods

    private static TimerWrapper instance = null; // The singleton instance

    // The context that schedules this timer
    private Context context;

    private AlarmManager alarmManager;
    // Used to ensure I only unregister when actually registered
    private boolean registered = false;

    /**
     * Shared by every TimerJob, which acquires and releases it around each native pass; a new one
     * is made whenever the context changes.
     */
    SipWakeLock wakeLock;

    private final List<Integer> heaps = new ArrayList<Integer>(); // Heaps being used

    /**
     * A null slot is free. Once all 64 are taken, scheduling for a heap that has no job fails.
     */
    private final TimerJob[] jobs = new TimerJob[64];

    /**
     * One PendingIntent per heap, reused so that cancel finds the same alarm that set used.
     */
    Map<Integer, PendingIntent> pendingIntents = new HashMap<Integer, PendingIntent>();

    private TimerWrapper(Context context) {
    	// register runs first so that context, alarmManager and wakeLock exist before any
    	// schedule.
    	register(context);
        for (int i = 0; i < 64; i++)
            jobs[i] = null;
    }

    // Registers!
    private synchronized void register(Context context) {
        // A different context first tears down the old registration and jobs, then takes the new
        // context's services; the same context goes straight to the registration check.
        if (this.context != context) {
            quit();

            this.context = context;

            alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = new SipWakeLock(pm);
        }

        if (registered == false){
        	IntentFilter filter = new IntentFilter(VOXIP_INTENT);
        	filter.addDataScheme("timer");

        	this.context.registerReceiver(this, filter);

        	registered = true;
        }
    }

    // Unregisters and defeats the purpose of the singleton.
    // Do not use, except in singleton's destroy method.
    private synchronized void quit() {
		VoXIPDefaultsInternal.Logv(TAG, "Quit this wrapper");

    	// Clearing the flag first lets a later register register again even if unregisterReceiver
    	// throws.
    	if (registered) {
    		registered = false;

            try {
                context.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                VoXIPDefaultsInternal.Loge(TAG, "Impossible to destroy timer wrapper",ex);
            }
    	}
        if(wakeLock != null){
        	wakeLock.reset();
        }
        stopAllJobs();
    }

    private synchronized void stopAllJobs() {
		VoXIPDefaultsInternal.Logv(TAG, "Stop all alarm timer jobs");
		// Jobs are created only after register has set alarmManager, so if it is null there is no
		// job to stop.
		if (alarmManager == null) return;
		for (int i = 0; i < 64; i++) {
			TimerJob job = jobs[i];
			if (job != null) {
				// Cancel pending alarm
				alarmManager.cancel(getPendingIntent(job.GetHeap()));
				// Stop the job
	            job.StopRunning();
	            // The notify is sent under notifyLock and after StopRunning, so the job's wait
	            // loop sees running as false and returns.
	            synchronized (job.notifyLock) {
	                job.notifyLock.notifyAll();
	            }
	            try {
	                // Waits at most one second; the slot is freed even if the thread is still
	                // inside TimerFire.
	                job.join(1000);
	            } catch (InterruptedException ex) {
	            	VoXIPDefaultsInternal.Loge(TAG,
	                        "stopAlarmTimerJobs: Interrupted while joining timer thread: ", ex);
	            }
	            jobs[i] = null;
	        }
		}
	}

    private PendingIntent getPendingIntent(int heap) {
    	PendingIntent ret;
		VoXIPLogger.LogDebug("getPendingIntent for heap = " + heap + " heapToIntentMap size = " + pendingIntents.size());
		if (pendingIntents.containsKey(heap)) {
			ret = pendingIntents.get(heap);
		} else {
            Intent intent = new Intent(VOXIP_INTENT);
            intent.setPackage(context.getPackageName());
	    	// Per-heap data keeps the intents distinct so each heap gets its own alarm
	    	intent.setData(Uri.parse("timer://" + Integer.toString(heap)));
	        intent.putExtra("entry", heap);
        	// Every heap uses request code 0, so the data URI is what keeps the PendingIntents
        	// apart; FLAG_UPDATE_CURRENT refreshes the extras of a matching one.
        	ret = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        	pendingIntents.put(heap, ret);
    	}
    	return ret;
	}

	private synchronized TimerJob findJob(int heap) {
        for (int i = 0; i < 64; i++) {
            TimerJob job = jobs[i];
            if (job != null)
                if (job.GetHeap() == heap)
                    return job;
        }

        return null;
    }

    private boolean createJob(int heap) {
        for (int i = 0; i < 64; i++) {
            if (jobs[i] == null) {
                jobs[i] = new TimerJob(this, heap);
                jobs[i].start();
                return true;
            }
        }

        return false;
    }

    private synchronized int doSchedule(int heap, int milliseconds) {
    	PendingIntent pending = getPendingIntent(heap);

        // Cancelling first means only the latest delay stays pending for this heap.
        alarmManager.cancel(pending);

        // Reuses the heap's job if there is one, otherwise takes a free slot. With all 64 slots
        // taken it returns 0 and sets no alarm.
        if (findJob(heap) == null && !createJob(heap)) {
            VoXIPDefaultsInternal.Logv(TAG, String.format(
                    "doSchedule Error: couldn't create TimerJob for heap %d", heap));
            return 0;
        }

        // Enforce a minimum delay of 10 ms
        long triggerTime = SystemClock.elapsedRealtime();

        // Example: 0 or 5 ms gives now+10 and 250 ms gives now+250; negative values also become
        // 10.
        if(milliseconds<10){
        	triggerTime+=10;
        }
        else{
        	triggerTime+=milliseconds;
        }
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device,
        // so the timer fires with the screen off.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pending);
        return 1;
    }

    private synchronized int cancelAlarm(int heap) {
    	alarmManager.cancel(getPendingIntent(heap));
		return 1;
    }

    /**
     * Cancels the heap's alarm and stops its job the same way stopAllJobs does; the cached
     * PendingIntent is kept for reuse.
     */
    private synchronized int destroyHeapJobs(int heap) {
    	PendingIntent pending = getPendingIntent(heap);

        alarmManager.cancel(pending);

        for (int i = 0; i < 64; i++) {
            TimerJob job = jobs[i];

            if (job != null && job.GetHeap() == heap) {
                job.StopRunning();

                synchronized (job.notifyLock) {
                    job.notifyLock.notifyAll();
                }

                try {
                    job.join(1000);
                } catch (InterruptedException ex) {
                	VoXIPDefaultsInternal.Loge(TAG,
                            "doDestroyHeap: Interrupted while joining timer thread: ", ex);
                }

                jobs[i] = null;
            }
        }

        return 1;
    }

    private synchronized int stopAllThreads() {
        stopAllJobs();

        return 1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (VOXIP_INTENT.equalsIgnoreCase(intent.getAction())) {

			VoXIPDefaultsInternal.Logv(TAG, "FIRE Received... PKG: " + intent.getPackage());

            if (instance == null) {
            	VoXIPDefaultsInternal.Logw(TAG, "Not found singleton");
            } else {
                // Reads the heap id that getPendingIntent put in the intent, or -1 if it is
                // absent.
                int entry = intent.getIntExtra("entry", -1);

             	VoXIPDefaultsInternal.Logv(TAG ,"Treat " + entry);
                instance.treatAlarm(entry);

            }
        }
    }

    public void treatAlarm(int entry) {
        TimerJob job = findJob(entry);

        if (job == null) {
            VoXIPDefaultsInternal.Logv(TAG, String.format(
                    "treatAlarm Error: couldn't find TimerJob for heap %d", entry));
        } else {
            // Setting woken under the lock lets the job run a pass even when it is not waiting
            // yet; several alarms during one pass collapse into a single flag.
            synchronized (job.notifyLock) {
                job.woken = true;
                job.notifyLock.notifyAll();
            }
        }
    }

    // Singleton methods

    private static final String TAG = "Timer wrap";
    private final static String VOXIP_INTENT = "com.solvidor.VOIPManagerAndroid" ;
    /**
     * Later calls re-register the existing instance, switching it to the new context if that
     * context differs.
     */
    public static void create(Context context) {
    	synchronized(lock) {
	        if (instance == null) {
	            instance = new TimerWrapper(context);
	        } else {
	        	instance.register(context);
	        }
        }
    }

    /**
     * The instance stays set after quit, so a later create re-registers it rather than building a
     * new one.
     */
    public static void destroy() {
    	synchronized(lock) {
    		if (instance != null) {
    			instance.quit();
    		}
    	}
    }

    /**
     * Returns 1 when the alarm is set, 0 when no job slot is free, and -1 before create.
     */
    public static int schedule(int heap, int milliseconds) {
    	VoXIPDefaultsInternal.Logv(TAG, "Scheduling timer for heap=" + heap + " time=" + milliseconds);
        if (instance == null) {
        	VoXIPDefaultsInternal.Loge(TAG, "Timer NOT initialized");
            return -1;
        } else
            return instance.doSchedule(heap, milliseconds);
    }

    public static int cancel(int heap) {
    	VoXIPDefaultsInternal.Logv(TAG, "Canceling timer for heap=" + heap);
        if (instance == null) {
        	VoXIPDefaultsInternal.Loge(TAG, "Timer NOT initialized");
            return -1;
        }
    	return instance.cancelAlarm(heap);
    }

    public static int destroyHeap(int heap) {
    	VoXIPDefaultsInternal.Logv(TAG, "Destroying timer for heap=" + heap);
        if (instance == null) {
        	VoXIPDefaultsInternal.Loge(TAG, "Timer NOT initialized");
            return -1;
        }
        else {
        	return instance.destroyHeapJobs(heap);
        }
    }

    public static int stopTimerThreads() {
    	VoXIPDefaultsInternal.Logv(TAG, "Stopping all timer worker threads");
        if (instance == null) {
        	VoXIPDefaultsInternal.Loge(TAG, "Timer NOT initialized");
            return -1;
        } else
            return instance.stopAllThreads();
    }

    /**
     * Called on a job thread, one pass at a time for each heap.
     */
    public native static void TimerFire(int heap);
}
