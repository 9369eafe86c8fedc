package unnamed;

import java.util.EnumSet;

/**
 * The navigation links the client always lists in the new layout. Their kinds are reserved, so no
 * channel button defined by the server uses them.
 */
public enum FotoMeetProduct {
    ChannelSelectionLink(100),
    MailLink(101),
    FotoMeet(102),
    AuctionLink(103);

    private final byte index;

    FotoMeetProduct(int index) {
        // Cast to a signed byte; indexes up to 127 survive, so 100 to 103 fit.
        this.index = (byte) index;
    }

    public byte getIndex() {
        return index;
    }

    public EnumSet<ChannelType> getShowIn() {
        return EnumSet.of(ChannelType.NEW_GUI_NAVIGATION);
    }
}
