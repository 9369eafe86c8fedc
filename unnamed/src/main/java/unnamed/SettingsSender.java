/*
 * Runnable that sends a settings command text through the host client's setNickname with a null
 * first argument; number 3 with enabled true gives /tb-set sid~pt:pt:3:1.
 */
package unnamed;

public class SettingsSender implements Runnable {

	public final boolean enabled;
	public final int number;
	public final ListUtils owner;

	public SettingsSender(ListUtils owner, int number, boolean enabled) {
		this.owner = owner;
		this.number = number;
		this.enabled = enabled;
	}

	@Override
	public void run() {
		ListUtils.getHost(owner).client.setNickname(
		null,
		new StringBuilder().append("/tb-set sid~pt:pt:").append(number).append(
		":").append(enabled ? 1 : 0).toString());
	}

}
