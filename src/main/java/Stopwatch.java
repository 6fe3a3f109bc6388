/**
 * The Stopwatch class measures elapsed time in a simple state machine with accessors. 
 * It offers methods like start, pause, resume, stop, reset, getElapsedMs, getElapsedSeconds, and update.
 */
public class Stopwatch {
	private int durationSeconds_;
	private int durationMs_;
	private int elapsedTimeInMs_;
	private boolean isRunning_;
	private boolean isPaused_;
	private int startTime_ = 0;
	private int mark_ = 0;
	private int pausedTime_ = 0;
	private int tick_ = 0;

    /**
     * Constructs a Stopwatch instance with the given duration in seconds.
     * The durationMs_ variable is initialized with the converted duration in milliseconds.
     * The isRunning_ and isPaused_ variables are initialized as false.
     */
	public Stopwatch(int durationInSeconds){
		durationSeconds_ = durationInSeconds;
		// Milliseconds are held in an int, so durations above about 2147483 seconds overflow.
		durationMs_ = durationInSeconds * 1000;
		elapsedTimeInMs_ = 0;
		isRunning_ = false;
		isPaused_ = false;
	}

    /**
     * Returns the duration of the stopwatch in milliseconds.
     * @return The duration in milliseconds.
     */
	public long getDurationMs() {
		return durationMs_;
	}

    /**
     * Returns the elapsed time of the stopwatch in milliseconds.
     * @return The elapsed time in milliseconds.
     */
	public int getElapsedMs() {
		return elapsedTimeInMs_;
	}
	
    /**
     * Returns the elapsed time of the stopwatch in seconds.
     * @return The elapsed time in seconds.
     */
	public int getElapsedSeconds() {
		return getElapsedMs()/1000;
	}

    /**
     * Checks if the stopwatch is currently running.
     * @return true if the stopwatch is running, false otherwise.
     */
	public boolean isRunning() {
		return isRunning_;
	}
	
    /**
     * Pauses the stopwatch: remembers the time run so far in pausedTime_, sets isPaused_ to true and isRunning_ to false.
     */
	public void pause() { 
		// Times are truncated to int; the difference stays right as long as both readings are cast
		// the same way, since the subtraction wraps.
		pausedTime_ = ((int)System.currentTimeMillis() - startTime_);
		isPaused_ = true;
		isRunning_ = false;
	}

    /**
     * Resets the start time, mark and elapsed time to 0 and sets isRunning_ to false.
     */
	public void reset() { 
		mark_ = 0;
		startTime_ = 0;
		elapsedTimeInMs_ = 0;
		isRunning_ = false;
	}

    /**
     * Resumes the stopwatch by adjusting the startTime_ variable based on the current time and pausedTime_, 
     * and sets isPaused_ to false and isRunning_ to true.
     */
	public void resume() { 
		// Moving the start back by the time already run makes elapsed time continue from where it
		// paused, e.g. 4000 ms run before pausing gives a start 4000 ms before now.
		startTime_ = (int)System.currentTimeMillis() - pausedTime_;
		isPaused_ = false;
		isRunning_ = true;
	}

    /**
     * Updates the stopwatch by calculating the elapsed time based on the start time and current time if it is running.
     */
	public void update() { 
		if (isRunning_) {
			// The subtraction is done in long against an int start, so the result is only right
			// while the clock value fits in an int.
			elapsedTimeInMs_ = (int)(System.currentTimeMillis() - startTime_);
		}
	}

    /**
     * Starts the stopwatch by setting isRunning_ to true and startTime_ to the current time.
     */
	public void start() { 
		isRunning_ = true;
		// A second start without reset restarts timing from zero.
		startTime_ = (int)System.currentTimeMillis();
	}
	
	public void stop() { 
		isRunning_ = false;
		// Stopping clears elapsed time, so read getElapsedMs before calling stop.
		reset();		
	}

}
