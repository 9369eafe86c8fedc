/*
 * Declares AuctionModule as a subclass of ToolbarModule that adds no members.
 */
package auction;

import unnamed.ToolbarModule;

public class AuctionModule extends ToolbarModule {
}
