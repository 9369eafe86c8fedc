/*
 * Holds client settings in an insertion-ordered map seeded with defaults, and registers with the
 * renderer for CONFIGURATION messages. Each such message merges its KEY_VALUE entries into the map
 * and then fires an UPDATE_CLIENT_CONFIG property change carrying the map. Typed getters read
 * values back, converting stored text or numbers. Feature entries are gathered into a set that
 * hasFeature queries.
 */
package unnamed;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ClientConfig implements MessageListener {
	
	private static final Object[] configurationArgs = new Object[] { "CONFIGURATION" };
	
	private final Map<String, Object> settings;
	private final AppContext app;
	
	// consts for settings keys
	public static final String oneTimePwdKey = "photoGallery.oneTimePwd";
	
	public ClientConfig(final AppContext app ) {
		this.app = app;
		
		settings = new LinkedHashMap<String, Object>();
		initDefaults(settings);
		
		app.getRenderer().register( configurationArgs, this );
	}
	
	private final void initDefaults(final Map<String, Object> settings ) {
		settings.put( "photoServletPath", "fotos/photos.example" );
		settings.put( "activateLatencyMeasurements", "false" );
		// Stored as a Long, so getLong returns 60000 through its Number branch without parsing.
		settings.put( "latencyMeasurementsSendTimeout", (long)(60*1000) ); // 60 seconds timeout
		settings.put( "showIgMessageAttachment", "  °r12°_°>icons/ignore/antworten_bright...recolor_T.h_0.png<BB>_hAntworten|/pp $NICK<°_  °r12°_°>icons/ignore/ignore_bright...recolor_T.h_0.png<BB>_hIgnorieren|/ig $NICK<°_" );
	}
	
	@Override
	public boolean onMessage(final Payload message) {
		// configuration initialized or updated
		if ( message instanceof ConfigNode ) {
			final ConfigNode configNode = (ConfigNode)message;
			final Map<String, Object> settings = this.settings;
			
			// Each vector element is a ConfigNode with KEY and VALUE strings; a later entry
			// overwrites an earlier one for the same key.
			final Vector keyValueVector = configNode.getVector("KEY_VALUE");
			final Iterator keyValueIt = keyValueVector.iterator();
			// False until the first feature entry of this message, so that entry starts a fresh
			// set and later ones in the same message add to it; features from earlier messages are
			// dropped.
			boolean artificallyAddedFeature = false;
			
			while ( keyValueIt.hasNext() ) {
				final ConfigNode tmpKV = ( ConfigNode) keyValueIt.next();
				final String key = tmpKV.getString("KEY");
				final String value = tmpKV.getString("VALUE");
				if ( "feature".equals(key) ) {
					Set features = (Set) settings.get(key);
					if ( features == null || !artificallyAddedFeature ) {
						features = new HashSet();
						settings.put( key, features );
						artificallyAddedFeature = true;
					}
					features.add(value);
				} else {
					settings.put( key, value );
				}
			}
			
			notifyConfigChanged(settings);
		}
		// Always reports the message as not consumed, even after applying it.
		return false;
	}
	
	public void notifyConfigChanged(final Map<String, Object> settings) {
		try {
			// The event's source is the image loader, its old value null and its new value this
			// object's own settings map.
			app.getChangeSupport().firePropertyChange( 
							new PropertyChangeEvent(
									app.getImageLoader(), 
									"UPDATE_CLIENT_CONFIG", 
									null,
									this.settings ));
		} catch ( ClientException ex ) {
			;
		}
	}
	
	public String getString( final String key ) {
		String r = null;
		try {
			Object val = settings.get(key);
			if ( val != null ) {
				r = val.toString();
			}
		} catch ( ClientException ex ) {
			;
		}
		return r;
	}
	
	/**
	 * Numbers are truncated with intValue and text is parsed; text that fails to parse leaves the
	 * default, e.g. "42" gives 42 and "abc" gives defaultValue.
	 */
	public int getInt( final String key, final int defaultValue ) {
		int r = defaultValue;
		try {
			Object val = settings.get(key);
			if ( val instanceof Number ) {
				r = ((Number)val).intValue();
			} else {
				if ( val == null ) {
					return defaultValue;
				}
				r = Integer.parseInt(val.toString());
			}
		} catch ( Exception ex ) {
			;
		}
		return r;
	}
	
	public long getLong( final String key, final long defaultValue ) {
		long r = defaultValue;
		try {
			Object val = settings.get(key);
			if ( val instanceof Number ) {
				r = ((Number)val).longValue();
			} else {
				if ( val == null ) {
					return defaultValue;
				}
				r = Long.parseLong(val.toString());
			}
		} catch ( Exception ex ) {
			;
		}
		return r;
	}
	
	/**
	 * A Boolean value, or text that reads "true" in any case; false when missing.
	 */
	public boolean getBoolean( final String key ) {
		Object val = settings.get(key);
		return val instanceof Boolean ? (Boolean) val : Boolean.parseBoolean(String.valueOf(val));
	}
	
	public boolean hasFeature( final String feature ) {
		boolean b = false;
		try {
			b = getFeatures().contains(feature);
		} catch ( ClientException ex ) {
			;
		}
		return b;
	}
	
	/**
	 * A lone String under "feature" is replaced by a one-element set stored back in the map, so
	 * later calls return that same set.
	 */
	public Set<String> getFeatures() {
		final Map<String, Object> settings = this.settings;
		final Object o = settings.get("feature");
		final Set<String> set;
		if ( o instanceof Set<?> ) {
			set = (Set) o;
		} else {
			set = new HashSet<String>();
			settings.put( "feature", set );
			if ( o instanceof String ) {
				set.add( (String) o );
			}
		}
		return set;
	}
	
	public void parseOneTimePwd( final String urlString ) {
		try {
			URL url = new URL(urlString);
			String query = url.getQuery();
			// Drops a leading question mark if present; a URL without a query fails here and is only
			// printed.
			if ( query.startsWith("?") ) {
				query = query.substring(1);
			}
			final String[] pairs = query.split("&");
			for (String pair : pairs) {
					final String[] kv = pair.split("=");
					// The key is matched ignoring case, e.g. query "a=1&PWD=xyz" stores "xyz"; a
					// later pwd pair overwrites an earlier one, and a pwd pair without '=' throws
					// and is only printed.
					if ( "pwd".equalsIgnoreCase( kv[0] )) {
						settings.put(  oneTimePwdKey, kv[1] );
					}
			}
		} catch ( final Exception ex ) {
			ex.printStackTrace();
		}
	}
}
