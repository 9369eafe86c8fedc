/*
 * Keeps a FragmentTree in step with an ElementNode hierarchy. It registers a whole subtree on
 * construction, removes subtrees, and sets or clears a node's NodeEvent value, ignoring every
 * NodeException.
 */
package unnamed;

public class NodeTreeManager extends FragmentTree {
	public NodeTreeManager() {
	}

	public NodeTreeManager(ElementNode root) {
		this.root = root;
		registerRecursive(root);
	}

	/**
	 * A NodeException ends this call only. The parent's loop then goes on with the next sibling.
	 */
	private final void registerRecursive(ElementNode node) {
		try {
			addNode(node);
			for (ElementNode node2 : node)
				registerRecursive(node2);
		} catch (NodeException e) {
		}
	}

	/**
	 * The node is removed first, then its descendants. If any removal throws, the remaining
	 * descendants stay registered.
	 */
	public synchronized void removeSubtree(ElementNode node) {
		try {
			ElementNode parent = node.getParent();
			if (parent != null)
				parent.indexOfChild(node);
			removeNode(node);
			for (ElementNode child : collectDescendants(node))
				removeNode(child);
		} catch (NodeException e) {
		}
	}

	public void attachHandler(ElementNode node, NodeEvent nodeEvent) {
		try {
			node.setValue(nodeEvent);
		} catch (NodeException e) {
		}
	}

	public void detachHandler(ElementNode node, NodeEvent nodeEvent) {
		try {
			node.removeValue(nodeEvent);
		} catch (NodeException e) {
		}
	}
}
