/*
 * Keeps an unmodifiable view of a supplied list and derives a visible ordering from it: an
 * accepted first item stays in front, then sticky items, then the rest, each group in its original
 * order. setItems must run before refresh, and getItems returns null until then.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilteredItemList implements ItemSource {
	
	private List<ListEntry> items, visibleItems;
	private AppContext2 context;
	
	public FilteredItemList( final AppContext2 context ) {
		this.context = context;
	}
	
	public void setItems( final List<ListEntry> items ) {
		try {
			this.items = Collections.unmodifiableList(items);
			rebuildVisibleItems();
		} catch ( final ListException2 exc ) {
			return;
		}
	}
	
	public List<ListEntry> getItems() {
		return visibleItems;
	}
	
	public void refresh() {
		rebuildVisibleItems();
	}
	
	/**
	 * Recreate the list of visible items.
	 */
	private final void rebuildVisibleItems() {
		final List<ListEntry> visibleItems, stickyItems, items;
		items = new ArrayList<ListEntry>();
		stickyItems = new ArrayList<ListEntry>();
		visibleItems = new ArrayList<ListEntry>();
		if ( this.items.isEmpty() ) {
			this.visibleItems = Collections.unmodifiableList(visibleItems);
			return;
		}
		
		final ListEntry firstItem = this.items.get(0);
		// Example: [A accepted, B, C sticky] gives [A, C, B]; if A's key is null or rejected, A is
		// sorted like the others.
		final boolean hasFirstItem = firstItem.key != null && context.accepts(firstItem.key);
		if ( hasFirstItem ) {
			visibleItems.add(firstItem);
		}
		for ( int i = (hasFirstItem ? 1 : 0);i < this.items.size();++i ) {
			final ListEntry item = this.items.get(i);
			if ( item.sticky ) {
				stickyItems.add( item );
			} else {
				items.add(item);
			}
		}
		visibleItems.addAll(stickyItems);
		visibleItems.addAll(items);
		this.visibleItems = Collections.unmodifiableList(visibleItems);
	}
	
}
