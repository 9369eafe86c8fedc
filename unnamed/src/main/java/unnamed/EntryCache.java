/*
 * Keeps one LoopingAudioClip per path, creating each on first request with the shared capacity and
 * ClientContext. Closing the cache makes lookups return null and stops every cached clip.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EntryCache {
	private Map<String, LoopingAudioClip> entries;
	private int capacity;
	private ClientContext source;
	private boolean closed;
	public EntryCache(ClientContext source, int maxClips) {
		this.source = source;
		this.capacity = maxClips;
		this.entries = new HashMap<String, LoopingAudioClip>();
		this.closed = false;
	}
	/**
	 * On a miss the clip is created and stored even while closed; closed only changes what is
	 * returned, so reopening returns that same clip.
	 */
	public LoopingAudioClip obtain(String path) {
		LoopingAudioClip clip = entries.get(path);
		if (clip == null) {
			clip = new LoopingAudioClip(path,capacity,source);
			entries.put(path, clip);
		}
		return (closed) ? null : clip;
	}
	public void invalidateAll() {
		for (LoopingAudioClip clip : entries.values()) {
			clip.stopAll();
		}
	}
	/**
	 * Drops the clips without stopping them; call invalidateAll first if they must stop.
	 */
	public void clearEntries() {
		entries.clear();
	}
	/**
	 * Closing stops every cached clip, but reopening with false does not restart them.
	 */
	public void setClosed(boolean closed) {
		this.closed = closed;
		if (this.closed) {
			invalidateAll();
		}
	}
}
