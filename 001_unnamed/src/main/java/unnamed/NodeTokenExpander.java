package unnamed;

import java.awt.Frame;

public class NodeTokenExpander
	implements ImageFilter
{

	/**
	 * Builds "name.parent,text" and stores it under "$TOKEN". A null panel, node or name falls
	 * back to "root" and "node", giving "root.node,hi" for text "hi". The method always returns
	 * false, including when PurchaseError is caught.
	 */
	@Override
	public boolean accept(
			ImageLoader loader, DialogHost source, Frame owner,
			TextLabel2 panel, String  text, 
			boolean admins,boolean ignored, boolean demo, 
			boolean admin )
	{

	  try
	  	{
	  	  final StringBuilder node = new StringBuilder ();
	  	  
	  	  if ( panel != null && panel.node != null && panel.node.getName() != null )
	  	  	{
	  	  	  node.append( panel.node.getName() );
	  	  	} 
	  	   else 
	  	   	{
	  	  	  node.append( "root" );
	  	   	}
	  	   
	  	  node.append( "." );
	  	  if ( panel != null && panel.node != null && panel.node.getParent() != null && panel.node.getParent().getName() != null )
	  	  	{
	  	  	  node.append( panel.node.getParent().getName() );
	  	  	} 
	  	  	 else
	  	  	 {
	  	  	 	node.append( "node" );
	  	  	 }
	
	  	  final StringBuilder value = new StringBuilder ();
	  	  value
	  	  	.append( node )
	  	  	.append( "," )
	  	  	.append( text );

	  	  StatsRegistry.put( "$TOKEN",  value.toString() );
	  	  return false;
	  	}
	  catch (PurchaseError e)
	  	{
	  	  return false;
	  	}
	}

}
