/*
 * Answers a "/challenge <seed> <command>" input line by scaling the seed by the own nick's hash
 * and by 7, then sending "/<command> <result>" unless the command contains "$1"; it returns true
 * only when it sends.
 */
package unnamed;

import base.UserContext;

import java.awt.Frame;

public class ChallengeCommand implements ImageFilter {

	@Override
	public boolean accept(AppContext2 appContext, DialogHost dialogHost, Frame frame, TextLabel2 textLabel, String nick, boolean firstFlag, boolean secondFlag, boolean thirdFlag, boolean fourthFlag) {
		if (nick.startsWith("/challenge")) {
			String[] args = nick.split(" ");

			// the answer is the given seed mixed with the hash of the own nick
			long seed = Long.valueOf(args[1]);

			UserContext userContext;
			userContext = appContext.getClient().getUserContext();

			// Long multiplication wraps silently on overflow.
			seed *= userContext.getNick().hashCode();
			seed *= 7;

			String param = args[2];
			if (!param.contains("$1")) {
				textLabel.sendMessage("/" + param + " " + seed);
				return true;
			}
		}
		return false;
	}
}
