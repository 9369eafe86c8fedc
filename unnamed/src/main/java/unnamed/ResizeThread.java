/*
 * Shrinks the owner by two pixels each way, sleeps half a second, then restores the size captured
 * beforehand, even if interrupted.
 */
package unnamed;

import java.awt.Dimension;

public class ResizeThread extends Thread
{
	public final ControlPanel owner;

	public ResizeThread(ControlPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		Dimension size = this.owner.getSize();
		this.owner.setSize(size.width - 2, size.height - 2);

		try {
			Thread.sleep(500L);			
		}
		catch (Exception e)
		{			
		}

		this.owner.setSize(size);
	}
}
