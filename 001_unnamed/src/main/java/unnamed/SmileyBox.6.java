package unnamed;
import java.awt.KeyEventPostProcessor;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Point2D;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JScrollBar;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener,
		MessageHandler2, PropertyChangeListener, Drawable {
	private static final int MARGIN = 70;
	private static final int ROW_HEIGHT = 42;
	private static final int BORDER = 4;
	private static final int DEFAULT_WIDTH = 326;

	private static final int PADDING2 = 18;
	private static final String TAB_LINE_COMPONENT = "tabLine";
	private static final String contentKey = "content";
	private boolean favsEnabled = true;
	private boolean visible2 = true;
	private int panelWidth = DEFAULT_WIDTH;
	private int panelHeight = 282;
	private String currentTab;
	private boolean busy = false;
	private long lastUpdate;
	private int savedScrollValue;
	private volatile List<String> tabNames = new ArrayList<String>();
	private volatile List<NickEntry> tabs = new ArrayList<NickEntry>();
	private JScrollBar scrollBar = new JScrollBar();
	private final SmileyTabs box;
	private String currentSmiley;
	private SmileyItem[] entries2;
	private String favsCode;
	
	private final class TabFilter implements Filter2 {
        private TabFilter() {
        }

        @Override
        public boolean accept(Object item) {
            if (item instanceof NickEntry) {
                String itemName = ((NickEntry)item).getName4();
                return itemName != null && itemName.startsWith("tab:");
            } else {
                return false;
            }
        }
    }

    private final class SmileyFilter implements Filter2 {
        private SmileyFilter() {
        }

        @Override
        public boolean accept(Object item) {
            try {
                if (item instanceof CandleEditor) {
                    String itemName = ((CandleEditor)item).getName4();
                    return itemName != null && itemName.startsWith("smi:");
                }
            } catch (StateRuntimeException s) {
                return false;
            }

            return false;
        }
    }

    // Sends the favourite toggle command for the given smileys and animates them to or from the favourites tab.
    private final void applyFavourites(final boolean isFav, final Set<String> lst) {
		String result = "/code " + (isFav ? "+SB" : "-SB");
		final List lst2 = new ArrayList();

        String itemName;
		for (Object item : lst) {
			itemName = (String) item;
			// Keeps only the text after the first colon, so "smi:abc" becomes "abc"; a name with
			// no colon stays whole because indexOf returns -1 and substring starts at 0.
			itemName = itemName.substring(itemName.indexOf(":") + 1);
			result = result + " " + itemName;
			SmileyItem command2 = this.box.getEntry((String) item);
			if (command2 != null) {
				command2.enabled = isFav;
			}
		}

		this.getClient().askChoice(result, false, true);
		// While the favourites tab is showing, the changed smileys fly off past the right edge and
		// the tab is rebuilt without them; from any other tab they fly towards or away from the
		// favourites tab sprite.
		if ("Favs".equals(this.currentTab)) {
			if (favsEnabled) {
			    for (Object item : lst) {
			        itemName = (String) item;
			        // The raw set entry is looked up with another "smi:" prefix, unlike the loop
			        // above, which stripped the prefix before use.
			        CandleEditor command3 = (CandleEditor) this.canvas.getSprite("smi:" + itemName);
                    if (command3 != null) {
                        CandleEditor command4 = new CandleEditor(10000, "favEffectSmiley", command3.getBaseUrl(), command3.getFrameUrls(), command3.getOverlayUrls(), spriteContext);
                        command4.setSize(MARGIN, ROW_HEIGHT);
                        canvas.addSprite(command4);
                        Point2D command5 = command3.getCenter();
                        command4.addStep(new MoveStep((int) command5.getX(), (int) command5.getY()));
                        // The second step ends 100 pixels beyond the canvas width, so the copy
                        // leaves the visible area before it finishes.
                        command4.addStep(new MoveStep(700, this.canvas.getWidth() + 100, (int) command5.getY(), 255, true));
                    }
                }
			}

			// Rebuilding starts from every current entry, and each code that matches a changed
			// smiley is dropped, duplicates included.
			Collections.addAll(lst2, this.entries2);
			for(Object item : lst) {
			    itemName = (String) item;
				itemName = itemName.substring(itemName.indexOf(":") + 1);
				Iterator iterator = lst2.iterator();
				while (iterator.hasNext()) {
					if (itemName.equals(((SmileyItem) iterator.next()).code)) {
						iterator.remove();
					}
				}
			}

			this.box.updateTab("Favs", (SmileyItem[]) lst2.toArray(new SmileyItem[lst2.size()]), this.favsCode);
		} else if (favsEnabled) {
			Widget command = this.canvas.getSprite("tab:Favs");
			if (command != null) {
				Point2D command8 = command.getCenter();
				for(Object item : lst) {
				    itemName = (String) item;
					CandleEditor command5 = (CandleEditor) this.canvas.getSprite("smi:" + itemName);
					if (command5 != null) {
						CandleEditor command6 = new CandleEditor(10000, "favEffectSmiley", command5.getBaseUrl(), command5.getFrameUrls(), command5.getOverlayUrls(), spriteContext);
						command6.setSize(70, 42);
						canvas.addSprite(command6);
						Point2D command7 = command5.getCenter();
						// Adding a favourite moves the copy from the smiley to the tab; removing
						// one moves it from the tab back to the smiley.
						if (isFav) {
							command6.addStep(new MoveStep((int) command7.getX(), (int) command7.getY()));
							command6.addStep(new MoveStep(700, (int) command8.getX(), (int) command8.getY(), 255, true));
						} else {
							command6.addStep(new MoveStep((int) command8.getX(), (int) command8.getY()));
							command6.addStep(new MoveStep(700, (int) command7.getX(), (int) command7.getY(), 255, true));
						}
					}
				}
			}
		}

		// Runs on every path, even when no animation was added.
		this.updateFavoriteStar();
	}

	private final void resetSmileyBox() {
		try {
			getClient().askChoice("/code #sb", false, true);
		} catch (StateRuntimeException e) {
		}
	}

	private final void layoutDetails() {
        TextPanel command = (TextPanel) this.canvas.getSprite("details");
        final BaseView command2 = (BaseView) this.canvas.getSprite("detailScrollbar");
        JScrollBar command3 = (JScrollBar) command2.getComponent3();
        Box2 command4 = (Box2) this.canvas.getSprite("detailBox");
        Button3 command5 = (Button3) this.canvas.getSprite("detailsClose");
        // While details are shown, the text area sits 12 pixels narrower and 92 pixels shorter
        // than the panel; for example, 326 by 282 gives 314 by 190, centred at 163, 133.
        if (busy) {
            int commandX = this.panelWidth - 12;
            int commandY = this.panelHeight - 92;
            int comands = commandX / 2 + 6;
            int commands = commandY / 2 + 38;
            command4.setSize(commandX + 8, commandY + 8);
            command4.addStep(new MoveStep(comands, commands));
            int commandMax = command3.getMaximum();
            // Once the scrollbar maximum reaches the visible height, 20 pixels are taken for the
            // scrollbar and the centre moves 10 left to keep the left edge fixed.
            if (commandMax >= commandY) {
                commandX -= 20;
                comands -= 10;
            }
            command.setSize(commandX, commandY);
            command.addStep(new MoveStep(comands, commands));
            // This test is strict while the one above is not, so at equal height the text narrows
            // but the scrollbar and its offset close button stay hidden.
            if (commandMax > commandY) {
                command5.addStep(new MoveStep(this.panelWidth - 40, 50));
                command2.setSize(20, commandY);
                command2.addStep(new MoveStep(this.panelWidth - 15, command2.getHeight3() / 2 + 38));
            } else {
                command5.addStep(new MoveStep(this.panelWidth - 20, 50));
                command2.addStep(new Bounds(0, 0, false));
            }
        } else {
            command.addStep(new Bounds(0, 0, false));
            command4.addStep(new Bounds(0, 0, false));
            command5.addStep(new Bounds(0, 0, false));
            command2.addStep(new Bounds(0, 0, false));
        }

    }

	private final void showDetails(final String text) {
		// Scrolling is reset before the text is loaded, so the content list starts again at the
		// top.
		this.resetScroll();
		TextPanel command5 = (TextPanel) this.canvas.getSprite("details");
		TextPanel2 command6 = command5.getView();
		command6.clear();
		command6.showText(text, false, false);
		// The busy flag must be set before layout, since layoutDetails decides between showing and
		// hiding from it.
		this.busy = true;
		this.layoutDetails();
		this.box.refreshSmileys("details");
	}

	private final void clearDetails() {
        this.currentSmiley = null;
	    this.busy = false;
		TextPanel command5 = (TextPanel) this.canvas.getSprite("details");
		TextPanel2 command6 = command5.getView();
		command6.clear();
		this.layoutDetails();
	}

	private final void resetScroll() {
		this.canvas.forwardToLayers("content");
		this.lastUpdate = 0L;
		// Only the first value is saved, so showing details twice in a row does not overwrite the
		// earlier position with 0.
		if (savedScrollValue == 0) {
			savedScrollValue = this.scrollBar.getValue();
		}
		this.scrollBar.setValue(0);
		Widget command2 = this.canvas.getSprite("scrollbar");
		((BaseView) command2).addStep(new Bounds(0, 0, false));
		this.scrollBar.setEnabled(false);
	}

	private final void selectTab(final String tabId) {
		NickEntry command2 = (NickEntry) this.canvas.getSprite(tabId);
		// While details are open, selection always goes through so the details close; otherwise an
		// already selected tab is skipped.
		if (busy || command2 == null || !command2.isSelected()) {
			for(Object t : tabs) {
			    NickEntry tab = (NickEntry) t;
                boolean yn = tabId.equals(tab.getName4());
                tab.setSelected4(yn);
			}
			// Drops the four-character "tab:" prefix to get the plain tab name.
			this.setTab(tabId.substring(4));
		}
	}

	public void showTab(final String tabName) {
		// Unknown tab names are ignored unless the box reports them as free.
		if (this.tabNames.contains(tabName) || this.box.isFree(tabName)) {
			this.selectTab(new StringBuilder().append("tab:").append(tabName).toString());
			this.refresh(true);
		}

	}
}
