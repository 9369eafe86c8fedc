package unnamed;

import java.awt.Component;
import java.util.List;

/**
 * Updates the text panels of opened frames from frame string messages,
 * both in the Whois2Edit window and in the other opened frames.
 */
public class FrameStringHandler implements MessageListener {

    private static final String CUT_START_MARKER = "°>{TPCutMarkerStart}<°";
    private static final String CUT_END_MARKER = "°>{TPCutMarkerEnd}<°";
    
    // The ConfigNode commands to handle
    private static final Object[] REGISTERED_COMMANDS = new Object[] {
	"OPEN_REUSE_FRAMESTRING",
	"UPDATE_OPENED_FRAMESTRING"
    };
	
    private final AppContext2 app;
    
    
    public FrameStringHandler( AppContext2 app ) {
	this.app = app;
	app.dispatcher.register( REGISTERED_COMMANDS, this );
    }
    
    
    /**
     * Handles the ConfigNode messages in the {@link FrameStringHandler#REGISTERED_COMMANDS} list
     * by extracting the frame string and copying it into the {@link TextLabel2} panel
     * with the given panel id.
     * True specifies that the message was handled.
     */
    @Override
    public boolean onMessage( Payload payload ) {
	if ( !( payload instanceof ConfigNode ) ) {
	    return false; /* not handled */
	}
	
	final ConfigNode node = (ConfigNode) payload;

	if ( !( node.isCommand( "OPEN_REUSE_FRAMESTRING" ) || 
		node.isCommand( "UPDATE_OPENED_FRAMESTRING" ) 
	    ) ) {
	    return false; /* not handled */
	}
	
	// Without a target panel id, the node is left for other listeners.
	final String panelID = node.getString( "UPDATE_PANELID" );
	if ( panelID == null ) {
	    return false; /* not handled */
	}
	
	final boolean isVisible = node.getBoolean( "FOCUS" );
	    
	final String newFrameID = node.getString( "OPENED_FS_ID" );
	final String fsString = node.getString( "FS_STRING" );
	String innerContent = null;
	
	if ( node.isCommand( "UPDATE_OPENED_FRAMESTRING" ) ) {
	    innerContent = fsString;
	} else {
	    // fsString must be non-null for OPEN_REUSE_FRAMESTRING, or indexOf throws.
	    final int cutStartIndex = fsString.indexOf( CUT_START_MARKER );
	    final int cutEndIndex = fsString.indexOf( CUT_END_MARKER );
	    if ( cutStartIndex >= 0 && cutEndIndex >= 0 ) {
		// Both markers are cut off. If
		// end comes before start, substring throws.
		innerContent = fsString.substring( cutStartIndex + CUT_START_MARKER.length(), cutEndIndex );
	    }
	}

	if ( innerContent == null ) {
	    return false; /* not handled */
	}
	
	// Two cases, isWhois2EditWindow or not
	
	if ( "Whois2Edit".equals( newFrameID ) &&
		node.isCommand( "UPDATE_OPENED_FRAMESTRING" )  ) {
	    final WhoisEditWindow whois2EditWindow = this.app.getWhoisEditWindow();
	    if ( whois2EditWindow != null ) {
		final TextLabel2 currentTextPanel = whois2EditWindow.getTextPanel( panelID );
		// getTextPanel must return a panel for this id, or setText throws.
		currentTextPanel.setText( innerContent, false );
		if ( isVisible ) {
		    AppletUtils.showFrame( whois2EditWindow );
		}
	    }
	} else {	
	    final List potentialFrames = ControlPanel.findByName( newFrameID, this.app );
	    
	    if ( !potentialFrames.isEmpty() ) {
		
		for ( Object obj : potentialFrames ) {
		    
		    final ControlPanel frame = (ControlPanel) obj;
		    final Component findById = frame.findComponent( panelID );
		    // Frames without a TextLabel2 under this id are skipped without error.
		    if ( findById instanceof TextLabel2 ) {
			final TextLabel2 depth2TextLabel2 = (TextLabel2) findById;
			depth2TextLabel2.setText( innerContent, false );
			if ( isVisible ) {
			    AppletUtils.showFrame( frame );
			}
		    }
		}
	    } else if ( !node.isCommand( "UPDATE_OPENED_FRAMESTRING" ) ) {
		return false; /* no frame found to reuse */
	    }
	} // END: Non-Whois2EditWindow Cases
	
	return true;
    }

}
