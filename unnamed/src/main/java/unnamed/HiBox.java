/*
 * Keeps an ordered list of per-nickname text lines and draws them into one text panel laid over a
 * chat frame's host, at the top-right corner or, once the frame floats, the bottom-right. Commands
 * enter through the static handleCommand, which picks target frames from a channel list, a single
 * channel name or all frames, and calls each frame's box dispatch. dispatch then adds, replaces,
 * removes or clears lines. Each change to the lines ends in refresh, which rebuilds the panel's
 * text and height before computeBounds places it. Component events, the VOTEBOX property change
 * and the timer task only reposition the box.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Overlay box that shows one line of text per nickname on top of a chat frame.
 */
public class HiBox implements ValueListener, ComponentListener {
	/**
	 * Timer entry that repositions the box once its deadline passes.
	 */
	private class UpdateTask extends Expirable {
		/**
		 * Create a new timeout for the given number of milliseconds in the future.
		 * 
		 * @param timeout Time to wait before expiring.
		 */
		public UpdateTask(long timeout) {
			// The timeout is in milliseconds and is multiplied by 1,000,000 to get nanoseconds for
			// the deadline, so 250 ms becomes 250,000,000 ns after the current nanoTime.
			super(AppletUtils.nanoTime() + timeout * 1000000, "UpdateHiBoxLocation");
		}

		@Override
		public void onExpire() {

			updateBounds();
		}

	}

	public static void handleCommand(AppContext2 context, ConfigNode command) {
		if (command.isNamed("HI_BOX_ADDLINE")
						|| command.isNamed("HI_BOX_REMOVE_LINE")
				|| command.isNamed("HI_BOX_REMOVE_BOX")) {
			Vector channels = null;
			if (command.hasChild("CHANNELS")) {
				ConfigNode parent = command.getChild("CHANNELS");
				channels = parent.getValues("CHANNEL_NAME");
			}
			String channelName = command.getValue("CHANNEL_NAME");
			// When a CHANNELS list is present, the single CHANNEL_NAME is appended to it so both
			// get the command; names with no open frame are skipped.
			if (channels != null && !channels.isEmpty()) {
				if (channelName != null) {
					channels.add(channelName);
				}
				for (int i = 0; i < channels.size(); i++) {
					ChatFrame chatChannel = context.getChatFrame(
							(String) channels.elementAt(i));
					if (chatChannel != null)
						chatChannel.hiBox.dispatch(command);
				}
			} else {
				// Without a list, a null channel name reaches every chat frame and a given name
				// reaches only that frame.
				Vector v = boxesFor(context, channelName);

				for (int i = 0; i < v.size(); i++) {
					ChatFrame chatChannel = (ChatFrame) v.elementAt(i);
					if (chatChannel != null)
						chatChannel.hiBox.dispatch(command);
				}
			}
			// The search form view also gets the command when no channel is named or its label
			// equals the channel name.
			if (context.currentView != null) {
				if (context.currentView instanceof SearchFormHandler) {
					if (channelName == null
							|| ((SearchFormHandler) context.currentView)
									.getLabel().equals(channelName)) {
						((SearchFormHandler) context.currentView).delayTimer.dispatch(command);
					}
				}
			}
		}
	}


	
	/**
	 * Returns a new vector, which is empty when the named frame does not exist.
	 */
	public static Vector boxesFor(AppContext2 context, String channelName) {
		Vector result = new Vector();
		if (channelName == null) {
			for (Enumeration e = context.chatFrames(); e
					.hasMoreElements();) {
				result.addElement(e.nextElement());
			}
		} else {
			ChatFrame chatChannel = context.getChatFrame(channelName);
			if (chatChannel != null)
				result.add(chatChannel);
		}
		return result;
	}
	
	public AppContext2 owner;
	private ComponentHost parent;
	public ChatFrame channel;

	public Rectangle bounds;
	public TextLabel2 hiBoxPanel;
	/**
	 * texts and nicks run in parallel: the text at index i belongs to the nick at index i, and
	 * addLine keeps each nick to one entry.
	 */
	public Vector texts = new Vector();
	public Vector nicks = new Vector();

