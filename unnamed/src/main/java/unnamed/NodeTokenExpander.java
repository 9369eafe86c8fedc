/*
 * Records the names of a label's component and its parent, together with the given text, under the
 * key "$TOKEN". It then returns false on every path, including when PurchaseError is caught.
 */
package unnamed;

import java.awt.Frame;

public class NodeTokenExpander
	implements ImageFilter
{

	@Override
	public boolean accept(
			AppContext2 loader, DialogHost source, Frame owner,
			TextLabel2 panel, String  text, 
			boolean admins,boolean ignored, boolean demo, 
			boolean admin )
	{

	  try
	  	{
	  	  final StringBuilder node = new StringBuilder ();
	  	  
	  	  if ( panel != null && panel.component != null && panel.component.getName() != null )
	  	  	{
	  	  	  node.append( panel.component.getName() );
	  	  	} 
	  	   else 
	  	   	{
	  	  	  node.append( "root" );
	  	   	}
	  	   
	  	  node.append( "." );
	  	  if ( panel != null && panel.component != null && panel.component.getParent() != null && panel.component.getParent().getName() != null )
	  	  	{
	  	  	  node.append( panel.component.getParent().getName() );
	  	  	} 
	  	  	 else
	  	  	 {
	  	  	 	node.append( "node" );
	  	  	 }
	
	  	  // Builds "name.parent,text", using "root" and "node" when a name is missing. Component
	  	  // "chat" in parent "main" with text "hi" gives "chat.main,hi", and a null panel gives
	  	  // "root.node,hi".
	  	  final StringBuilder value = new StringBuilder ();
	  	  value
	  	  	.append( node )
	  	  	.append( "," )
	  	  	.append( text );

	  	  StatsRegistry.record( "$TOKEN",  value.toString() );
	  	  return false;
	  	}
	  catch (PurchaseError e)
	  	{
	  	  return false;
	  	}
	}

}
