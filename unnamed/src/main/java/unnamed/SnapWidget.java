/*
 * Embeds a snap attachment as a floating panel over a text label and redraws it whenever that
 * attachment changes. The constructor creates a ZoomPanel sprite on the label's canvas, registers
 * with the snap manager's refresher, looks up or creates the attachment, then calls refresh.
 * refresh chooses a size and a markup string from the suffix, sender, type and status, and writes
 * the string into the panel's view. propertyChange repeats refresh for events from this
 * attachment, update moves the panel, and onNodeChanged removes the sprite and the listener.
 */
package unnamed;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SnapWidget extends Anchor implements NodeChangeListener,
		PropertyChangeListener {

	private TextLabel2 parent;
	private TextLabel2 snaps;
	private SpriteCanvas canvas;
	private Sprite window;
	private AppContext2 context;
	/**
	 * Taken from the attachment's getId after lookup, not from the constructor's string argument.
	 */
	public long snapId;
	private SnapManager snapManager;

	public SnapAttachment snap;
	/**
	 * maxWidth and height hold the last size set by resize and are reported by getWidth and
	 * getHeight; both are zero until refresh first resizes.
	 */
	private int maxWidth;
	private int height;
	/**
	 * Only the YES branch for non-foto, non-dev attachments shows label, while a non-null suffix
	 * overrides every status branch.
	 */
	private String label;
	private String suffix;

	public SnapWidget(int index, TextLabel2 parent, String snapId) {
		super(index, "", parent);
		this.parent = parent;
		this.canvas = parent.getSpriteCanvas();
		this.context = parent.getContext();

		// The panel is made 10 wider than the parent panel.
		int width = parent.getParentPanel().getWidth() + 10;
		// getWidth and getHeight still return zero here, because resize has not run yet.
		this.window = new ZoomPanel(width,
				this.context, "snap" + index, this.getWidth(), this.getHeight(), false,
				20, 100, true, false);
		this.snaps = ((ZoomPanel) window).getView();
		this.snaps.setName("snap" + index);
		this.snaps.setParentFrame(AppletUtils.findParentFrame(this.canvas));
		// Must follow the assignment of snaps, since initView configures that view.
		this.initView(parent);

		this.window.setAnchor(Anchor2.BOTTOM_LEFT);
		this.window.setUserData("void");
		this.window.setEventListener(parent);
		this.window.setSelected(false);
		this.canvas.addSprite(this.window);

		this.snapManager = this.context.getSnapManager();
		// Every refresher event now reaches propertyChange, which filters by source.
		this.snapManager.refresher.addPropertyChangeListener(this);
		this.snap = this.snapManager.getOrCreateSnap(snapId);
		this.snapId = this.snap.getId();

		// Runs only after snap is set, because refresh reads it.
		this.refresh();
	}

	/**
	 * Branch order decides precedence: a suffix gives 300x150 whatever the status, a sent snap
	 * gives 120x120, and a null status resizes to 20x20 and writes only the opening prefix.
	 */
	private final void refresh() {
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("°>{-drag}<>{-scroll}<°");
			SnapStatus status = this.snap.getStatus();
			// true when the snap belongs to the current user
			boolean sender = this.snap.getName().equals(this.context.getUserName());
			if (this.suffix != null) {
				this.resize(300, 150);
				builder.append("°>gui/snap_disabled...h_0.fit_110.vtop.png<°").append("°15+0115°").append(suffix);
			} else if (sender && this.snap.isSnap()) {
				this.resize(120, 120);
				builder.append("°>gui/snap_disabled...h_0.fit_110.vtop.png<°");
			} else if (status == null) {
				this.resize(20, 20);
			} else if (sender && this.snap.isFoto()) {
				this.resize(300, 230);
				this.appendShowOption(builder);
				builder.append("#°+0000>{alignTop}210<°");
				this.appendSaveOption(builder);
			} else if (status == SnapStatus.NEW) {
				this.resize(250, 60);
				// Both buttons call /embeddedSnap with this id and the action ok or deny.
				builder.append("°>{table|0|w1}<>transparent1x1...h_80.gif<>{tc}<°").append("°15°Ich möchte dir ein Bild schicken.#°+9505°").append("°15>{button}Erlauben||call|/embeddedSnap ").append(this.snapId).append(":ok|width|90|color|modernAccept<° ").append("°15>{button}Blockieren||call|/embeddedSnap ").append(this.snapId).append(":deny|width|100|color|modernDeny<°").append("°>{endtable}<°");
			} else if (status == SnapStatus.NO) {
				this.resize(400, 60);
				builder.append("°>{table|0|w1}<>transparent1x1...h_80.gif<>{tc}<°").append("°15°Bilder von ").append(TextUtils.escapeMarkupSyntax(this.snap.getName())).append(" sind blockiert!#°+9505°").append("°15>{button}Erlauben||call|/embeddedSnap ").append(this.snapId).append(":ok|width|90|color|modernGray<° ").append("°>{endtable}<°");
			} else if (status == SnapStatus.YES) {
				if (this.snap.isFoto()) {
					this.resize(300, 250);
					this.appendShowOption(builder);
					builder.append("#°+9515°");
					this.appendSaveOption(builder);
					builder.append(" | ");
					this.appendDenyOption(builder);
					if (this.canSendSnaps()) {
						builder.append(" | ");
						this.appendReplyOption(builder);
					}
				} else if (sender) {
					this.resize(120, 120);
					builder.append("°>gui/snap_disabled...h_0.fit_110.vtop.png<°");
				} else if (this.snapManager.getClient().devMode && this.snap.isSnap()) {
					this.resize(320, 150);
					if (this.snap.isCanView() && this.snap.isExpired() == false) {
						// A running snap shows a countdown from getRemainingTime.
						if (this.snap.isRunning()) {
							builder.append("°>gui/attachment_snap_active...fit_110.png<°");
							builder.append("°>|/embeddedSnap ")
								.append(this.snapId)
								.append(":show<°");
							builder.append("#°>{alignTop}64<°_")
								.append("°>{table|110}<>CENTER<W15>{textborder}<>{countdown}|time=")
								.append(this.snap.getRemainingTime())
								.append("|format=s's'<>{textborder}<>{endtable}<°_");
						} else {
							builder.append("°>gui/attachment_snap_active...fit_110.png<°");
							builder.append("°>|/embeddedSnap ")
								.append(this.snapId)
								.append(":show<°");
							// A snap that is not running shows its full time in whole seconds:
							// 10500 ms becomes 10 because integer division drops the remainder.
							builder.append("#°>{alignTop}64<°_")
								.append("°>{table|110}<>CENTER<W15>{textborder}<°")
								.append(this.snap.getTimeMillis() / 1000)
								.append("s°>{textborder}<>{endtable}<°_");
						}
					} else {
						builder.append("°>gui/snap_disabled...h_0.fit_110.vtop.png<°");
					}
					builder.append("#°+0000>{alignTop}125<°");
					this.appendDenyOption(builder);
					if (this.canSendSnaps()) {
						builder.append(" | ");
						this.appendReplyOption(builder);
					}
				} else {
					this.resize(320, 160);
					builder.append("°>gui/snap_disabled...h_0.fit_110.vtop.png<°");
					if (this.label != null) {
						builder.append("°15+0115°").append(this.label);
					}
					builder.append("#°+0000>{alignTop}125<°");
					this.appendDenyOption(builder);
					if (this.canSendSnaps()) {
						builder.append(" | ");
						this.appendReplyOption(builder);
					}
				}
			} else {
				// Any other status leaves both the text and the size unchanged.
				return;
			}
			this.snaps.setText(builder.toString(), true);

		} catch (ShowerExceptionA e) {
		}
	}
	
	/**
	 * Returns false when the permission lookup throws.
	 */
	public boolean canSendSnaps() {
		try {
			return this.context.getPermissions()
					.isAllowed("sendSnaps");
		} catch(ShowerExceptionA e) {
			return false;
		}
	}

	private final void appendDenyOption(StringBuilder builder) {
		String name = TextUtils.escapeMarkupSyntax(this.snap.getName());
		builder.append("°BB13>_hBilder von ").append(name).append(" blockieren|/embeddedSnap ").append(this.snapId).append(":deny<°°°");
	}
	
	private final void appendReplyOption(StringBuilder builder) {
		try {
			String name = TextUtils.escapeMarkupSyntax(this.snap.getName());
			builder.append("°BB13>_hMit Bild antworten|/augenblick sid~replyApplet:").append(name).append("<°°°");
		} catch (ShowerExceptionA e) {
		}
	}

	private final void appendSaveOption(StringBuilder builder) {
		builder.append("°BB13>_hBild speichern|/embeddedSnap ").append(this.snapId).append(":save<°°°");
	}

	/**
	 * Writes the image tag and then a show link for this id.
	 */
	private final void appendShowOption(StringBuilder builder) {
		this.snap.appendImageTag(builder, "rmh_200");
		builder.append("°>|/embeddedSnap ").append(this.snapId).append(":show<°");
	}

	@Override
	public void update(int level, int screenWidth, int screenHeight,
			int availableWidth, int availableHeight) {
		// Level -1 only deselects the panel. Other levels lay out the anchor and queue a keyframe
		// to its end point.
		if (level == -1) {
			this.window.setSelected(false);
		} else {
			super.update(level, screenWidth, screenHeight, availableWidth, availableHeight);
			Point p = this.getEndPoint();
			this.window.queueStep(new Keyframe(p.x, p.y));
		}
	}

	private final void resize(int width, int height) {
		// Repeating a size does nothing: a second resize(120, 120) skips both the hit border
		// update and the layout invalidation.
		if (this.maxWidth != width || this.height != height) {
			this.maxWidth = width;
			this.height = height;
			this.window.hitTestBorder(width, height);
			this.parent.layout.invalidate(true);
		}
	}

	public int getWidth() {
		return this.maxWidth;
	}

	public int getHeight() {
		return this.height;
	}

	public int getContentHeight() {
		try {
			// Subtracts one 17-pixel line, the lineHeight set in initView, so a height of 150
			// gives 133.
			return this.height - 17;
		} catch (ShowerExceptionA e) {
			return 0;
		}
	}

	@Override
	public void onNodeChanged(TextLabel2 node) {
		// Detaches the panel and the refresher listener; after this, refreshes no longer arrive.
		this.canvas.removeItem(this.window);
		this.snapManager.refresher.removeListenerAndProxies(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Identity check, so events for other attachments are ignored.
		if (e.getSource() == this.snap) {
			this.refresh();
		}
	}

	public SnapAttachment getSnap() {
		return this.snap;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * Setting the label redraws at once.
	 */
	public void setLabel(String label) {
		try {
			this.label = label;
			this.refresh();
		}catch(ShowerExceptionA e) {}
	}

	public void setSuffix(String suffix) {
		try {
			this.suffix = suffix;
			this.refresh();
		}catch(ShowerExceptionA e) {}
	}

	public void initView(TextLabel2 node) {
		this.snaps.setOwner(node);
		this.snaps.lineHeight = 17;
		this.snaps.setFontSize(17);
	}
}
