package com.solvidor.VOIPManagerAndroid;

/**
 * One thread per heap. Each alarm runs a TimerFire pass for the heap; alarms that come during a
 * pass are served by one more. A stop is signalled by clearing running and then notifying.
 */
class TimerJob extends Thread {
    final TimerWrapper wrapper;
    public final Object notifyLock = new Object();

    private boolean running = true;
    /** Set under notifyLock by an alarm, so a notify that comes before the wait is not lost. */
    boolean woken = false;
    private final int heap;

    public TimerJob(TimerWrapper wrapper, int heap) {
        super("TimerJob " + Integer.toString(heap));
        this.wrapper = wrapper;
        this.heap = heap;
    }

    public int GetHeap() {
        return this.heap;
    }

    public void StopRunning() {
        running = false;
    }

    public void run() {
        while (true) {
            synchronized (notifyLock) {
                try {
                    // Waits until an alarm or a stop comes, unless one came while the thread was
                    // starting or busy with the native call; either leads to the running check below.
                    while (running && !woken)
                        notifyLock.wait();
                    woken = false;
                } catch (InterruptedException ex) {
                    VoXIPDefaultsInternal.Loge("Timer wrap", "Interrupted while waiting for timer: ", ex);
                }
            }

            if (!running)
                return;

            // The wake lock is held only around the native call, and the finally block releases it
            // even when the call throws.
            wrapper.wakeLock.acquire(this);
            try {
            	VoXIPDefaultsInternal.Logv("Timer wrap", String.format("Check FIRED PJSIP timers for heap %d", heap));
                TimerWrapper.TimerFire(heap);
            } catch (Exception e){
            	VoXIPDefaultsInternal.Loge("Timer wrap", "Native error ", e);
            } finally {
            	wrapper.wakeLock.release(this);
            }

			VoXIPDefaultsInternal.Logv("Timer wrap", String.format("Poll DONE heap = %d", heap));
        }
    }
}
