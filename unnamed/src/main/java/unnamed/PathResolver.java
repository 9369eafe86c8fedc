/*
 * Walks a config tree along a key path and replaces the value at the last key with the session
 * codec's encoding of it.
 */
package unnamed;

public class PathResolver implements ConfigNode.Resolver {

	private final AppContext2 session;
	private final String[] path;
 	
	public PathResolver(AppContext2 globalContext, String[] path) {
		this.session = globalContext;
		this.path = path;
	}

	@Override
	public Object resolve(Object value) {
		ShortIdCodec codecFactory = session.getShortIdCodec();
		ConfigNode root = (ConfigNode) value;
		ConfigNode section = root;
		//resolve the section
		for (int i = 0; i < path.length - 1; i++) {
			section = section.getChild(path[i]);
		}
		// The path needs at least one element. A null encoding leaves the tree untouched and
		// returns null; otherwise the root is returned, modified in place.
		String k = path[path.length - 1];
		String encoded = section.lookup(k);
		String node = codecFactory.encodeText(encoded);
		if (node == null) {
			return null;
		}
		
		section.put(k, node);
		return root;
	}
}
