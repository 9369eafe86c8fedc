/*
 * Keeps an id index of element nodes plus three side tables that attach NodeEvents to nodes (data
 * and layout) or to sprites, and walks a node's children to collect descendants or their sprites.
 * The by-id getters, descendant queries and effect methods all resolve ids through nodesById, so a
 * node must first be registered with addNode. The effect methods gather a subtree's nodes into one
 * list and hand the effects to the sizer of each non-null sprite in it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FragmentTree {

	public ElementNode root;

	public ElementNode getRoot() {
		return root;
	}

	/**
	 * Index from each node's getText value to the node, filled only by addNode and emptied by
	 * removeNode.
	 */
	public final Map<String, ElementNode> nodesById = new HashMap<String, ElementNode>();

	public final Map<ElementNode, NodeEvents> nodeData = new HashMap<ElementNode, NodeEvents>();


	public final Map<Sprite, NodeEvents> contentData = new HashMap<Sprite, NodeEvents>();
	public final Map<ElementNode, NodeEvents> nodeLayouts = new HashMap<ElementNode, NodeEvents>();

	public synchronized void addNode(ElementNode node) {
		if (node != null) {
			String id = node.getText();
			// A null node is ignored without error, but a null or empty id throws, so every key in
			// nodesById is non-empty.
			if ((id == null) || (id.length() <= 0)) {
				throw new IllegalArgumentException("Node without id [" + node
						+ "]");
			}
			// put overwrites, so after a duplicate id only the latest node is reachable by that
			// id.
			nodesById.put(node.getText(), node);
		}
	}

	public synchronized void removeNode(ElementNode node) {
		// Clears the id index and both node-keyed tables; contentData is keyed by sprite and is
		// not touched here.
		nodesById.remove(node.getText());

		nodeData.remove(node);
		nodeLayouts.remove(node);
	}

	public ElementNode findNode(String id) {
		return nodesById.get(id);
	}

	public Sprite findContent(String id) {
		// Gives the node's getPage sprite, or null when no node is registered under the id.
		ElementNode node = findNode(id);
		return node != null ? node.getPage() : null;
	}

	public void putNodeData(ElementNode node, NodeEvents nodeData) {
		this.nodeData.put(node, nodeData);
	}

	public void putContentData(Sprite content, NodeEvents contentData) {
		this.contentData.put(content, contentData);
	}

	public void putNodeLayout(ElementNode node, NodeEvents nodeLayout) {
		this.nodeLayouts.put(node, nodeLayout);
	}

	public NodeEvents getNodeData(ElementNode node) {
		return this.nodeData.get(node);
	}

	public NodeEvents getNodeDataById(String nodeId) {
		// For an unknown id findNode returns null, and the HashMap then looks up the null key.
		return this.nodeData.get(findNode(nodeId));
	}

	public NodeEvents getContentData(Sprite content) {
		return this.contentData.get(content);
	}

	public NodeEvents getNodeLayout(ElementNode node) {
		return this.nodeLayouts.get(node);
	}

	public NodeEvents getNodeLayoutById(String nodeId) {
		ElementNode node = findNode(nodeId);
		return this.nodeLayouts.get(node);
	}

	public boolean hasNode(String id) {
		return findNode(id) != null;
	}

	public static List<ElementNode> collectDescendants(ElementNode root) {
		return collectDescendantsExcluding(root, (String[]) null);
	}

	public List<ElementNode> descendantsExcluding(String root, String... exclude) {
		return collectDescendantsExcluding(this.findNode(root), exclude);
	}

	/**
	 * Collects in pre-order: each child, then all of that child's descendants, never root itself.
	 * exclude is compared only with the ids of root's direct children; a skipped child drops its
	 * whole subtree, while deeper nodes come from collectDescendants without the filter. Example:
	 * children A (holding B) and C with exclude C gives [A, B].
	 */
	public static List<ElementNode> collectDescendantsExcluding(
			ElementNode root, String... exclude) {
		List<ElementNode> list = new ArrayList<ElementNode>();

		if (root != null) {
			nodes: for (ElementNode node : root) {
				if (exclude != null) {
					for (String excluded : exclude) {
						if (excluded.equals(node.getText())) {
							// skip node
							continue nodes;
						}
					}
				}
				list.add(node);
				list.addAll(collectDescendants(node));
			}
		}

		return list;
	}

	public List<ElementNode> descendantsById(String rootId) {
		ElementNode root = null;
		root = findNode(rootId);
		return FragmentTree.collectDescendants(root);
	}

	/**
	 * Same pre-order walk as collectDescendants but keeps only non-null sprites; root's own sprite
	 * is left out, and a null root gives an immutable empty list.
	 */
	public static List<Sprite> collectContents(ElementNode root) {
		if (root == null) {
			return Collections.emptyList();
		}

		List<Sprite> list = new ArrayList<Sprite>();
		for (ElementNode node : root) {
			Sprite content = node.getPage();
			if (content != null) {
				list.add(content);
			}
			list.addAll(collectContents(node));
		}

		return list;
	}

	public void applyToRoot(Effect effect) {
		applyToSubtree(getRoot(), effect);
	}

	public void applyToNode(String nodeId, Effect effect) {
		ElementNode root = findNode(nodeId);
		applyToSubtree(root, effect);
	}

	public void applyToNodeAll(String nodeId, Effect[] effects) {
		ElementNode root = findNode(nodeId);
		applyToSubtreeAll(root, effects);
	}

	public static void applyToSubtree(ElementNode root, Effect effect) {
		applyToSubtreeAll(root, new Effect[] { effect });
	}

	/**
	 * collectDescendants always returns a fresh ArrayList, so appending root is allowed; a null
	 * root yields an empty list and no effect runs.
	 */
	public static void applyToSubtreeAll(ElementNode root, Effect[] effects) {
		List<ElementNode> nodes = collectDescendants(root);
		if (root != null) {
			nodes.add(root);
		}
		applyToList(nodes, effects);
	}

	public static void applyToList(List<ElementNode> nodes, Effect[] effects) {
		for (ElementNode node : nodes) {
			Sprite content = node.getPage();
			if (content != null) {
				// All effects go to one sprite before the next node's sprite is handled.
				content.sizer.applyEffects(effects);
			}
		}
	}

	public static void applyToListSingle(List<ElementNode> nodes, Effect effect) {
		for (ElementNode node : nodes) {
			Sprite content = node.getPage();
			if (content != null) {
				content.sizer.applyEffect(effect);
			}
		}
	}

	/** Quest callers' names: the sprite shown by the node with this id. */
	public Sprite getSprite(String id) {
		return findContent(id);
	}

	/** The node with this id, as handed to attachHandler/detachHandler. */
	public ElementNode getKey(String id) {
		return findNode(id);
	}

	/** The events stored for the node with this id. */
	public NodeEvents getNode(String id) {
		return getNodeDataById(id);
	}

	/** All descendants of the node with this id, in the order of descendantsById. */
	public List<ElementNode> getChildren(String id) {
		return descendantsById(id);
	}

	/** Runs the keyframe on every sprite of the subtree, the node itself last. */
	public void addKeyframe(String id, Effect effect) {
		applyToNode(id, effect);
	}

	@Override
	public String toString() {
		Object[] titleParts = new Object[1];
		titleParts[0] = root;
		// The array is passed as the varargs array itself, so root fills the single %s.
		return String.format("Fragment [root=%s]", titleParts);
	}

	/**
	 * Removes in place every node whose id starts with any of the prefixes; a null prefix array
	 * leaves the list unchanged, and the list's iterator must support remove.
	 */
	public static void removeIdPrefixes(List<ElementNode> nodes,
			String... prefixes_) {
		if (prefixes_ == null) {
			return;
		}
		for (Iterator<ElementNode> iterator = nodes.iterator(); iterator
				.hasNext();) {
			ElementNode node = iterator.next();
			for (String prefix : prefixes_) {
				String id = node.getText();
				if (id.startsWith(prefix)) {
					iterator.remove();
					// Stops at the first matching prefix so iterator.remove is not called twice
					// for one node, which would throw IllegalStateException.
					break;
				}
			}
		}
	}

}
