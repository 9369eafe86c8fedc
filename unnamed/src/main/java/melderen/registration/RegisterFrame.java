/*
 * A BrowserFrame for the registration page that starts hidden and uses a larger client area. After
 * each page load it binds a LoginApi as "loginapi" and defines a global handleLoginSuccess in the
 * page that passes the nick and password to that API.
 */
package melderen.registration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.AppContext2;
import unnamed.AppletUtils;
import unnamed.BrowserComponent;

/**
 * Embedded frame for the registration website.
 */
public class RegisterFrame extends BrowserFrame {
    private static final long serialVersionUID = 4361731413940422884L;

    private LoginApi loginApi;

    public RegisterFrame(AppContext2 appContext) {
        super(appContext, false, "RegisterFrame");
        // Replaces the 400x500 client size that the BrowserFrame constructor set.
        AppletUtils.setClientSize(this, 500, 550);

        loginApi = new LoginApi(appContext, this);

        getWebview().changeSupport.addPropertyChangeListener("pageLoaded", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                BrowserComponent browser = getBrowser();
                // The object is bound before the script runs, because the script refers to
                // loginapi. The '' + prefix turns any value into a string, so a missing field
                // arrives as "undefined".
                browser.bindObject("loginapi", loginApi);

                // Forward the page's login callback to the login API
                browser.executeScript(
                        "handleLoginSuccess = function(form, success, redirectToAppDownload) {" +
                        "loginapi.handleLoginSuccess('' + success.nick, '' + success.pwd);" +
                        "}"
                );
            }
        });
    }

}
