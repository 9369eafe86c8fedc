/*
 * A Composite whose createContext ignores its colour models and hints and returns the same
 * RasterCopyContext on every call; a shared instance is built in the static initializer, left null
 * if ScoreBoardError is thrown.
 */
package unnamed;

import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public class PassThroughComposite implements Composite
{
	private final RasterCopyContext context = new RasterCopyContext();
	public static PassThroughComposite instance;
	
    @Override
    public CompositeContext createContext(ColorModel src, ColorModel dst, RenderingHints hints)
    {
        return context;
    }

    public PassThroughComposite()
    {
    }

    static 
    {
    	try
    	{
    		instance = new PassThroughComposite(); 
    	}
    	catch ( ScoreBoardError e )
    	{
    		
    	}
    }
}
