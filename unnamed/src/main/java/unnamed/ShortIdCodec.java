package unnamed;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * Resolves short ids embedded in text; unknown ids are requested from the
 * server over the AppContext2 connection and their texts cached when served.
 *
 **/
public class ShortIdCodec implements PanelActionListener {

    private static final String escapeMarker = "\u0001";
    private static final int shortIdLength = 2;
    private final Hashtable shortIdToText = new Hashtable();
    private final Hashtable sentTimes = new Hashtable();
    private final AppContext2 connection;
    private final ConfigNode packetFactory;

    public ShortIdCodec(AppContext2 connection, ConfigNode packetFactory) {
        this.connection = connection;
        this.packetFactory = packetFactory;
    }

    public synchronized String encodeText(String text) {
        try {
            if (text.indexOf(escapeMarker) >= 0) {
                Hashtable unknownIds = null;

                StringBuffer sb = new StringBuffer(text.length() << 1);
                int p = 0, q = -1;
                while (p >= 0) {
                    q = text.indexOf(escapeMarker, p);
                    if (q < 0) {
                        sb.append(text.substring(p, text.length()));
                        p = -1;
                    } else {
                        sb.append(text.substring(p, q));
                        int shortId = decodeBase255(text, q + escapeMarker.length(), shortIdLength);
                        Integer shortIdObj = new Integer(shortId);
                        String decodedText = (String) shortIdToText.get(shortIdObj);
                        if (decodedText == null) {
                            if (unknownIds == null) {
                                unknownIds = new Hashtable();
                            }
                            unknownIds.put(shortIdObj, shortIdObj);
                        } else {
                            sb.append(decodedText);
                        }
                        p = q + escapeMarker.length() + shortIdLength;
                    }
                }

                if (unknownIds != null) {
                    text = null;
                    requestUnknownIds(unknownIds);
                } else {
                    text = sb.toString();
                }
            }

            return text;
        } catch (ProtocolException3 ex) {
            return null;
        }
    }

    private final int decodeBase255(String text, int charAt, int nChars) {
        int res = 0;
        for (int i=0; i<nChars; ++i) {
            res = (res * 255) + ((text.charAt(charAt + i) & 0xff) - 1);
        }
        return res;
    }

    private final void requestUnknownIds(Hashtable unknownIds) {
        ConfigNode requestSupplement = packetFactory.createNode("REQUEST_DECODE");

        Enumeration idEnum = unknownIds.keys();
        int n = 0;
        while (idEnum.hasMoreElements()) {
            Integer unknownId = (Integer) idEnum.nextElement();
            // each id is requested only once
            if (!sentTimes.containsKey(unknownId)) {
                sentTimes.put(unknownId, new Long(System.currentTimeMillis()));
                requestSupplement.add("SHORT_ID", new Short((short) unknownId.intValue()));
                ++n;
            }
        }

        if (n > 0) {
            connection.sendPacket(requestSupplement);
        }
    }

    @Override
    public boolean acceptMessage(ConfigNode message) {
        try {
            if (message.isType("SERVE_DECODE")) {
                Vector decoding = message.getList("DECODE");
                for (int i=0; i<decoding.size(); ++i) {
                    ConfigNode decode = (ConfigNode) decoding.elementAt(i);
                    short shortId = decode.getShort("SHORT_ID");
                    String text = decode.getString("TEXT");
                    shortIdToText.put(new Integer(shortId & 0xffff), text);
                }

                return true;
            } else {
                return false;
            }
        } catch (ProtocolException3 ex) {
            return false;
        }
    }

    @Override
    public void onUserAction(ClientContext cctx, ConfigNode messageAction) {
    }

    @Override
    public void actionPerformed(ActionEvent aev) {
    }

    @Override
    public void onClose() {
    }
}
