/*
 * Tree node whose type, flags, name and depth are fixed at construction, while its visibility,
 * index, index list and label can change. The child list and the string arrays are kept and
 * returned as the same references, so any change made through them shows in the node.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class MemberNode {

	public final byte type;
	public final byte flags;
	public final String name;
	public final byte depth;
	public boolean visible;
	private final List<MemberNode> children;
	private int index;
	private List<Integer> indices;
	private String label;
	private String[] keywords;
	private String[] aliases;
	private String[] extras;

	public MemberNode(byte type, byte flags, String name, byte depth, boolean visible, List<MemberNode> children, String label, String[] keywords, String[] aliases, String[] extras) {
		this.type = type;
		this.flags = flags;
		this.name = name;
		this.depth = depth;
		this.visible = visible;
		this.children = children;
		this.label = label;
		this.keywords = keywords;
		this.aliases = aliases;
		this.extras = extras;
		// The index stays -1 until setIndex is called; the index list starts empty, and setIndices
		// replaces it with the caller's list instead of copying it.
		index = -1;
		indices = new ArrayList<Integer>();
	}

	public void setIndices(List<Integer> indices) {
		try {
			this.indices = indices;
		} catch (EffectException e) {
		}
	}

	public List<Integer> getIndices() {
		return indices;
	}

	public List<MemberNode> getChildren() {
		return children;
	}

	public void setIndex(int index) {
		try {
			this.index = index;
		} catch (EffectException e) {
		}
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		try {
			this.label = label;
		} catch (EffectException e) {
		}
	}

	public String[] getKeywords() {
		return keywords;
	}

	public String[] getAliases() {
		return aliases;
	}

	public String[] getExtras() {
		return extras;
	}
}