	private Component[] components;
	/**
	 * When true the box sits at distanceTop; updateBounds sets it false for floating frames, and
	 * nothing here sets it back.
	 */
	public boolean positionFixed = true;

	public HiBox(AppContext2 owner, ChatFrame channel) {
		this(owner, channel, channel);
	}
	
	public HiBox(AppContext2 owner, ChatFrame channel, ComponentHost host) {
		this.owner = owner;
		setParent(host);
		this.channel = channel;
		hiBoxPanel = new TextLabel2(owner, 100, 1000, true, true, false,
				null);
		hiBoxPanel.setTextStyle(owner.theme.sessionConfig.color);
		// The starting size is boxWidth by basicHeight; refresh later sets the height from the
		// number of lines.
		hiBoxPanel.setBounds(0, 0, owner.theme.sessionConfig.boxWidth, owner.theme.sessionConfig.basicHeight);
		ImageBox backdrop = ImageBox.of(owner.theme.sessionConfig.backgroundImageId);
		ComponentPainter bumper = new ComponentPainter(
				backdrop, hiBoxPanel.getBounds(), hiBoxPanel);
		hiBoxPanel.setPainter(bumper);
		hiBoxPanel.setFrame(channel);
		hiBoxPanel.init();
		hiBoxPanel.setOrder("3210");
		hiBoxPanel.bindFrame(channel);
		// A one-element array shared by showIfNeeded and hide to add and remove the panel.
		components = new Component[] { hiBoxPanel };
	}

	/**
	 * Add all our components back in if they've been removed or hidden.
	 */
	public void showIfNeeded() {
		if ((hiBoxPanel.getParent() != getParent().getContainer())
				|| !hiBoxPanel.isVisible()) {
			getParent().setComponents(components);
		}
	}

	/**
	 * Hide the window and remove all of our lines of text.
	 */
	public void hide() {
		// hide and clearLines call each other, but clearLines empties nicks first, so the second
		// hide skips clearLines and the recursion ends.
		if (nicks.size() > 0)
			clearLines();
		getParent().removeComponents(components);
	}

	/**
	 * Add a line of text for a given nickname, or update existing text.
	 * 
	 * @param nick Nickname the text belongs to.
	 * @param text The text to display.
	 */
	private final void addLine(String nick, String text) {
		// A new nick is appended and marked in the frame's first text pane; a known nick keeps its
		// position and only its text is replaced.
		int i = nicks.indexOf(nick);
		if (i < 0) {
			nicks.addElement(nick);
			texts.addElement(text);
			if (channel != null)
				channel.textPanes[0].addMarking(nick);
		} else {
			texts.setElementAt(text, i);
		}
		refresh();
		showIfNeeded();
	}

	/**
	 * Remove the text for a given nickname from the buffer.
	 * 
	 * @param nick Nickname to remove.
	 */
	private final void removeLine(String nick) {
		int i = 0;
		// i follows the enumeration index, and the method returns right after removing, so the
		// enumeration is never advanced over a changed vector.
		for (Enumeration e = nicks.elements(); e.hasMoreElements(); i++) {
			if (e.nextElement().equals(nick)) {
				nicks.removeElementAt(i);
				texts.removeElementAt(i);
				// Removing the last line hides the box rather than redrawing an empty one.
				if (nicks.isEmpty()) {
					hide();
				} else {
					refresh();
				}
				return;
			}
		}
	}

	/**
	 * Clear all lines from the buffer.
	 */
	private final void clearLines() {
		nicks.clear();
		texts.clear();
		hide();
	}

