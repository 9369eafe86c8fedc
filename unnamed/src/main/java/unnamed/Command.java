package unnamed;

/**
 * A piece of work handed to an executor (AppletUtils.executeGeneral); running it runs execute().
 */
public abstract class Command implements Runnable {
	/**
	 * Subclasses put the work here; run() does nothing but call it.
	 */
	public abstract void execute();

	@Override
	public void run() {
		execute();
	}
}
