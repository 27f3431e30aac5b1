package de.elvevio.android.kickitout.game;

/**
 * EventPullingThread functions on outside usage
 * Look there for javadoc
 *
 */
public interface IEventPullingThread {

    public boolean isConnected();
    
    public boolean isSleeping();

	/**
	 * Whatever runs the polling loop and keeps it alive is expected to call this through start.
	 */
	public void run();

	/** fetch new messages from server and add them to the activity fields */
    public  void pollAndHandleEvents();

    /**
     * After abort, isAborted is meant to report true so the polling loop can stop.
     */
    void abort();

    boolean isAborted();

    public void setPriority(int priority);
    
    public void setDontSleepUntil(long msec);
    
    boolean isAlive();

	public void start();
	
	/** this call signalizes that the user has done something */
	public void notifyAnyUserAction();

}
