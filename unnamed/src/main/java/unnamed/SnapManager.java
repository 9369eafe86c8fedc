/*
 * Keeps snap attachments by id and a per-nick upload permission cache, both cleared by
 * clearIfUserChanged when the own nickname differs from the last one seen. Router messages update
 * attachment status or upload permissions. Two prompt ids let chat commands and embedded snap
 * links change permissions, open or save snaps. A channel-list filter shows a Snap or SnapInactive
 * item in private chats from the cached permission, requesting it when unknown. getOrCreateSnap
 * parses snap text and asks for the status of new snaps, and setSnapPermission updates matching
 * attachments and tells the server.
 */
package unnamed;

import java.awt.Frame;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class SnapManager implements MessageListener, FramePrompt
{
	public static final String STATUS_KEY = "SNAP_STATUS";
	
	private final AppContext2 client;
	
	/**
	 * Both maps are synchronized wrappers, but compound steps such as get-then-put or copying
	 * values still lock on the map itself, as getOrCreateSnap and setSnapPermission do.
	 */
	private final Map<Long, SnapAttachment> snapsById = Collections.synchronizedMap(new HashMap<Long,SnapAttachment>());
	/**
	 * Keyed by lower-cased nickname; holds the last status received, or a provisional false while
	 * a request is pending.
	 */
	private final Map<String, Boolean> uploadAllowed = Collections.synchronizedMap(new HashMap<String, Boolean>());
	private String currentUser;
	
	public final SafePropertyChangeSupport refresher = new SafePropertyChangeSupport(this);
	
	public static final String CAN_VIEW_KEY = "SNAP_CAN_VIEW";
	public static final String RUNNING_KEY = "SNAP_RUNNING";
	
	public SnapManager(AppContext2 client)
	{
		this.client = client;
		
		client.getMessageRouter().register(new Object[] {"SNAP_STATUS_INFORMATION", "CHANGE_SNAP_UPLOAD_STATUS"}, this);
		client.registerPrompt("embeddedSnap", this);
		client.registerPrompt("fotoblock", this);
		// In a private chat with exactly one other user, this shows Snap when uploads to that user
		// are allowed and SnapInactive otherwise. Ignored users and the own nick get neither item.
		client.getChannelListController().addFilter(new ItemMatcher()
		{
			
			@Override
			public boolean matches(ItemRecord item, SessionHandle frame)
			{
				String name = item.getName();
				
				if( !("Snap".equals(name) || "SnapInactive".equals(name) ))
					return false;
				
				if( frame instanceof PrivateChatFrame == false )
					return false;
				
				Vector user = ((PrivateChatFrame)frame).getChannels();
				
				if( user.size() != 1 )
					return false;
				
				String userName = (String)user.get(0);
				
				if( SnapManager.this.client.isIgnored(userName) || SnapManager.this.client.getNickname().equalsIgnoreCase(userName) )
					return false;

				// Passing true lets an unknown nick trigger a status request; until the answer
				// arrives it counts as not allowed.
				boolean snapAllowed = checkUploadAllowed( userName, true);
				
				return (snapAllowed && "Snap".equals(name)) || ( !snapAllowed && "SnapInactive".equals(name));
			}
		});
	}
	
	/**
	 * Since currentUser starts null, the first call always stores the nick and clears both maps.
	 */
	public void clearIfUserChanged()
	{
		String current = client.getNickname();
		
		// clear data if nick was changed
		if( !current.equals(currentUser) )
		{
			currentUser = current;
			snapsById.clear();
			uploadAllowed.clear();
		}
	}
	
	public SnapAttachment getOrCreateSnap(String snap)
	{
		// Expects text like "{snap}42|name|owner...": the prefix is removed by length without
		// being checked, and splitting on '|' gives id 42, the name and the unescaped owner. Fewer
		// than three fields throws ArrayIndexOutOfBoundsException; a non-numeric id throws
		// NumberFormatException.
		String data = snap.substring("{snap}".length());
		
		String[] split = data.split("\\|");
		
		long id = Long.parseLong( split[0] );
		
		String name = split[1];
		String owner = TextUtils.unescape( split[2] );
		
		boolean requestStatus = false;
		
		SnapAttachment sa;
		// Lookup and insert happen under the map's lock, so two threads parsing the same snap
		// create only one attachment; the request is sent after the lock is released.
		synchronized (snapsById)
		{
			sa = snapsById.get(id);
			
			if(sa == null)
			{
				sa = new SnapAttachment( id, name, owner, snap, this );
				snapsById.put(id, sa);
			
				// only new snaps request their status, except our own non-foto snaps
				if( sa.isFoto() || !owner.equals(client.getNickname()) )
					requestStatus = true;
			}
		}
		
		if(requestStatus)
		{
			ConfigNode pn = client.getRootNode().createMessage("REQUEST_SNAP_STATUS");
			
			pn.addValue("TEXT", snap);
			
			client.sendMessage(pn);
		}
		
		return sa;
	}
	
	@Override
	public boolean onMessage(final Payload payload)
	{
		// Non-ConfigNode payloads and any exception while handling are reported as not handled.
		if(payload instanceof ConfigNode == false)
			return false;
		
		try
		{
			handleStatusMessage( (ConfigNode)payload);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
		
	public void handleStatusMessage(final ConfigNode pn)
	{
		if( pn.isType("SNAP_STATUS_INFORMATION") )
		{
			ConfigNode downloadInfo = pn.getChild("SNAP_DOWNLOAD_INFORMATION");
			
			long snapID = downloadInfo.getLong("FOTO_ID");
			
			SnapAttachment sa = snapsById.get( snapID );
			
			if( sa != null )
				sa.updateFromMessage( pn );
		}
		else if( pn.isType("CHANGE_SNAP_UPLOAD_STATUS") )
		{
			boolean uploadAllowed = pn.valueEquals("SNAP_UPLOAD_STATUS", "ALLOWED");
			
			for(Object nick : pn.getValues("NICKNAME"))
				updateUploadStatus((String)nick, uploadAllowed);
		}
	}
	
	public void updateUploadStatus(String nick, boolean uploadAllowed)
	{
		// don't cache for the current user
		if( client.getNickname().equalsIgnoreCase(nick) )
			return;
				
		// The key is lower-cased so checkUploadAllowed finds it regardless of case.
		this.uploadAllowed.put( nick.toLowerCase(), uploadAllowed );
		
		ChannelListController clc = client.getChannelListController();
		
		// on the event thread, after the window that asked (the answer comes on the reader thread)
		java.awt.EventQueue.invokeLater(() -> {
			clc.closeChannelNamed("Snap");
			clc.closeChannelNamed("SnapInactive");
		});
	}
	
	@Override
	public boolean promptUser(String id, String caption, String question, Frame frame, String defaultAnswer)
	{
		// The caption carries the nick, and a leading '!' allows: "!bob" sets YES for bob, "bob"
		// sets NO. A blank caption is accepted without effect.
		if( "fotoblock".equalsIgnoreCase(id) )
		{
			String nick = caption.trim();
			if(nick.isEmpty())
				return true;
			
			SnapStatus status = SnapStatus.NO;
			
			if( nick.startsWith("!") )
			{
				status = SnapStatus.YES;
				
				nick = nick.substring(1);
			}
			
			setSnapPermission(nick, status);
			
			if( frame instanceof ChatFrame)
				((ChatFrame)frame).getChatView().showInfo("Fotos von " + nick + " wurden " + (status == SnapStatus.YES ? "erlaubt." : "blockiert.") );
			
			return true;
		}
		if( "embeddedSnap".equalsIgnoreCase(id) )
		{
			// The caption is "<id>:<action>", e.g. "42:show" opens the window of snap 42. Unknown
			// ids and missing or unrecognised actions do nothing but still return true; a
			// non-numeric id throws NumberFormatException.
			String[] split = caption.split(":");
			
			long id2 = Long.parseLong(split[0]);
			
			SnapAttachment sa = snapsById.get( id2 );
			
			if( sa != null && split.length > 1 )
			{
				if( "ok".equals(split[1]) )
				{
					setSnapPermission(sa.getName(), SnapStatus.YES );
				}
				else if( "deny".equals(split[1]) )
				{
					setSnapPermission(sa.getName(), SnapStatus.NO );
				}
				else if( "show".equals(split[1]) )
				{
					sa.openWindow();
				}
				else if( "save".equals(split[1]) )
				{
					sa.saveImage( frame );
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	public void setSnapPermission(String nick, SnapStatus status)
	{
		SnapAttachment[] list;
	
		synchronized (snapsById)
		{
			// The values are copied under the lock so the loop can run without holding it while
			// other threads change the map.
			list = snapsById.values().toArray( new SnapAttachment[ snapsById.size() ] );
		}
	
		for ( SnapAttachment sa : list )
		{
			if( nick.equalsIgnoreCase( sa.getName() ) )
			{
				sa.setStatus(status);
			}
		}
		
		// The server message is sent whether or not any local attachment matched.
		ConfigNode pn = client.getRootNode().createMessage("CHANGE_SNAP_STATUS");
		pn.setValue("NICKNAME", nick);
		pn.putValue(SnapManager.STATUS_KEY, status.name() );
		
		client.sendMessage(pn);
	}
	
	public AppContext2 getClient()
	{
		return client;
	}
	
	public boolean checkUploadAllowed(String nick, boolean requestNick)
	{
		// The own nick is never allowed, cached or requested.
		if( client.getNickname().equalsIgnoreCase( nick ) )
			return false;
		
		Boolean allowed = uploadAllowed.get( nick.toLowerCase() );
		if(allowed != null)
		{
			return allowed;
		}
		else if( requestNick )
		{
			// Caching false first makes repeated calls answer from the cache instead of sending
			// duplicate requests while the reply is pending.
			updateUploadStatus( nick, false );
			
			ConfigNode upload = client.getRootNode().createMessage("REQUEST_SNAP_UPLOAD_STATUS");
			upload.addValue("NICKNAME", nick);
			
			client.sendMessage(upload);
		}
		
		return false;
	}
}
