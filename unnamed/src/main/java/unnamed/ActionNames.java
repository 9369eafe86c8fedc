/*
 * Holds the string identifiers for named actions as public constants, so code can refer to each
 * action by a field instead of repeating its literal.
 */
package unnamed;

public class ActionNames {
	/**
	 * Most values are the field name in upper case, split at word boundaries with underscores.
	 */
	public static final String protocolConfirmed = "PROTOCOL_CONFIRMED";
	public static final String changeProtocol = "CHANGE_PROTOCOL";
	public static final String guestCreated = "GUEST_CREATED";
	public static final String guestRegistered = "GUEST_REGISTERED";
	public static final String sugres = "SUGRES";
	public static final String w2eAction = "W2E_ACTION";
	/**
	 * The split is not kept everywhere: this value is W2E_ACTIONLIST rather than W2E_ACTION_LIST.
	 * Code that builds an identifier from a field name would produce the wrong string for this
	 * constant.
	 */
	public static final String w2eActionList = "W2E_ACTIONLIST";
	public static final String saveW2e = "SAVE_W2E";
	/**
	 * Here FRAMESTRING is also kept as one word, as it is in the next constant.
	 */
	public static final String updateOpenedFrameString = "UPDATE_OPENED_FRAMESTRING";
	public static final String openReuseFrameString = "OPEN_REUSE_FRAMESTRING";
	/**
	 * APPLETACTION likewise has no underscore.
	 */
	public static final String appletAction = "APPLETACTION";
	public static final String startOptinVerify = "START_OPTIN_VERIFY";
	public static final String configuration = "CONFIGURATION";
	public static final String channelConfiguration = "CHANNEL_CONFIGURATION";
	public static final String conversationList = "CONVERSATION_LIST";
	public static final String messageAddSuccess = "MESSAGE_ADD_SUCCESS";
	public static final String messageAddError = "MESSAGE_ADD_ERROR";
	public static final String readMessages = "READ_MESSAGES";
	public static final String clientPp = "CLIENT_PP";
	public static final String messageOverviewUpdate = "MESSAGE_OVERVIEW_UPDATE";
	public static final String nicknameInvalid = "NICKNAME_INVALID";
	public static final String unreadMessage = "UNREAD_MESSAGE";
	public static final String onlineStatusChanged = "ONLINE_STATUS_CHANGED";
	public static final String unreadMessageInform = "UNREAD_MESSAGE_INFORM";
	public static final String quickWhois = "QUICK_WHOIS";
	public static final String snapPassword = "SNAP_PASSWORD";
	public static final String typingNotification = "TYPING_NOTIFICATION";
	public static final String channelButton = "CHANNEL_BUTTON";
	/**
	 * The quest constants share the QUEST_ prefix, so all of them can be matched by that prefix.
	 */
	public static final String questSlot = "QUEST_SLOT";
	public static final String questState = "QUEST_STATE";
	public static final String questLevels = "QUEST_LEVELS";
	public static final String questLog = "QUEST_LOG";
	/**
	 * The three webview constants share the WEBVIEW_ prefix.
	 */
	public static final String webviewSendEvent = "WEBVIEW_SEND_EVENT";
	public static final String webviewOpen = "WEBVIEW_OPEN";
	public static final String webviewClose = "WEBVIEW_CLOSE";
	/**
	 * From here the video constants mostly share the VIDEO_ prefix. Three of them put it
	 * elsewhere: REQUEST_VIDEO_TOKEN, BLOCK_VIDEO and BAN_VIDEO. A prefix match on VIDEO_ would
	 * therefore miss those three.
	 */
	public static final String requestVideoToken = "REQUEST_VIDEO_TOKEN";
	public static final String blockVideo = "BLOCK_VIDEO";
	public static final String banVideo = "BAN_VIDEO";
	public static final String videoSetVolume = "VIDEO_SET_VOLUME";
	public static final String videoProblem = "VIDEO_PROBLEM";
	public static final String videoDenied = "VIDEO_DENIED";
	public static final String videoPublisherList = "VIDEO_PUBLISHER_LIST";
	public static final String videoTokenAnswer = "VIDEO_TOKEN_ANSWER";
	public static final String videoSpecialPublisherCopyIds = "VIDEO_SPECIAL_PUBLISHER_COPY_IDS";
	public static final String videoPushToTalk = "VIDEO_PUSH_TO_TALK";
	public static final String showChannelSelection = "SHOW_CHANNEL_SELECTION";
	public static final String requestAuthenticityDetailWindowByUid = "REQUEST_AUTHENTICITY_DETAIL_WINDOW_BY_UID";
	public static final String requestAuthenticityClassification = "REQUEST_AUTHENTICITY_CLASSIFICATION";
	/**
	 * The two VIP constants share the CHAT_UPDATE_VIP_ prefix.
	 */
	public static final String chatUpdateVipNicklist = "CHAT_UPDATE_VIP_NICKLIST";
	public static final String chatUpdateVipBadge = "CHAT_UPDATE_VIP_BADGE";
	/**
	 * This constant and hideHeaderbarText are a pair that set and hide the header bar text.
	 */
	public static final String setHeaderbarText = "SET_HEADERBAR_TEXT";
	public static final String hideHeaderbarText = "HIDE_HEADERBAR_TEXT";
}
