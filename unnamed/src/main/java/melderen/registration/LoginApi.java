/*
 * Gives page script a way to log in the application with credentials the page supplies, then
 * closes the registration window.
 */
package melderen.registration;

import com.teamdev.jxbrowser.js.JsAccessible;

import unnamed.AppContext2;

public class LoginApi
{
	private AppContext2 context;
	private RegisterFrame frame;

	public LoginApi(AppContext2 context, RegisterFrame frame) {
		this.context = context;
		this.frame = frame;
	}

	/**
	 * Called from the register page after a successful login.
	 */
	@JsAccessible
	public void handleLoginSuccess(final String nick, final String pwd)
	{
		context.nickBox.setSelectedItem(nick);
		context.passwordField.setText(pwd);
		// Logs in with the nick and password from the page and with the channel currently typed in
		// the channel field.
		context.login(nick, pwd, context.channelField.getText(), false);
		frame.dispose();
	}
}
