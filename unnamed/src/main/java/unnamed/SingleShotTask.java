/*
 * Runnable base that keeps a fixed priority and a started flag guarded by the object's lock, so
 * only one caller can claim the task.
 */
package unnamed;

public abstract class SingleShotTask
	implements Runnable
{

	private final int priority;
	private boolean started;

	public SingleShotTask(int priority)
	  {
	      this.priority = priority;
		}

	public int getPriority()
	{
		return this.priority;
	}

	public synchronized boolean isStarted()
	{
		return this.started;
	}

	public synchronized void markStarted()
	{
		try
		  {
		  	this.started = true;
		  }
		catch (ClockException e)
			{
			}
	}

	/**
	 * Check and set happen under one lock, so exactly one of several racing callers gets true.
	 */
	public synchronized boolean tryStart(boolean state)
	{
		try
		  {
		  	if (!this.started)
		  	  {
		  	  	this.started = true;
		  	  	return true;
		  	  }
		  	else
		  	  {
		  	    return false;
		  	  }
		  }
		catch (ClockException e)
			{
				return false;
			}
	}

}
