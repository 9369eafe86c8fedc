package unnamed;
import java.awt.KeyEventPostProcessor;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Vector;

public class SmileyBox extends ChatComponent implements ImageObserver, AdjustmentListener, TipListener, KeyEventPostProcessor, EntityListener, MessageHandler2, PropertyChangeListener, Drawable {
	private static final int DEFAULT_WIDTH = 326;
	private static final int DEFAULT_HEIGHT = 236;
	private static final int PADDING2 = 18;
	private static final String RESIZER_TOP = "resizerT";	
	private static final String TAB_LINE_COMPONENT = "tabLine";
	private static final String CONTENT_COMPONENT = "content";
	private static final String ACTIVE_COMPONENT = "aktiv";
	private boolean enabled = true;
	
	private final class TabFilter implements Filter2 {
		@Override
		public boolean accept(Object object) {
			if (object instanceof TabButton2) {
				String tmp = ((TabButton2) object).getName4();
				return (tmp != null && tmp.startsWith("tab:"));
			} else {
				return false;
			}
		}
	}

	private final class SmileyFilter implements Filter2 {
		@Override
		public boolean accept(Object object) {
			try {
				if (object instanceof FadingImageView) {
					String tmp = ((FadingImageView) object).getName4();				
					return (tmp != null && tmp.startsWith("smi:"));
				} else {
					return false;
				}
			} catch (StateRuntimeException fmb1) {
				return false;
			}
		}
	}

	private final class MouseHandler extends MouseAdapter {
		private final Filter2 smileyFilter = new SmileyFilter();
		private final Filter2 tabFilter = new TabFilter();
		
		@Override
		public void mouseWheelMoved(MouseWheelEvent e) {
			if (SmileyBox.getFallbackStatic(SmileyBox.this) != null) {
				SmileyBox.getFallbackStatic(SmileyBox.this).mouseWheelMoved(e);
			}
		}
		
		@Override
		public void mouseEntered(MouseEvent e) {
			SmileyBox.setItemFInlined(SmileyBox.this, (FadingImageView) e.getSource());
			updateInfo(e.isShiftDown(),e.isAltDown(),e.isControlDown());
		}

		@Override
		public void mouseExited(MouseEvent e) {
			SmileyBox.setItemFInlined(SmileyBox.this, null);
			SmileyBox.setInfoFInlined(SmileyBox.this, null);
			SmileyBox.refreshFInlined(SmileyBox.this);
		}
		
		@Override
		public void mouseReleased(MouseEvent e) {
			try {
				handleSelection(e,true);
				// The state is set to -2 only after handleSelection returns normally. A
				// StateRuntimeException skips this assignment.
				SmileyBox.setStateValueFInlined(SmileyBox.this, -2);
			} catch (StateRuntimeException fmb1) {
				return;
			}
		}
				
		@Override
		public void mouseDragged(MouseEvent e) {	
			try {
				handleSelection(e,false);
			} catch (StateRuntimeException fmb1) {
				return;
			}			
		}
		
