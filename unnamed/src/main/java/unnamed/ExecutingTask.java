/*
 * Wraps an Expirable so that, when this wrapper expires, it submits itself to an executor, whose
 * run then calls the wrapped task's onExpire. It copies the task's expiry time and name. A null
 * executor falls back to AppletUtils.generalExecutor, and TaskExceptions are discarded.
 */
package unnamed;

import java.util.concurrent.Executor;

/**
   Takes a task and an executor. works as a runnable.
 */
public class ExecutingTask extends Expirable implements Runnable  {
    private final Expirable task;
    private final Executor executor;

    public ExecutingTask(Expirable t) { this(t, null); }

    public ExecutingTask(Expirable t, Executor e) {
		super(t.getExpiryTime(), t.getName());
		task = t;
		if(e != null)
		    executor = e;
		else
		    executor = AppletUtils.generalExecutor;
    }

    /* EXPIRABLE METHODS */
    @Override
    public void onExpire() {
	try {
	    executor.execute(this);
	} catch (TaskException e) {}
    }
    /* RUNNABLE METHODS */
    @Override
    public void run() {
	try {
	    task.onExpire();
	} catch (TaskException e) {}
    }
}