	/**
	 * Redraws our contained components. Should be called after changes to the list of text updates.
	 */
	private final void refresh() {
		hiBoxPanel.clear();
		hiBoxPanel.reset();
		ComponentPainter bumper = (ComponentPainter) hiBoxPanel.getPainter();
		bumper.loadRenderer(owner.theme.sessionConfig.backgroundImageId, -1);
		hiBoxPanel.append(owner.theme.sessionConfig.basicContent, false,
				false);
		// xpos holds the total height, not an x position: basicHeight, plus lineHeight per line,
		// plus lineSepHeight between lines. With 20, 15 and 5 and three lines, that is 20 + 45 +
		// 10 = 75.
		int xpos = owner.theme.sessionConfig.basicHeight;
		for (Enumeration e = texts.elements(); e.hasMoreElements();) {
			hiBoxPanel.append(String.valueOf(e.nextElement()), false,
					false);

			hiBoxPanel.append(owner.theme.sessionConfig.lineEndText,
					false, false);
			xpos += owner.theme.sessionConfig.lineHeight;
			// The separator is written only between lines, never after the last one.
			if (e.hasMoreElements()) {
				xpos += owner.theme.sessionConfig.lineSepHeight;
				hiBoxPanel.append(owner.theme.sessionConfig.lineSeparatorText,
						false, false);
				hiBoxPanel.append(owner.theme.sessionConfig.lineEndText,
						false, false);
			}
		}
		// The size must be set first, because computeBounds reads it to place the box.
		hiBoxPanel.setSize(owner.theme.sessionConfig.boxWidth, xpos);
		hiBoxPanel.setBounds(computeBounds());
		hiBoxPanel.layoutText();
		hiBoxPanel.repaint();
	}

	public void updateBounds() {
		if (channel != null && channel.isFloating()) {
			positionFixed = false;
		}
		hiBoxPanel.setBounds(computeBounds());
	}

	/**
	 * Compute the offset position of the box.
	 * 
	 * @return The rectangular bounds of the box.
	 */
	public Rectangle computeBounds() {
		// When the host is the channel frame itself, its content bounds are taken with false;
		// otherwise the host's own content bounds are used.
		Rectangle parentBounds = channel != null && channel == getParent() ?
						channel.getContentBounds(false) : getParent().getContentBounds();
		Dimension hivis = hiBoxPanel.getSize();
		// The box is right-aligned: a parent width of 800, a distanceRight of 10 and a box width
		// of 200 give x = 590. y is distanceTop when fixed, otherwise parent height minus box
		// height minus distanceBottom.
		int xl = (parentBounds.width - owner.theme.sessionConfig.distanceRight) - hivis.width;
		int yl;
		if (positionFixed) {
			yl = owner.theme.sessionConfig.distanceTop;
		} else {
			yl = parentBounds.height - hivis.height
					- owner.theme.sessionConfig.distanceBottom;
		}
		return new Rectangle(xl, yl, hivis.width, hivis.height);
	}

	private final void dispatch(ConfigNode command) {
		if (command.isNamed("HI_BOX_ADDLINE")) {
			addLine(command.getValue("NICK"), command.getValue("TEXT"));
		}
		if (command.isNamed("HI_BOX_REMOVE_LINE")) {
			removeLine(command.getValue("NICK"));
		}
		if (command.isNamed("HI_BOX_REMOVE_BOX")) {
			clearLines();
		}

	}

	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		String property = ev.getPropertyName();
		// Repositions only for VOTEBOX changes whose new value is this box's host.
		if (ev.getNewValue() == getParent() && "VOTEBOX".equals(property)) {
			updateBounds();
		}
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Reposition the box after a move.
	 */
	@Override
	public void componentMoved(ComponentEvent e) {
		updateBounds();
	}

	/**
	 * Reposition the box after a resize.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		updateBounds();
	}

	@Override
	public void componentShown(ComponentEvent e) {
		updateBounds();
	}

	public void setParent(ComponentHost host) {
		parent = host;
	}

	public ComponentHost getParent() {
		return parent;
	}

	public void scheduleUpdate(long timeout) {
		owner.timers.schedule(new UpdateTask(timeout));
	}

	/**
	 * Memory management.
	 */
	public void dispose() {
		// clearLines runs before the fields are nulled, because hide needs the host and its
		// components.
		clearLines();
		if (hiBoxPanel != null) {
			if (hiBoxPanel.renderer != null) {
				hiBoxPanel.renderer.release();
			}
			hiBoxPanel = null;
		}
		parent = null;
		components = null;
		channel = null;
		owner = null;
	}

	@Override
	public Object getValue() {
		return channel;
	}
}
