package stubs.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN (part of the chat-server stand-in): the generic protocol this server speaks, sent to a
 * client as CHANGE_PROTOCOL after its login. It keeps the client's bootstrap types at their ids and
 * adds the messages of the server-defined windows (hi box, search form, group windows), channel
 * buttons and snaps. The text is the definition format of unnamed.ConfigElement; here it is written
 * as a table for reading.
 */
final class ServerProtocol {
    /** Differs from the client's bootstrap hash, so the client takes this definition. */
    static final String HASH = "2";
    private static final int FIRST_ID = 20;

    /**
     * Each row: a name, then what it holds: one value type (bool, byte, short, int, long, string),
     * or the names of its fields; "*NAME" is a list of NAME. No value type: an empty message.
     */
    private static final String[][] TYPES = {
            { "PROTOCOL_HASH", "long" }, { "CONFIRM_PROTOCOL_HASH", "PROTOCOL_HASH" }, { "PROTOCOL_CONFIRMED" },
            { "PROTOCOL_DATA", "string" }, { "CHANGE_PROTOCOL", "PROTOCOL_DATA" },
            // hi box
            { "CHANNEL_NAME", "string" }, { "NICK", "string" }, { "TEXT", "string" }, { "CHANNELS", "*CHANNEL_NAME" },
            { "HI_BOX_ADDLINE", "CHANNELS", "CHANNEL_NAME", "NICK", "TEXT" },
            { "HI_BOX_REMOVE_LINE", "CHANNELS", "CHANNEL_NAME", "NICK" },
            { "HI_BOX_REMOVE_BOX", "CHANNELS", "CHANNEL_NAME" },
            // search form
            { "SEARCH_TAG", "string" }, { "SEARCH_REASON", "string" }, { "SEARCH_OPTION", "string" },
            { "OTHERS_FIND_ME_WHEN", "string" }, { "AGE_FROM", "byte" }, { "AGE_TO", "byte" }, { "GENDER", "byte" },
            { "SHOW_MEMBERS_NEAR_ME", "byte" }, { "SHOW_NEW_MEMBERS", "byte" }, { "SEXUAL_ORIENTATION", "byte" },
            { "SEARCH_REQUEST_PARAMETERS", "AGE_FROM", "AGE_TO", "GENDER", "*SEARCH_REASON", "*SEARCH_TAG", "*SEARCH_OPTION",
                    "SHOW_MEMBERS_NEAR_ME", "SHOW_NEW_MEMBERS", "SEXUAL_ORIENTATION", "*OTHERS_FIND_ME_WHEN" },
            { "SEARCH_SORT_MODE", "byte" }, { "RESULT_COUNT_MINIMUM_NEEDED", "int" }, { "RESULT_COUNT_START_OFFSET", "short" },
            { "SEARCH_NEW_REQUEST", "SEARCH_REQUEST_PARAMETERS", "SEARCH_SORT_MODE", "RESULT_COUNT_MINIMUM_NEEDED" },
            { "SEARCH_UPDATE_REQUEST", "RESULT_COUNT_START_OFFSET", "RESULT_COUNT_MINIMUM_NEEDED" },
            { "STORE_SEARCH_OPTIONS", "SEARCH_REQUEST_PARAMETERS" }, { "UPDATE_FRIENDS" },
            { "REQUEST_TOP_SEARCH_TAGS" }, { "SHOW_TOP_SEARCH_TAGS", "*SEARCH_TAG" },
            // group windows
            { "STRING_ID", "string" }, { "TITLE", "string" }, { "INT_ID", "int" }, { "PAGE", "short" },
            { "MEMBERTYPE", "short" }, { "SOURCEID", "string" }, { "COLOR", "string" }, { "FONTSIZE", "byte" },
            { "DEFAULT_COLOR", "COLOR" }, { "DEFAULT_FONTSIZE", "FONTSIZE" },
            { "TEXTPANELTEXT", "DEFAULT_COLOR", "DEFAULT_FONTSIZE", "TEXT" },
            { "W2GROUP_HEADER", "TEXTPANELTEXT" }, { "W2GROUP_LEFT_COLUMN", "TEXTPANELTEXT" },
            { "W2GROUP_CENTER_COLUMN", "TEXTPANELTEXT" },
            { "REQUEST_W2GROUP", "STRING_ID", "INT_ID", "PAGE", "MEMBERTYPE", "SOURCEID" },
            { "SERVE_W2GROUP", "STRING_ID", "TITLE", "W2GROUP_HEADER", "W2GROUP_LEFT_COLUMN", "W2GROUP_CENTER_COLUMN" },
            // frame-string windows (FrameStringStandIn), applet actions, channel configurations, the video channel, search results
            { "OPENED_FS_ID", "string" }, { "FS_STRING", "string" }, { "UPDATE_PANELID", "string" },
            { "OPEN_REUSE_FRAMESTRING", "OPENED_FS_ID", "FS_STRING", "FOCUS", "UPDATE_PANELID" },
            { "UPDATE_OPENED_FRAMESTRING", "OPENED_FS_ID", "FS_STRING", "FOCUS", "UPDATE_PANELID" },
            { "ACTIONCMD", "string" }, { "APPLETACTION", "ACTIONCMD" }, { "CHANNEL_CONFIGURATION", "CHANNEL_NAME", "*KEY_VALUE" },
            { "PUBLISH_RIGHT", "bool" }, { "UID", "long" }, { "VIDEO_BLOCK_BOOL", "bool" }, { "AUDIO_VOLUME", "float" }, { "PRESSED", "bool" },
            { "REQUEST_VIDEO_TOKEN", "CHANNEL_NAME", "PUBLISH_RIGHT" }, { "BLOCK_VIDEO", "CHANNEL_NAME", "NICK", "UID", "VIDEO_BLOCK_BOOL" },
            { "VIDEO_SET_VOLUME", "CHANNEL_NAME", "NICK", "UID", "AUDIO_VOLUME" }, { "VIDEO_PUSH_TO_TALK", "CHANNEL_NAME", "UID", "PRESSED" },
            { "AGE", "byte" }, { "DISTANCE", "short" }, { "MATCHING_PERCENT", "byte" }, { "IS_ONLINE", "bool" }, { "SEND_HI_OK", "bool" },
            { "RESULT", "NICK", "AGE", "GENDER", "DISTANCE", "MATCHING_PERCENT", "*SEARCH_TAG", "IMAGE", "IS_ONLINE", "SEND_HI_OK" },
            { "CLEAR_OLD_RESULTS", "bool" }, { "RESULT_START_INDEX", "int" }, { "ESTIMATED_RESULT_COUNT", "int" },
            { "SEARCH_RESULT", "CLEAR_OLD_RESULTS", "*RESULT", "RESULT_START_INDEX", "ESTIMATED_RESULT_COUNT" },
            { "WHOIS_CONTENT", "string" }, { "SHOW_MINIWHOIS", "NICK", "WHOIS_CONTENT", "SEND_HI_OK" },
            { "ACTIONTYPE", "short" }, { "W2E_ACTION", "OWNER_NICK", "ACTIONTYPE", "W2E_ENTRY" },
            // games in a channel window: coconut catch, treasure hunt, sprite effects (snowball)
            { "SEED", "int" }, { "DURATION", "int" }, { "SIZE", "int" }, { "DIFFICULTY", "int" }, { "COCONUT_ID", "int" },
            { "COCONUT_START", "CHANNEL_NAME", "SEED", "DURATION", "SIZE", "DIFFICULTY" },
            { "COCONUT_COLLECT", "CHANNEL_NAME", "*COCONUT_ID" },
            { "TIMEOUT_SECONDS", "int" }, { "IMAGE", "string" }, { "LEVEL_ID", "int" }, { "GAME_ID", "int" }, { "FOUND", "bool" },
            { "TREASUREHUNT_START", "CHANNEL_NAME", "TIMEOUT_SECONDS", "IMAGE", "LEVEL_ID" },
            { "TREASUREHUNT_END", "CHANNEL_NAME", "FOUND", "GAME_ID" }, { "TREASUREHUNT_LITTER", "CHANNEL_NAME", "GAME_ID" },
            { "SPRITE_NAME", "string" }, { "KEY", "string" }, { "VALUE", "string" }, { "KEY_VALUE", "KEY", "VALUE" },
            { "CONFIG", "*KEY_VALUE" }, { "SPRITE", "SPRITE_NAME", "CHANNEL_NAME", "CONFIG" },
            // bingo
            { "BINGO_SHEET_ID", "long" }, { "BINGO_SHEET_STATE_CONST", "byte" }, { "BINGO_SHEET_MATRIX_SIZE", "byte" },
            { "BINGO_FIELD", "short" }, { "BINGO_FIELD_STATES", "byte" }, { "INDEX", "int" },
            { "BINGO_SHEET", "BINGO_SHEET_ID", "BINGO_SHEET_STATE_CONST", "BINGO_SHEET_MATRIX_SIZE", "*BINGO_FIELD",
                    "*BINGO_FIELD_STATES" },
            { "BINGO_INIT", "CHANNEL_NAME", "BINGO_SHEET" },
            { "BINGO_FIELD_UPDATE", "INDEX", "BINGO_FIELD", "BINGO_FIELD_STATES" },
            { "BINGO_SHEET_UPDATE", "BINGO_SHEET_ID", "*BINGO_FIELD_UPDATE" },
            { "BINGO_UPDATE", "CHANNEL_NAME", "*BINGO_SHEET_UPDATE" },
            { "BINGO_SET_STATE", "BINGO_SHEET_ID", "BINGO_SHEET_STATE_CONST" },
            // quests (/quest): the configuration that turns them on, and the state of a quest
            { "CONFIGURATION", "*KEY_VALUE" }, { "SHORT_ID", "short" }, { "ABORT_PRICE", "short" }, { "COMPLETION", "byte" },
            { "SEEN", "bool" }, { "COMPLETED", "bool" }, { "ABORTED", "bool" }, { "SHOWN", "bool" }, { "SUMMARY", "string" },
            { "DESC", "string" }, { "STEPS", "string" }, { "EXP", "int" }, { "ABORTABLE", "bool" }, { "ICON", "string" },
            { "QUEST_QUEST", "TITLE", "SUMMARY", "DESC", "STEPS", "EXP", "ABORTABLE", "ICON" },
            { "QUEST_SLOT", "SHORT_ID", "ABORT_PRICE", "COMPLETION", "SEEN", "COMPLETED", "ABORTED", "SHOWN", "*QUEST_QUEST" },
            { "LEVEL", "short" }, { "type", "string" }, { "QUEST_LEVEL", "LEVEL", "EXP", "TITLE", "DESC", "type" },
            { "EXT_TARGET", "string" }, { "SHOW_OVERVIEW", "bool" }, { "QUEST_STATE", "EXP", "QUEST_LEVEL", "*EXT_TARGET", "SHOW_OVERVIEW" },
            { "QUEST_DO_MARK_SHOWN", "SHORT_ID" },
            // the converter: what a user may convert (SF_CONVERTER), the choice and what came out (SF_CONVERTER_END)
            { "NAME", "string" }, { "COUNT", "int" }, { "SFCONVERTER_STARTTYPE", "byte" }, { "SF_CONVERTER_USEFEATURE", "bool" },
            { "SF_CONVERTIBLE_TYPE", "NAME" }, { "SF_CONVERTIBLE", "SHORT_ID", "NAME", "IMAGE", "COUNT" },
            { "SF_CONVERTIBLE_LIST", "SF_CONVERTIBLE_TYPE", "*SF_CONVERTIBLE" },
            { "SF_CONVERTER", "SFCONVERTER_STARTTYPE", "*SF_CONVERTIBLE_LIST" },
            { "SF_CONVERTER_END", "*SF_CONVERTIBLE_LIST", "*COUNT", "SF_CONVERTER_USEFEATURE" },
            // promotions in the side bar of the channel windows
            { "PROMOTION_ID", "long" }, { "END_TIME", "long" }, { "ACTION", "string" }, { "TIMER_HOURS", "int" },
            { "PROMOTION", "TITLE", "PROMOTION_ID", "END_TIME", "ACTION", "IMAGE", "TIMER_HOURS", "*COLOR" },
            { "PROMOTIONS", "*PROMOTION" },
            // the modules' messages ({@link ModuleStandIn}); a message of several marks (TB_DATA, SHOP_VIEW, PP_ENTRY, SB_TAB …) holds the one it is
            // the auction toolbar (/tb): the smileys on offer, the user's own, the favourites, a tab to open; what the toolbar asks for
            { "TIMESTAMP", "long" }, { "FEATURE_NAME", "string" }, { "SERIES", "string" }, { "TAGS", "string" }, { "KPRICE", "int" },
            { "CPRICE", "int" }, { "OPRICE", "int" }, { "AVGPRICE", "int" }, { "RARENESS", "byte" }, { "INDEX_SHORT", "short" },
            { "TREND", "byte" }, { "ACTIVE", "bool" }, { "TAB_ID", "byte" },
            { "TB_ENTRY", "SHORT_ID", "NAME", "FEATURE_NAME", "SERIES", "TAGS", "IMAGE", "KPRICE", "CPRICE", "RARENESS", "INDEX_SHORT",
                    "TREND", "AVGPRICE", "COUNT", "OPRICE" },
            { "TB_OWN_ENTRY", "SHORT_ID", "COUNT", "KPRICE", "ACTIVE" }, { "TB_BUY_ENTRY", "SHORT_ID", "KPRICE", "ACTIVE" },
            { "TB_DATA", "bool" }, { "TB_FAVS", "bool" }, { "TB_OPEN", "bool" },
            { "TOOLBAR", "TB_DATA", "TB_FAVS", "TB_OPEN", "TIMESTAMP", "*TB_ENTRY", "*TB_OWN_ENTRY", "*TB_BUY_ENTRY", "*SHORT_ID", "TAB_ID", "TEXT" },
            { "REQUEST_TB_DATA", "*SHORT_ID" }, { "REQUEST_TB_CHANGES" }, { "REQUEST_TB_UPDATE", "TIMESTAMP" },
            { "REQUEST_DETAIL_UPDATE", "*SHORT_ID" }, { "OPENED_FS_ID", "string" }, { "FRAMESTRING_CLOSED", "OPENED_FS_ID" },
            // the gift shop (/shop): its tabs of items (a view, the user's shop), the items' details, what the window asks for
            { "TAB_ALIGNMENT", "byte" }, { "SELECTED", "bool" }, { "TAB_IMAGE_ACTIVE", "string" },
            { "TAB_IMAGES", "*TAB_IMAGE_NORMAL", "*TAB_IMAGE_ACTIVE", "*TAB_IMAGE_HOVER" }, { "SI_ID", "int" }, { "SHOP_SUBTABS", "*SHOP_TAB" },
            { "SHOP_TAB", "TAB_ID", "TAB_ALIGNMENT", "LABEL", "FONTSIZE", "SELECTED", "TEXT", "SHOP_SUBTABS", "TAB_IMAGES", "*SI_ID" },
            { "SHOP_VIEW", "bool" }, { "SHOP_MYSHOP", "bool" }, { "SHOP_REFERRALS", "bool" },
            { "SHOP", "SHOP_VIEW", "SHOP_MYSHOP", "SHOP_REFERRALS", "*SHOP_TAB", "DEFAULT_COLOR", "DEFAULT_FONTSIZE", "TEXT", "ACTION" },
            { "SI_NAME", "string" }, { "SI_DESCRIPTION", "string" }, { "SI_LEVEL", "byte" }, { "BORDER_COLOR", "COLOR" },
            { "SI_STOCKCOUNT", "int" }, { "SI_COUNTDOWN_TO_REVEAL", "TIMEOUT_SECONDS" }, { "SI_COUNTDOWN_TO_OUTOFSTOCK", "TIMEOUT_SECONDS" },
            { "SI_PRICE_EUROCENT", "int" }, { "SI_PRICE_KNUDDELS", "int" }, { "SI_OWNINGCOUNT", "byte" }, { "SI_LOCK", "string" },
            { "SI_CATEGORY", "short" },
            { "SHOP_ITEM", "SI_ID", "SI_NAME", "SI_DESCRIPTION", "SI_LEVEL", "IMAGE", "LABEL", "BORDER_COLOR", "SI_STOCKCOUNT",
                    "SI_COUNTDOWN_TO_REVEAL", "SI_COUNTDOWN_TO_OUTOFSTOCK", "SI_PRICE_EUROCENT", "SI_PRICE_KNUDDELS", "SI_OWNINGCOUNT",
                    "SI_LOCK", "SI_CATEGORY" },
            { "SHOP_ITEMS", "*SHOP_ITEM" }, { "SHOP_REQUEST_ITEM_DETAILS", "*SI_ID" }, { "SHOP_CALL_OTHER", "TAB_ID" }, { "SHOP_CLOSED" },
            // the FotoMeet entry of the side bar, the header box's text, the p-panel's conversations
            { "ENABLED", "bool" }, { "SHOW_ARROW", "bool" }, { "FOTOMEET", "ENABLED", "ACTIVE", "TEXT", "CMD", "SHOW_ARROW" },
            { "HEADER_BOX_TEXT", "string" }, { "HEADER_BOX_UPDATE", "HEADER_BOX_TEXT" },
            { "ONLINE", "bool" }, { "ANSWERED", "bool" }, { "SUBTITLE", "string" }, { "UNREAD", "int" }, { "PP_ENTRY", "bool" },
            { "PPANEL", "PP_ENTRY", "*NICKNAME", "ONLINE", "ANSWERED", "TITLE", "SUBTITLE", "UNREAD" },
            // the smiley box: its tabs, and a tab's smileys
            { "TAB_NAME", "string" }, { "TAB_DISPLAY_NAME", "string" }, { "OPEN_ON_LOAD", "bool" }, { "CLOSE_ON_INSERT", "bool" },
            { "BOX_POSITION", "byte" }, { "SB_TABS", "bool" },
            { "SMILEYBOX_TABS", "SB_TABS", "*TAB_NAME", "*TAB_DISPLAY_NAME", "OPEN_ON_LOAD", "CLOSE_ON_INSERT", "BOX_POSITION" },
            { "REPLACEMENT", "string" }, { "AMOUNT", "byte" }, { "FAVORITE", "bool" }, { "SMILEY", "IMAGE", "NAME", "REPLACEMENT", "AMOUNT", "FAVORITE" },
            { "FEATURE_CMD", "string" }, { "FEATURE_NAME", "string" }, { "FEATURE_COOLDOWN", "long" }, { "SMILEY_INDEX", "short" },
            { "SMILEY_SPECIAL", "FEATURE_CMD", "FEATURE_NAME", "FEATURE_COOLDOWN", "SMILEY_INDEX" },
            { "SB_TAB", "bool" }, { "SMILEYBOX_TAB", "SB_TAB", "TAB_NAME", "TAB_DISPLAY_NAME", "*SMILEY", "*SMILEY_SPECIAL" },
            { "REQUEST_SB_TAB", "TAB_NAME" },
            // a command outside any channel (the client's crash reports: /store-auto-stack-dump)
            { "NON_CHANNEL_SLASH_COMMAND", "TEXT" },
            // the client's statistics (its speed test among them)
            { "MODULE_ID", "string" }, { "LABEL", "string" }, { "COUNT", "int" }, { "SHOULD_LOG", "bool" },
            { "STAT", "LABEL", "COUNT" }, { "STAT_REPORT", "MODULE_ID", "*STAT", "SHOULD_LOG" },
            { "STRING_KEY", "string" }, { "STRING_VALUE", "string" }, { "STRING_MAP_ENTRY", "STRING_KEY", "STRING_VALUE" },
            { "STRING_MAP", "*STRING_MAP_ENTRY" }, { "APPSTATS", "STRING_MAP" },
            // web views (/messenger overview:<channel number>) and the events of their pages
            { "WINDOW_ID", "string" }, { "URL", "string" }, { "VIEW_TYPE", "string" }, { "ANCHOR", "string" },
            { "WIDTH", "int" }, { "HEIGHT", "int" }, { "FOCUS", "bool" }, { "EVENT", "string" }, { "PARAMETERS", "string" },
            { "WEBVIEW_OPEN", "WINDOW_ID", "KEY", "URL", "VIEW_TYPE", "ANCHOR", "WIDTH", "HEIGHT", "TITLE", "FOCUS" },
            { "WEBVIEW_CLOSE", "WINDOW_ID" }, { "WEBVIEW_SEND_EVENT", "WINDOW_ID", "EVENT", "PARAMETERS" },
            // the applet settings sent at login (instant whois timings, logout button, sound)
            { "APPLET_INT_CONFIG_KEY", "byte" }, { "INT_VALUE", "int" }, { "APPLET_INT_CONFIG_PARAM", "APPLET_INT_CONFIG_KEY", "INT_VALUE" },
            { "APPLET_CONFIGURATION", "*APPLET_INT_CONFIG_PARAM" }, { "SHOW_CHANNEL_SELECTION", "CHANNEL_NAME", "TEXT" },
            // instant whois: a popup's request and its answer
            { "INT_HASH", "int" }, { "REQUEST_INSTANT_WHOIS", "NICK", "INT_ID", "INT_HASH", "CHANNEL_NAME" },
            { "CONTENT_AREA_PIXEL_HEIGHT", "short" }, { "CONTENT_AREA_PIXEL_WIDTH", "short" }, { "IMAGEBOX_ID", "string" },
            { "PANEL_SETTINGS", "CONTENT_AREA_PIXEL_HEIGHT", "CONTENT_AREA_PIXEL_WIDTH", "IMAGEBOX_ID" },
            { "INSTANT_WHOIS_CONTENT", "INT_HASH", "PANEL_SETTINGS", "TEXTPANELTEXT" },
            { "SERVE_INSTANT_WHOIS", "INT_ID", "INSTANT_WHOIS_CONTENT" }, { "SERVE_INSTANT_WHOIS_MISSING_USER", "INT_ID" },
            { "SHORT_TIME_MILLIS", "short" }, { "REQUEST_RESPONSE_TIME", "SHORT_TIME_MILLIS" }, { "VIEW_TIME", "SHORT_TIME_MILLIS" },
            { "INSTANT_WHOIS_STATS", "*REQUEST_RESPONSE_TIME", "*VIEW_TIME" },
            // the profile editor (/h w2e): its sections and their items, a save and its result
            { "WHOIS2_EDIT", "bool" }, { "COMPONENT_ID", "string" }, { "SELECTED_ID", "STRING_ID" }, { "ANCHOR_ID", "COMPONENT_ID" },
            { "OWNER_NICK", "string" }, { "W2E_HEADER", "TEXTPANELTEXT" }, { "LAYOUT_ITEM", "STRING_ID", "TEXTPANELTEXT", "CONFIG" },
            { "MENU_ENTRY", "STRING_ID", "IMAGE", "TEXT", "*LAYOUT_ITEM" },
            { "WHOIS2", "WHOIS2_EDIT", "SELECTED_ID", "ANCHOR_ID", "OWNER_NICK", "W2E_HEADER", "*MENU_ENTRY" },
            { "STRING_VALUE", "string" }, { "W2E_ENTRY", "STRING_ID", "STRING_VALUE" }, { "SAVE_W2E", "STRING_ID", "OWNER_NICK", "*W2E_ENTRY" },
            { "WHOIS2_SAFE_RESULT", "bool" }, { "SUCCESSFUL", "bool" }, { "WHOIS2_SAVED", "WHOIS2_SAFE_RESULT", "STRING_ID", "SUCCESSFUL" },
            // the SolvaVia room (/solvavia): its configuration, a user's room, a note over it
            { "NICKNAME", "string" }, { "XPOS", "int" }, { "YPOS", "int" }, { "POSITION", "XPOS", "YPOS" },
            { "XMAS_ORNAMENTS", "*POSITION" }, { "XMAS_LAMETTAS", "*POSITION" }, { "XMAS_CANDLES", "*POSITION" },
            { "XMAS_PRESENTS", "*POSITION" }, { "BYTE_ID", "byte" },
            { "XMAS_SEGMENT_CONFIG", "SHORT_ID", "IMAGE", "HEIGHT", "XMAS_ORNAMENTS", "XMAS_LAMETTAS", "XMAS_CANDLES" },
            { "XMAS_ORNAMENT_CONFIG", "SHORT_ID", "IMAGE" }, { "XMAS_LAMETTA_CONFIG", "SHORT_ID", "IMAGE" },
            { "XMAS_CANDLE_CONFIG", "SHORT_ID", "IMAGE" }, { "XMAS_TOPPING_CONFIG", "SHORT_ID", "IMAGE" },
            { "XMAS_CALENDAR_CONFIG", "BYTE_ID", "IMAGE" },
            { "ROOM_CONFIG", "*XMAS_SEGMENT_CONFIG", "XMAS_PRESENTS", "*XMAS_ORNAMENT_CONFIG", "*XMAS_LAMETTA_CONFIG",
                    "*XMAS_CANDLE_CONFIG", "*XMAS_TOPPING_CONFIG", "*XMAS_CALENDAR_CONFIG" },
            { "SEGMENT_ID", "short" }, { "SLOT_ID", "byte" }, { "XMAS_TREE_SEGMENT", "SHORT_ID" },
            { "XMAS_TREE_CANDLE", "SHORT_ID", "SEGMENT_ID", "SLOT_ID" }, { "XMAS_TREE_TOPPING", "SHORT_ID" },
            { "SERVE_W2_ROOM", "NICKNAME", "FOCUS", "*XMAS_TREE_SEGMENT", "*XMAS_TREE_CANDLE", "*XMAS_TREE_TOPPING" },
            { "SOLVAVIA_OVERLAY", "NICKNAME", "TEXT" },
            // channel buttons (the snap buttons of private chats) and snaps: their status, the upload status, a user's choice
            { "INDEX_BYTE", "byte" }, { "TAB_IMAGE_NORMAL", "string" }, { "TAB_IMAGE_HOVER", "string" }, { "CMD", "string" },
            { "DIMENSION", "WIDTH", "HEIGHT" }, { "SHOW_IN", "string" },
            { "CHANNEL_BUTTON", "INDEX_BYTE", "NAME", "TAB_IMAGE_NORMAL", "TAB_IMAGE_HOVER", "CMD", "DIMENSION", "*SHOW_IN" },
            { "SNAP_STATUS", "string" }, { "SNAP_UPLOAD_STATUS", "string" }, { "FOTO_ID", "long" },
            { "DOWNLOAD_URL", "string" }, { "SNAP_DOWNLOAD_INFORMATION", "FOTO_ID", "DOWNLOAD_URL" },
            { "SNAP_STATUS_INFORMATION", "SNAP_STATUS", "SNAP_DOWNLOAD_INFORMATION" }, { "REQUEST_SNAP_STATUS", "TEXT" },
            { "REQUEST_SNAP_UPLOAD_STATUS", "*NICKNAME" }, { "CHANGE_SNAP_UPLOAD_STATUS", "SNAP_UPLOAD_STATUS", "*NICKNAME" },
            { "CHANGE_SNAP_STATUS", "NICKNAME", "SNAP_STATUS" },
            // bingo's vote box: the vote, its votes, time, log and end; a click on an image and its answer
            { "SHOW_VOTEBOX", "CHANNEL_NAME", "TEXT", "*IMAGE", "TIMEOUT_SECONDS" }, { "UPDATE_VOTEBOX", "CHANNEL_NAME", "*COUNT" },
            { "UPDATE_VOTEBOX_TIMEOUT", "CHANNEL_NAME", "TIMEOUT_SECONDS" }, { "SET_VOTEBOX_LOG", "CHANNEL_NAME", "TEXT" },
            { "VOTEBOX_IMAGE_CLICKED", "CHANNEL_NAME", "INDEX" }, { "VOTEBOX_IMAGE_CLICKED_SUCCESS", "CHANNEL_NAME", "INDEX" },
            { "FINALIZE_VOTEBOX", "CHANNEL_NAME", "TEXT" },
    };

