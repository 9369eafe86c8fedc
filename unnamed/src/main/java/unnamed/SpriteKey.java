/*
 * Pairs a string key with mutable per-sprite state (order, two byte lists, level, flag, several
 * byte and int fields). Equality compares only the key.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SpriteKey {

	public final String key;
	public int order;
	public List<Byte> data;
	public List<Byte> buffer;
	public int level;
	public boolean flag;
	public byte kind;
	public byte mode;
	public byte mark;
	public int count;
	public int limit;

	public SpriteKey(String key) {
		this.key = key;
		this.order = -1;
		this.data = new ArrayList<>();
		this.buffer = new ArrayList<>();
		this.flag = false;
		this.level = 0;
		this.kind = 0;
		this.mode = 0;
		this.mark = -1;
		this.count = -1;
		this.limit = -1;
	}

	/**
	 * Copies every field except the key; data and buffer refer to the same list objects as in
	 * that, so changes through either key show in both.
	 */
	public SpriteKey(String key, SpriteKey that) {
		this.key = key;
		this.order = that.order;
		this.data = that.data;
		this.buffer = that.buffer;
		this.flag = that.flag;
		this.level = that.level;
		this.kind = that.kind;
		this.mode = that.mode;
		this.mark =that.mark;
		this.count =that.count;
		this.limit = that.limit;
	}

	/**
	 * A key only ever equals another SpriteKey with an equal key string.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SpriteKey)
			if (((SpriteKey)o).key.equals(this.key))
				return true;
		return false;
	}

}
