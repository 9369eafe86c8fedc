/*
 * Fetches a category list as JSON from the chat server and renders it as markup in this panel, one
 * display group per category, each with images and pulldown handlers. It also publishes a
 * pipe-joined name and id list to the context. The constructor only sets up the panel, and content
 * appears when refresh() is called. refresh() gets its optional token query parameter from
 * computeQueryHash, which uses a stored user setting first and the session's channel hash second.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CategoryPanel extends TextLabel2 {
	private static final long serialVersionUID = -1586859491858664166L;
	private AppContext2 session;
	private static String CATEGORY_LIST_PATH;
	static {
	try {
	CATEGORY_LIST_PATH = "/rest/channel_category/list/";
	} catch (LoadFailure2 e) {
	}
}

	public CategoryPanel(AppContext2 session, Frame frame) {
		super(session, 1000, 10000, true, false, false);
		
		this.session = session;
		this.setBackground(Color.white);
		this.setContentBackground(Color.white);
		setupLayout(0,0,0,0);
		
		// Styling and margins are applied before initialize() and before the component group is
		// attached.
		initialize();
		setSelectable(false);
		setComponentGroup(new ComponentGroupWrapper(session));

	}

	private final void setupLayout(int top, int left, int right, int bottom) {
		
		setMarginTop(0);
		setMarginLeft(0);
		setMarginRight(0);
		
		setMarginBottom(0);
	}

	/**
	 * The URL is server base, list path, URL-encoded locale, then the joined parameters. For
	 * locale "de" and token "abc" it ends in "/list/de?token=abc". With no token, the joining
	 * collector still yields its prefix, so the URL ends in "/list/de?".
	 */
	public void refresh() {
		List<String> params = new ArrayList<>();
		
		String tokenValue = computeQueryHash();
		if (!TextUtils.isNullOrEmpty(tokenValue)) {
			params.add("token="+tokenValue);
		}
		
		String locale = session.getLocaleCode();
		if (locale == null) locale = "";
		
		
		JSONObject json = null;
		try {
			json = session.fetchJson(session.getServerSetting().getChatServerUrlSecure()+CATEGORY_LIST_PATH+URLEncoder.encode(locale, "UTF-8")+params.stream().collect(Collectors.joining("&", "?", "")));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// A null response returns early, so the previous markup and context category list stay as
		// they were.
		if (json == null) return;
		
		this.textView.setActive(false);
		StringBuilder alltext = new StringBuilder();
		StringBuilder list = new StringBuilder();
		JSONArray data =  (JSONArray) json.get("categories");
		// Group ids are 1-based (i+1), so group 1 is selected when no category id matches the
		// session's.
		int default_selected = 1;
		if (data != null) {
			int default_size = 13;
			Font font = AppletUtils.getFont(this.getFontName(), false, false, default_size);
			for (int i = 0; i < data.size(); i++) {
				JSONObject item = (JSONObject) data.get(i);

				String item_name = item.get("name").toString();
				
				// The lower-cased, space-free, URL-encoded name becomes part of the image file
				// names below, e.g. "Sport News" gives "sportnews".
				String item_name_lower = item_name.toLowerCase(Locale.GERMANY);
				String item_name_lower_nowhitespace = item_name_lower.replace(" ", "");
				try {
					item_name_lower_nowhitespace = URLEncoder.encode(item_name_lower_nowhitespace, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					// ignored; the unencoded name is used
				}
				// A non-numeric id throws NumberFormatException out of refresh() before
				// setMarkupText runs.
				int item_id = Integer.parseInt(item.get("id").toString());
				
				// Builds "name|id" pairs joined by "|", e.g. "Music|4|Sport|7".
				if (list.length()>0) list.append("|");
				list.append(item_name).append("|").append(item_id);
				
				int group_id =  i+1;
				if (item_id == this.session.getCategoryId()) {
					default_selected = group_id;
				}
				// i<<5 is i*32, so item 0 gets 0, item 1 gets 32 and item 2 gets 64.
				int max_width = i<<5;
				StringBuilder imagePath = new StringBuilder();
				imagePath.append("?...mx_").append(max_width).append(".img");
				String imagePathRaw = imagePath.toString();
				String noImagesDef = ">{bgimagebox}.noImages.bgColor_W.bgBorderColor_K.mw_-1.mh_-1<° ";

				alltext.append("°>{definetext|"+group_id+"}<°°>center<°");
					alltext.append("°");
						alltext.append(default_size);
						alltext.append(noImagesDef);
						alltext.append(item_name);
					alltext.append("°>{definetext|"+group_id+"}<°");

		
				// Example: a name 60 pixels wide gives width 80, center 40 and left 25. For item 2
				// the info handler's mx is then 25+64=89, and for item 0 it is 25+32=57 because of
				// the zero substitute.
				int width = TextUtils.measureWidth(item_name, font)+20;
				int center = width/2;
				int left = center - 15;

				StringBuilder onMessageCategoryInfo = new StringBuilder();
				// The exit handler is built once and appended to both enter handlers.
				onMessageCategoryInfo.append("{{onExit=/closepulldown id_").append( group_id).append("}}");
				String taildata = onMessageCategoryInfo.toString();
				onMessageCategoryInfo = new StringBuilder();
				onMessageCategoryInfo.append("{{onEnter=/openpulldown id_").append( group_id).append(".w_").append(width);
				onMessageCategoryInfo.append(".h_20")
					.append(".mx_").append(left + ((max_width==0?32:max_width))).append(".my_-30")
				.append(".location_3210}}");

				String onMessageCategoryInfoStringPart = onMessageCategoryInfo.append(taildata).toString();
		
		


				// Unlike the info handler, this one uses the fixed offset left+32 for every item.
				String onMessageCategory = new StringBuilder()
				.append("{{onEnter=/openpulldown id_").append(group_id).append(".w_").append(width)
				.append(".h_20")
				.append(".mx_").append(left + 32).append(".my_-30")
				.append(".location_3210}}")
				.append(taildata)
				.toString();
			
			
			
				alltext.append("°>{displayGroup}"+group_id+"<°°>stapp/ch_");
					alltext.append(item_name_lower_nowhitespace);
					alltext.append("_selected...nopush.png");
					alltext.append(imagePathRaw);
				alltext.append("<°");
			
			
				alltext.append("°>|/void");
					alltext.append(onMessageCategory);
					alltext.append("<°");
					
					alltext.append("°>{displayGroup}!"+group_id+"<°");
					alltext.append("°>melderen/ch_");
						alltext.append(item_name_lower_nowhitespace);
						alltext.append(".png");
						alltext.append(imagePathRaw);
					alltext.append("|melderen/ch_");
						alltext.append(item_name_lower_nowhitespace);
						alltext.append("_hover.png");
						alltext.append(imagePathRaw);
					alltext.append("<°");
					
					alltext.append("°>--<°");
				
					// The click action carries both the 1-based group id and the server's category
					// id.
					alltext.append("°>_h|/doubleaction /tp-showgrp "+group_id+"\\|/changecategory "+item_id);
					alltext.append(onMessageCategoryInfoStringPart);
					alltext.append("<°");
					
				alltext.append("°>{displayGroupEnd}<°");

			}
		}
		// Sent after all groups are defined, so the default group can be selected.
		alltext.append("°>{setdisplaygroup}"+default_selected+"<°");
		setMarkupText(alltext.toString());
		getContext().setCategoryList(list.toString());
			
	}
	
	/**
	 * A non-empty stored "channelQueryHash" is prefixed, hashed with SHA-1 and turned into a
	 * string through latin1, one character per digest byte, then URL-encoded. Otherwise the
	 * session's channel hash for the locale is URL-encoded. When that hash is null the method
	 * returns null and refresh() sends no token.
	 */
	private final String computeQueryHash() {
		try {
			String token = this.session.getUserSettings().getUserEntryTyped("channelQueryHash", String.class);
			
			if (!TextUtils.isNullOrEmpty(token)) {
				// SHA-1 of the prefixed stored hash, sent as URL-encoded latin1 bytes
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(("channelQuerry"+token).getBytes("utf8"));
				return URLEncoder.encode(new String(md.digest(), "latin1"), "UTF-8");
			}
		} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		try {
			String sha1 = this.session.getChannelHash(this.session.getLocaleCode());
			return sha1==null?null:URLEncoder.encode(sha1, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	
}