    /** Constant groups: the group name, then its constants (worth 0, 1, 2, …). */
    private static final String[][] CONSTANTS = {
            { "SEARCH_REASON", "TALKING", "FRIENDSHIP", "FLIRT", "MEETING", "MARIAGE", "EROTIC_TALKING" },
            { "SEARCH_OPTION", "ONLY_WITH_FOTO", "PREFER_SINGLES" },
            { "OTHERS_FIND_ME_WHEN", "THEY_ARE_LONGTERM_MEMBERS", "THEY_MATCH_MY_SEARCH_CRITERIA",
                    "ONLY_WHILE_I_AM_IN_SEARCH_CHANNEL", "NEVER", "OFTEN" },
            { "BINGO_FIELD_STATES", "ANY_STATE", "NOT_SELECTED", "SELECTED", "DEAD", "GLOWING" },
            { "BINGO_SHEET_STATE_CONST", "ACTIVE", "INACTIVE", "BINGO", "NO_BINGO_POSSIBLE", "JACKPOT", "GAME_END" },
            { "APPLET_INT_CONFIG_KEY", "instantWhoisMillisToRequestNickList", "instantWhoisMillisToShow",
                    "instantWhoisMillisToHide", "logoutButtonActive", "soundMuteAll" },
    };

    private static final List<String> VALUE_TYPES = List.of("", "bool", "byte", "short", "int", "long", "float", "", "", "string");

    private ServerProtocol() {
    }

    /** The definition text as unnamed.ConfigElement.initialize reads it. */
    static String definition() {
        List<String> names = new ArrayList<>();
        for (String[] t : TYPES) {
            names.add(t[0]);
        }
        StringBuilder d = new StringBuilder(HASH).append(';').append(FIRST_ID).append(';');
        for (String n : names) {
            d.append(n).append(';');
        }
        d.append(';');
        for (String[] t : TYPES) {
            for (int i = 1; i < t.length; i++) {
                int type = VALUE_TYPES.indexOf(t[i]);
                if (type > 0) {
                    d.append(type).append(';');
                } else if (t[i].startsWith("*")) {
                    d.append("11;").append(FIRST_ID + names.indexOf(t[i].substring(1))).append(";12;");
                } else {
                    d.append(FIRST_ID + names.indexOf(t[i])).append(';');
                }
            }
            d.append(';');
        }
        d.append(":;");
        for (String[] c : CONSTANTS) {
            d.append(String.join(";", c)).append(";;");
        }
        return d.append(';').toString();
    }
}
