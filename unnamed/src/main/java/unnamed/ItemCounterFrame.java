/*
 * Shows a window where the user spreads a limited budget of positive and negative counts over a
 * fixed set of named items, then hands the result to a controller. The caller fills the window
 * through addItem; the window is packed and shown only when the last of maxItems items arrives.
 * Typing in the search field filters the list by prefix, and picking a list entry copies it into
 * the field. The "+" and "-" buttons change the count of the item the field names exactly, drawing
 * on or refunding the shared budgets. The done button submits the title, items and counts
 * together.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

public class ItemCounterFrame extends MainWindow2 implements ItemListener, KeyListener, FocusListener, ComponentHost {
    /**
     * Parallel arrays of length maxItems: slot i holds an item name, its info label and its signed
     * count, filled in order by addItem.
     */
    private String[] items;
    private int[] counts;
    private String[] labels;
    private List itemList;
    private TextLabel2 infoArea;
    private TextLabel2 resultArea;
    private TextLabel2 headerArea;
    private TextField searchField;
    private Button addButton;
    private Button removeButton;
    private Button doneButton;
    private AppContext2 controller;
    /**
     * Item count the window expects, fixed by the constructor and used to size all three arrays.
     */
    private int maxItems;
    /**
     * Next free slot in the parallel arrays; the window opens when it reaches maxItems.
     */
    private int addedCount;
    /**
     * Starts at 100 and addItem lowers it to the length of the shortest item, so it ends as
     * min(100, shortest item length).
     */
    private int maxLabelLength;
    /**
     * Per-item caps: a count may rise to maxPositiveCount or fall to -maxNegativeCount.
     */
    private int maxPositiveCount;
    private int maxNegativeCount;
    /**
     * Remaining budgets. Raising a count from zero or above spends one positive unit, and lowering
     * it from zero or below spends one negative unit. Moving a count back toward zero refunds one
     * unit.
     */
    private int totalPositive;
    private int totalNegative;
    private Panel contentPanel;
    /**
     * Number of padding lines kept in the positive section, capped at seven by updateResult; the
     * constructor also uses it as the starting positive budget.
     */
    private int visibleRows;
    private String title;

    /**
     * Builds the two-column layout but leaves the arrays empty; nothing is shown until addItem has
     * received maxItems items.
     */
    public ItemCounterFrame(int maxItems, int visibleRows, int totalNegative, int maxPositiveCount, int maxNegativeCount, String title, AppContext2 controller) {
        super(LocalText.getTextById(53) + title);
        this.maxLabelLength = 100;
        this.contentPanel = new Panel();
        this.maxItems = maxItems;
        this.visibleRows = visibleRows;
        this.maxPositiveCount = maxPositiveCount;
        this.maxNegativeCount = maxNegativeCount;
        this.title = title;
        this.controller = controller;
        this.setBackground(Color.lightGray);
        this.setResizable(false);
        this.move(30, 20);
        this.setLayout((new AlignLayout(64, 0, 0)));
        this.contentPanel.setLayout(new AlignLayout(64, 0, 0));
        Panel outerPanel = new Panel(new BorderLayout());
        this.contentPanel.add(outerPanel);
        this.add(this.contentPanel);
        Panel mainPanel = new Panel(new BorderLayout(6, 6));
        outerPanel.add("Center", mainPanel);
        // The four 6x6 TabButtons on the sides of outerPanel serve only as a margin around
        // mainPanel.
        outerPanel.add("North", TabButton.withSize(6, 6));
        outerPanel.add("South", TabButton.withSize(6, 6));
        outerPanel.add("East", TabButton.withSize(6, 6));
        outerPanel.add("West", TabButton.withSize(6, 6));
        Panel resultPanel = new Panel(new BorderLayout(6, 6));
        Panel columnsPanel = new Panel(new GridLayout(1, 2, 6, 6));
        mainPanel.add("Center", columnsPanel);
        this.addedCount = 0;
        this.totalNegative = totalNegative;
        // The positive budget starts at visibleRows, not at a separate argument.
        this.totalPositive = visibleRows;
        this.counts = new int[this.maxItems];
        this.items = new String[this.maxItems];
        this.labels = new String[this.maxItems];
        this.headerArea = new TextLabel2(controller, 30, 300, true, true, false, null, this, this);
        this.headerArea.setFixedSize(580, 95);
        this.infoArea = new TextLabel2(controller, 30, 300, true, true, false, null, this, this);
        this.infoArea.setFixedSize(200, 80);
        this.resultArea = new TextLabel2(controller, 30, 300, true, true, false, null, this, this);
        this.resultArea.setFixedSize(200, 60);
        this.resultArea.setBackground(Color.lightGray);
        mainPanel.add("North", this.headerArea);
        Font listFont = AppletUtils.getDefaultFont(false, false, 16);
        this.itemList = new List(14);
        this.itemList.setFont(listFont);
        this.itemList.addItemListener(this);
        // Placeholder entry; filterItems clears it once all items are added.
        this.itemList.add(LocalText.getTextById(54));
        Panel selectionPanel = new Panel(new BorderLayout(6, 6));
        Panel listPanel = new Panel(new BorderLayout(6, 6));
        Panel editPanel = new Panel(new BorderLayout(6, 6));
        TabButton selectionTitle = new TabButton(LocalText.getTextById(55));
        selectionTitle.setFont(AppletUtils.getDefaultFont(false, false, 20));
        selectionTitle.setBackground(Color.lightGray);
        selectionTitle.setForeground(Color.blue);
        selectionPanel.add("North", selectionTitle);
        selectionPanel.add("Center", listPanel);
        listPanel.add("North", editPanel);
        Font controlFont = AppletUtils.getDefaultFont(false, false, 18);
        this.searchField = new TextField();
        this.addButton = new Button(" + ");
        this.removeButton = new Button(" - ");
        this.addButton.setForeground(Color.green);
        this.removeButton.setForeground(Color.red);
        this.addButton.setFont(controlFont);
        this.removeButton.setFont(controlFont);
        this.searchField.setFont(controlFont);
        this.searchField.addKeyListener(this);
        this.searchField.addFocusListener(this);
        Panel searchPanel = new Panel(new BorderLayout(3, 3));
        searchPanel.add("West", this.removeButton);
        searchPanel.add("East", this.addButton);
        searchPanel.add("Center", this.searchField);
        editPanel.add("North", searchPanel);
        editPanel.add("Center", this.infoArea);
        editPanel.setBackground(Color.lightGray);
        listPanel.add("Center", this.itemList);
        this.doneButton = new Button(LocalText.getTextById(56));
        this.doneButton.setFont(controlFont);
        resultPanel.add("Center", this.resultArea);
        resultPanel.add("South", this.doneButton);
        columnsPanel.add(selectionPanel);
        columnsPanel.add(resultPanel);
        this.headerArea.setText(LocalText.getTextById(99), true,
                false);
        // Closing the window discards it without calling submit, so counts are lost unless done
        // was pressed.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                try {
                    ItemCounterFrame.this.dispose();
                } catch (UiException2 ignored) {
                }

            }
        });
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            String selected = this.itemList.getSelectedItem();
            // Entries starting with "..." are the match-count lines added by filterItems, not item
            // names, so they must not be copied into the field.
            if (selected != null && !selected.startsWith("...")) {
                this.searchField.setText(selected);
            }
            this.updateInfo();
        } catch (UiException2 ignored) {
        }
    }

    /**
     * Lists every item whose lowercase form starts with the trimmed, lowercased field text. An
     * empty query therefore matches all items.
     */
    private final void filterItems() {
        String query = this.searchField.getText().trim().toLowerCase();
        Vector<String> matches = new Vector<>();

        for (int index = 0; index < this.items.length; ++index) {
            String item = this.items[index];
            if (item.toLowerCase().startsWith(query)) {
                matches.addElement(item);
            }
        }

        this.itemList.clear();
        // Too many matches for a short query: show only how many there are
        if (this.itemList.getRows() < matches.size() && query.length() < this.maxLabelLength && this.maxItems > 100) {
            this.itemList.addItem(LocalText.getTextById(101));
            this.itemList.addItem(new StringBuilder().append("... ").append(matches.size()).append(LocalText.getTextById(102)).toString());
        } else if (matches.size() == 0) {
            this.itemList.addItem(LocalText.getTextById(100));
        } else {
            for (int index = 0; index < matches.size(); ++index) {
                this.itemList.addItem(matches.elementAt(index));
            }
        }
    }

    /**
     * Shows the label of the item named exactly by the field, or a fallback text when there is no
     * such item.
     */
    public void updateInfo() {
        String prefix = "_Info:_#";
        // findIndex does not trim, so trailing spaces that filterItems ignores make this lookup
        // fail.
        int index = this.findIndex();
        String text;
        if (index >= 0) {
            text = new StringBuilder().append(prefix).append(this.labels[index]).toString();
        } else {
            text = new StringBuilder().append(prefix).append(LocalText.getTextById(103)).toString();
        }

        this.infoArea.document.clear(true);
        this.infoArea.setText(text, true, false);
    }

    /**
     * Rebuilds the whole result text from counts on each call, so it stays correct however the
     * counts were changed.
     */
    public void updateResult() {
        String header = LocalText.getTextById(104);
        String positiveText = new StringBuilder().append(LocalText.getTextById(105)).append(this.totalPositive)
                .append(")#\u00b012D\u00b0 \u00b0r\u00b0#").toString();
        String negativeText = new StringBuilder().append(LocalText.getTextById(106)).append(this.totalNegative)
                .append(")#\u00b012D\u00b0 \u00b0r\u00b0#").toString();
        // Positive entries are padded with empty lines up to at most seven lines
        int remainingLines = this.visibleRows > 7 ? 7 : this.visibleRows;

        // Items keep their array order; zero counts appear in neither section.
        for (int index = 0; index < this.maxItems; ++index) {
            if (this.counts[index] > 0) {
                positiveText = new StringBuilder().append(positiveText)
                        .append(AppContext2.formatName(this.items[index], false, "m", "w")).append(" _(")
                        .append(this.counts[index]).append(")_#").toString();
                --remainingLines;
            } else if (this.counts[index] < 0) {
                negativeText = new StringBuilder().append(negativeText)
                        .append(AppContext2.formatName(this.items[index], false, "m", "w")).append(" _(")
                        .append(this.counts[index]).append(")_#").toString();
            }
        }

        // Example: with visibleRows 5 and two positive items, three padding entries are added.
        // With more positive items than the cap, remainingLines is zero or below and nothing is
        // added.
        for (; remainingLines > 0; --remainingLines) {
            positiveText = new StringBuilder().append(positiveText).append(" #").toString();
        }

        // Clearing and setting the text inside one lock keeps another locked caller from
        // interleaving between the two steps.
        synchronized (this) {
            this.resultArea.document.clear(true);
            this.resultArea.setText(new StringBuilder().append(header).append(positiveText)
                    .append("\u00b0-\u00b0").append(negativeText).toString(), true, false);
        }
    }

    /**
     * Calls after the arrays are full are ignored.
     */
    public void addItem(String item, String label) {
        if (this.addedCount < this.maxItems) {
            this.itemList.add(item);
            this.items[this.addedCount] = item;
            this.labels[this.addedCount] = label;
            this.counts[this.addedCount] = 0;
            this.addedCount += 1;
            if (item.length() < this.maxLabelLength) {
                this.maxLabelLength = item.length();
            }

            if (this.addedCount == this.maxItems) {
                this.pack();
                this.show();
                // With a null event, itemStateChanged only refreshes the info area from the
                // current field text.
                this.itemStateChanged((ItemEvent) null);
                this.updateResult();
                // Replaces the list entries added one by one above with the filtered view for the
                // current query.
                this.filterItems();
            }
        }
    }

    /**
     * Returns the first slot whose name equals the field text ignoring case, or -1. It scans all
     * maxItems slots, so it relies on them all being filled.
     */
    private final int findIndex() {
        String text = this.searchField.getText();
        if (text != null) {
            for (int index = 0; index < this.items.length; ++index) {
                if (text.equalsIgnoreCase(this.items[index])) {
                    return index;
                }
            }
        }

        return -1;
    }

    /**
     * Every action is first rebroadcast on the shared event bus. Done returns true, while the "+"
     * and "-" cases still fall through to the superclass.
     */
    @Override
    public boolean action(Event event, Object arg) {
        AppContext2.eventBus.firePropertyChange("GLOBAL_AWT_EVENT", (Object) null, event);
        if (event.target == this.doneButton) {
            this.controller.submit(this.title, this.items, this.counts);
            this.dispose();
            return true;
        }

        // Nothing happens unless the field names an item exactly.
        if (event.target == this.addButton || event.target == this.removeButton) {
            int index = this.findIndex();
            if (index >= 0) {
                if (event.target == this.addButton) {
                    // Example: maxPositiveCount 3, totalPositive 5, count 2 gives count 3 and
                    // totalPositive 4. A second press leaves both unchanged because 3 is not below
                    // 3.
                    if (this.counts[index] >= 0) {
                        if (this.totalPositive > 0 && this.counts[index] < this.maxPositiveCount) {
                            this.counts[index] = this.counts[index] + 1;
                            --this.totalPositive;
                        }
                    } else {
                        this.counts[index] = this.counts[index] + 1;
                        ++this.totalNegative;
                    }
                } else if (this.counts[index] <= 0) {
                    if (this.totalNegative > 0 && -this.counts[index] < this.maxNegativeCount) {
                        this.counts[index] = this.counts[index] - 1;
                        --this.totalNegative;
                    }
                } else {
                    this.counts[index] = this.counts[index] - 1;
                    ++this.totalPositive;
                }

                this.updateResult();
            }
        }

        return super.action(event, arg);
    }

    /**
     * 201 is the AWT Event.WINDOW_DESTROY id, so the old-style close event also disposes the
     * window.
     */
    @Override
    public boolean handleEvent(Event event) {
        AppContext2.eventBus.firePropertyChange("GLOBAL_AWT_EVENT", (Object) null, event);
        if (event.id == 201) {
            this.dispose();
        }

        return super.handleEvent(event);
    }

    @Override
    public void keyPressed(KeyEvent event) {
    }

    /**
     * Filtering runs on release so that getText already includes the key just typed.
     */
    @Override
    public void keyReleased(KeyEvent event) {
        this.filterItems();
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    /**
     * Selecting the whole text lets a new query replace the old one at the first keystroke.
     */
    @Override
    public void focusGained(FocusEvent event) {
        try {
            this.searchField.selectAll();
        } catch (UiException2 ignored) {
        }

    }

    @Override
    public void focusLost(FocusEvent event) {
    }

    /**
     * Delegates placement of hosted components into contentPanel, with 0 as the last argument;
     * failures are swallowed.
     */
    @Override
    public void setComponents(Component[] components) {
        try {
            WhoisRequestManager.addComponents(this.contentPanel, components, 0);
        } catch (UiException2 ignored) {
        }

    }

    /**
     * The factory is not used; the component is simply added like any other.
     */
    @Override
    public void registerFactory(Component component, ComponentHost.ComponentFactory factory) {
        Component[] components = new Component[]{component};
        this.setComponents(components);
    }

    /**
     * Bounds sit at origin 0,0 with the panel's current size, or null if the size cannot be read.
     */
    @Override
    public Rectangle getContentBounds() {
        try {
            return new Rectangle(this.contentPanel.getSize());
        } catch (UiException2 ignored) {
            return null;
        }
    }

    @Override
    public void removeComponents(Component[] components) {
        try {
            WhoisRequestManager.removeComponents(this.contentPanel, components);
        } catch (UiException2 ignored) {
        }

    }

    @Override
    public Container getContainer() {
        return this.contentPanel;
    }

    /**
     * This window reports no root dialog host.
     */
    @Override
    public DialogHost getRoot() {
        return null;
    }
}
