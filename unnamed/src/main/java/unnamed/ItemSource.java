/*
 * Declares a source of ListEntry items that can be read, replaced and refreshed.
 */
package unnamed;

import java.util.List;

public interface ItemSource {
    public List<ListEntry> getItems();

    public void refresh();

    public void setItems(List<ListEntry> items);
}