		/**
		 * Drag and release handler for moving smileys between the current tab and the Favs tab, or
		 * reordering them inside a tab. isFirstCall is true on release and false while dragging.
		 * Nothing happens while the connection is down.
		 */
		private final void handleSelection(MouseEvent e, boolean isFirstCall) {
			if (SmileyBox.getJInlined(SmileyBox.this).isConnected() == false) {return;}
			// cleared once a move marker has been drawn
			boolean needsUpdate = true;
			SpriteCanvas canvas = SmileyBox.getSInlined(SmileyBox.this);
			int x = e.getX();
			int y = e.getY();			
			String path = null;
			String name = null;
			Vector elements;
			Object o;
			TabButton2 w;
			// locate the tab under the pointer
			elements = canvas.findSprites(x, y,tabFilter);			
			if (!elements.isEmpty()) {
				o = elements.get(0);
				w = (TabButton2) o;
				// Dropping onto the tab that is already shown is not a move, so only a different
				// tab is handled here.
				if (!w.getName4().equals(new StringBuilder().append("tab:").append(SmileyBox.getNameFInlined(SmileyBox.this)).toString())) {
					// the pointer is over a tab other than the current one
					name= ((Sprite) e.getSource()).getName4().substring("smi:".length());
					// Dropping onto Favs adds to the favourites (flag true). When a
					// multi-selection exists the whole selection is moved, otherwise only the
					// dragged smiley.
					if ((w.getName4()).equals("tab:Favs")) {
						if (isFirstCall) {
							if (SmileyBox.getSelectedFInlined(SmileyBox.this).isEmpty()) {
								SmileyBox.setNameFlagFInlined(SmileyBox.this, true, name);
							} else {
								SmileyBox.updateSetFInlined(SmileyBox.this, true, SmileyBox.getSelectedFInlined(SmileyBox.this));
							}	
						} else {
							// While dragging, a marker image is drawn offset from the pointer, 30
							// to the left and 5 up. The full refresh is skipped so the marker
							// stays visible.
							SmileyBox.placeFInlined(SmileyBox.this, e.getX() - 30, e.getY() - 5, "pics/smileybox/move-star_0.png");
							needsUpdate = false;
						}					
					} else if ("Favs".equals(SmileyBox.getNameFInlined(SmileyBox.this))) {
						if (isFirstCall) {
							if (SmileyBox.getSelectedFInlined(SmileyBox.this).isEmpty()) {
								SmileyBox.setNameFlagFInlined(SmileyBox.this, false, name);
							} else {
								SmileyBox.updateSetFInlined(SmileyBox.this, false, SmileyBox.getSelectedFInlined(SmileyBox.this));
							}								
						} else {
							SmileyBox.placeFInlined(SmileyBox.this, e.getX() - 30, e.getY() - 15, "pics/smileybox/move-star_1.png");
							needsUpdate = false;
						}
					}
				}
			}
			if (needsUpdate) {
				SmileyBox.refreshFInlined(SmileyBox.this);
			}
			if (SmileyBox.isFlaggedFInlined(SmileyBox.this)) {
				// On release, reordering only proceeds while the state is above -2. mouseReleased
				// sets the state to -2 after this call returns, so a later release is skipped
				// until the state is changed elsewhere.
				if (!isFirstCall || SmileyBox.getStateFInlined(SmileyBox.this) > -2) {
					// smiley under the pointer becomes the drop location
					Vector tmp=SmileyBox.getTabHost(SmileyBox.this).findSprites(e.getX(),e.getY(),smileyFilter);
					if (!tmp.isEmpty()) {											
						FadingImageView yo = (FadingImageView) tmp.get(0);
						// A smiley that is still animating is not taken as a drop target.
						if (!yo.hasActiveAnimation()) {
							path= ((Sprite) e.getSource()).getName4().substring("smi:".length());
							String location = yo.getName4().substring("smi:".length());
							// Dragging a smiley that is outside the current selection calls
							// callUpdate first, and the check below is made after that call.
							if ((!SmileyBox.getSelectedFInlined(SmileyBox.this).isEmpty()) && (!SmileyBox.getSelectedFInlined(SmileyBox.this).contains(path))) {
								SmileyBox.callUpdate(SmileyBox.this);
							}
							if (!SmileyBox.getSelectedFInlined(SmileyBox.this).isEmpty()) {
								SmileyBox.callAddTabs(SmileyBox.this,SmileyBox.getSelectedFInlined(SmileyBox.this),location,isFirstCall);
							} else {
								// With no selection, the single dragged smiley is wrapped in a
								// one-element set so callAddTabs always receives a set.
								HashSet tmp2 = new HashSet();
								tmp2.add(path);
								SmileyBox.callAddTabs(SmileyBox.this,tmp2,location,isFirstCall);
							} 
						}
					}
				}
			}
		}		
	}
}
