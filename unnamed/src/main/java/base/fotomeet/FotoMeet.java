/*
 * Declares FotoMeet as a subclass of FotoMeetPlugin that adds no members.
 */
package base.fotomeet;

import unnamed.FotoMeetPlugin;

public class FotoMeet extends FotoMeetPlugin {

}
