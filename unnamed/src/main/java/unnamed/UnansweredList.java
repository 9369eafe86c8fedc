/*
 * Builds and caches a markup string for a sidebar listing the panel's conversation entries, with
 * entries whose loaded flag is set placed ahead of the rest and each group capped at three.
 * getMarkup builds the markup only when the cache is null, which is true at first and after
 * invalidate, so later changes to the panel's order or entries appear only once invalidate has
 * been called. buildMarkup walks the panel's order, splits the entries, calls appendEntry for each
 * shown entry, and calls appendMoreButton when either group holds more than three. Each entry gets
 * a numbered pulldown id that links its text block to the hover actions on its image.
 */
package unnamed;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UnansweredList extends NamedComponent {
	private final SidebarPPanel panel;
	/**
	 * Null means the markup must be rebuilt on the next getMarkup call.
	 */
	private volatile String cachedMarkup;
	
	public UnansweredList(ImageLoader imageLoader, SidebarPPanel panel){
		super((AppContext2) imageLoader, "sidebar-min");
		this.panel = panel;
	}
	
	@Override
	public String getMarkup(TextLabel2 panel2) {
		// The field is read once into a local, so a concurrent invalidate between the check and
		// the return cannot make this method return null; two threads may both rebuild, which only
		// duplicates work.
		String cachedMarkup;
		if ((cachedMarkup = this.cachedMarkup) == null)
			this.cachedMarkup = cachedMarkup = buildMarkup();
		
		return cachedMarkup;
	}

	@Override
	public void invalidate() {
		try {
			cachedMarkup = null;
		} catch (FrameworkException ex) {
		}
	}
	
	private final String buildMarkup(){
		
		// running entry number, shared by both lists
		int ix = 0;
		
		final StringBuilder sb = new StringBuilder();
		
		sb.append("°+9510°");
		
		List<PanelMeta> answered = new ArrayList<>(), unanswered = new ArrayList<>();
		List<PanelMeta> sorted = new ArrayList<>();
		
		// A key with no entry adds null, and the loop below skips it.
		for (String key : this.panel.order)
			sorted.add(this.panel.entries.get(key));
		
		for (PanelMeta pm : sorted) {
			if (pm == null)
				continue;
			
			if (pm.loaded)
				answered.add(pm);
			else
				unanswered.add(pm);
		}
		
		if (!answered.isEmpty()) {
			int n = 0;
			for (PanelMeta pm : answered) {
				// The check runs before the increment, so n values 0, 1 and 2 pass and the fourth
				// entry stops the loop: at most three per group.
				if (n++ >= 3)
					break;
				
				// ix keeps counting into the second group, so 2 answered and 3 unanswered entries
				// get ids tt1 to tt5, all distinct in one markup string.
				appendEntry(sb, pm, ++ix);
			}
		}

		if (!unanswered.isEmpty()) {
			// The separator image goes in only when both groups are non-empty.
			if (!answered.isEmpty())
				sb.append("°>smileybox/line3...mw_24.h_20.my_-6.png<°#");
			
			int n = 0;
			for (PanelMeta pm : unanswered) {
				if (n++ >= 3)
					break;
				
				appendEntry(sb, pm, ++ix);
			}
		}
		
		// Either group alone can trigger the button, for example 4 answered and 0 unanswered.
		if (answered.size() > 3 || unanswered.size() > 3)
			appendMoreButton(sb);
			
		return sb.toString();
	}
	
	private final void appendEntry(StringBuilder sb, PanelMeta ref, int ix){
		int w, h;
		
		w = 240;
		h = 84;
		
		final Set<String> nicks = ref.nicks;
		
		String key;
		// The escaped, comma-joined nicks form the argument for the chat and whisper commands
		// below.
		key = TextUtils.escapeSpecialChars(TextUtils.join(",", nicks));
			
		String openPulldownOnEnter;
		String closePulldown;
		String closePulldownOnExit;
		String pulldownId = "tt" + ix;
		
		openPulldownOnEnter = new StringBuilder()
			.append("/openpulldown id_")
			.append(pulldownId)
			.append(".w_").append(w)
			.append(".h_").append(h)
			.append(".mx_8.my_0.hoverclose_true.location_264")	
			.toString();
		
		closePulldown = new StringBuilder()
			.append("/closepulldown id_")
			.append(pulldownId)
			.toString();
		
		// The exit command is the close command plus a delay suffix.
		closePulldownOnExit = new StringBuilder()
			.append(closePulldown)
			.append(".delay_100")
			.toString();
				
		sb.append("°>{definetext|").append(pulldownId).append("}<°");
			
		sb
			.append("°14>{bgImageBox}.noImages.bgColor_W.bgBorderColor_145,145,145.bgCornerRadius_8.bgCornersAuto_1")
			.append(".cursor_12.click_/doubleaction /PP-CHAT ").append(key).append("\\|").append(closePulldown)
			.append("<°");
		
		sb.append("°>RIGHT<[77,77,77]+0008+9503°");
		
		final String keyTitle;
		
		keyTitle = TextUtils.escapeSpecialChars(TextUtils.joinObjects(",", new Object[] { ref.key }));
		
		sb.append("°>p-cockpit/pp-remove...h_22.mx_-3.png|p-cockpit/pp-remove-hover...h_22.mx_-3.png<°");
		
		sb.append("°>|/doubleaction /pp-remove ").append(keyTitle).append("\\|").append(closePulldown).append("<°");
		
		sb.append("°#+9017>LEFT<°");
		
		if (ref.hasMultipleNicks()){
			sb.append("_Gruppengespräch (" + ref.nicks.size() +" °>p-cockpit/p-cockpit_group-icon.png<°)_");
		} else {
			// Width budget for the nick: 240 - 55 = 185, minus 15 if a gender icon follows, minus
			// the measured width of "(age)"; with a gender and an "(30)" measuring 20, the nick is
			// truncated to 150.
			int textWidth = w - 55;
			
			Font defaultFont = AppletUtils.getDefaultFont(true, false, 14);
			
			if (ref.gender != null)
				textWidth -= 15;
			
			if (ref.age > 0) {
				StringBuilder age = new StringBuilder();
				
				age
					.append("(")
					.append(ref.age)
					.append(")");

				textWidth -= TextUtils.measureWidth(age.toString(), defaultFont);
			}
			
			String text = ref.nick;
			
			text = TextUtils.truncateText(text, textWidth, defaultFont, "...");
			
			sb.append("_°>_h").append(TextUtils.escapeSpecialChars(text))
				.append("|/w ").append(key)
				.append("|/pp-chat ").append(key)				
				.append("<°_");
				
			if (ref.gender != null)
				sb.append(" °>gender_").append(ref.gender).append("...b.my_1.png<°");
			
			if (ref.age > 0)
				sb.append(" _(").append(ref.age).append(")_");
		}
		
		sb.append("°#+9505#°");
		
		String title, subtitle, color;
		
		title = ref.getTitle();
		
		// A positive count selects the darker grey (127), otherwise the lighter one (191).
		if (ref.maxCount() > 0) {
			subtitle = ref.getSubtitle();
			color = "°[127,127,127]°";
		} else {
			title = ref.getTitle();
			subtitle = ref.getSubtitle();
			color = "°[191,191,191]°";
		}
		
		if (title != null) {
			sb.append("°>{table|").append(w-8).append("}<°");
			
			String plainText = TextUtils.toPlainText(TextUtils.stripSignature(title), 
				!NickUtils.isSpecial(ref.nick));
			
			String msg;
			msg = new StringBuilder().append(color).append(plainText).toString();
			
			if (subtitle != null) {
				// When the subtitle equals the client's own nick, an answered icon is put in front
				// of the message.
				if (subtitle.equals(this.panel.client.getNick())) {
					msg = new StringBuilder()
						.append(color)
						.append("°>p-cockpit/conversation-answered...b.recolor_T.png<° ")
						.append(msg)
						.toString();
				}
			}
			
			// For group entries, the subtitle is shown as a clickable name before the message.
			if (ref.hasMultipleNicks()) {
				if (subtitle != null)
					msg = new StringBuilder()
						.append("°>_h")
						.append(TextUtils.escapeSpecialChars(subtitle))
						.append("|/w \"|/pp-chat \"<°: ")
						.append(color)
						.append(msg)
						.toString();
			}
				
			if (msg.contains("\n")) {
				// The limit of 2 splits only at the first newline; any later newlines stay in the
				// second part.
				String[] msgs = msg.split("\n", 2);
				
				sb.append("°>{autolinecut|1}<°");
				sb.append(msgs[0]);
				sb.append("#°>{autolinecut|1}<°");
				sb.append(msgs[1]);
			} else {
				sb.append("°>{autolinecut|2}<°");
				sb.append(msg);
			}
			
			sb.append(" §");
			
			sb.append("°>{endtable}<°");
		}
		
		String imageUrl;
		
		imageUrl = ref.getImageUrl(ImageShape.MEDIUM_SQUARE, 
			new StringBuilder()
				.append("border_2")
				.append(".quadcut_24")
				.append(".hbordercol_128,128,128")
				.toString()
		);
		
		sb.append("°>{definetext|").append(pulldownId).append("}<°");
		
		sb
			.append("°>CENTER<>{-scrollbar}<11+0008°")
			.append("°>").append(imageUrl)
			.append("<°")
			.append("°>|/PP-CHAT sid~sidebarPic-min:").append(key);
		
		sb.append("{{onEnter=").append(openPulldownOnEnter).append("}}");
		sb.append("{{onExit=").append(closePulldownOnExit).append("}}");
		
		// The whisper action is added only for single-nick entries.
		if (!ref.hasMultipleNicks())
			sb.append("|/W sid~sidebarPic-min:").append(key);
		
		sb.append("<°");

		int maxCount = ref.maxCount();
		
		if (maxCount > 0) {
			
			// Hidden entries show an admin icon instead of the count bubble.
			if (ref.hidden) {
				sb.append("#°>p-cockpit/p-cockpit_admin_white...w_0.h_0.mx_2.my_-23.png<°");
			} else {
				sb.append("#°>p-cockpit/p-cockpit_m-bubble...w_0.h_0.mx_2.my_-23")
					.append(".labelborder_0.labelcolor_R.lmy_-1.label_");
					
				// Counts up to 99 are printed as digits; 100 or more become three bullets, so 42
				// shows "42" and 250 shows "•••".
				if (maxCount < 100)
					sb.append(maxCount); 
				else
					sb.append('•').append('•').append('•');
					
				sb.append(".png<°°°");
			}
		}
		
		
		sb.append("#°+9512°#");
	}
	
	/**
	 * Appends a centered image button that runs "sidebar show", then switches alignment back to
	 * left.
	 */
	private final void appendMoreButton(StringBuilder sb){	
		final String action =
			"sidebar show";
		
		sb
			.append("#°>CENTER<+9015°")
			.append("°>p-cockpit/more-mini...recolor_T.nopush.png|p-cockpit/more-mini...recolor_H.png<°")
			.append("°>|/" + action + "<°")
			.append("#°>LEFT<°");
	}
}
