/*
 * Supplies the WebEngine that JavaFX uses for popup requests, creating one engine on first use and
 * returning it for every later popup. When that engine's location changes to a non-empty address,
 * its listener clears the engine's content and passes the address to the handler's openLink with
 * target "_blank", so popups are handed on as links instead of being shown. The handler starts as
 * a PopupPolicyHandler for the given component and can be replaced with setHandler. setContent
 * needs the current handler to be a PopupPolicyHandler.
 */
package unnamed;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.WebEngine;
import javafx.util.Callback;

public class PopupHandler implements Callback<PopupFeatures, WebEngine> {

	private WebEngine               engine;
	private BrowserComponent.StateListener handler;


	public PopupHandler(  final JfxWebPanel component ) {
		this.handler = new PopupPolicyHandler( component );
	}

	@Override
	public WebEngine call( final PopupFeatures popupFeatures ) {
		try {
			return createPopupEngine( popupFeatures );
		} catch( DemoRuntimeException e ) {
			return null;
		}
	}

	public WebEngine createPopupEngine( final PopupFeatures popupFeatures ) {
		return getEngine();
	}

	/**
	 * The second null check inside the lock keeps two concurrent first callers from each creating
	 * an engine.
	 */
	private final WebEngine getEngine() {
		if( null == engine ) {
			synchronized( this ) {
				if( null == engine ) {
					engine = createEngine();
				}
			}
		}
		return engine;
	}

	private final WebEngine createEngine() {
		final WebEngine engine = new WebEngine();
		engine.locationProperty().addListener( new LocationChangeListener( engine ) );
		return engine;
	}

	private final class LocationChangeListener implements ChangeListener<String> {
		private final WebEngine engine;

		private LocationChangeListener( final WebEngine engine ) {
			this.engine = engine;
		}

		public void onLocationChanged( final ObservableValue<? extends String> observable, final String oldLocation, final String location ) {
			// Empty locations are ignored, so nothing is forwarded for them.
			if( !location.isEmpty() ) {
				// The clearing is queued on the JavaFX application thread and runs after this
				// listener returns, while the link is forwarded at once.
				Platform.runLater( () -> {
					try {
						engine.loadContent( "" ); //$NON-NLS-1$
					} catch( DemoRuntimeException e ) {
					}
				} );
				PopupHandler.handlerOf( PopupHandler.this ).openLink( location, "_blank" );
			}
		}

		@Override
		public void changed( ObservableValue<? extends String> observable, String oldValue, String newValue ) {
			try {
				onLocationChanged( observable, oldValue, newValue );
			} catch( DemoRuntimeException e ) {
			}
		}
	}

	/**
	 * @param handler
	 *            the handler to set
	 */
	public void setHandler( final BrowserComponent.StateListener handler ) {
		try {
			this.handler = handler;
		} catch( DemoRuntimeException e ) {
		}
	}

	/**
	 * @return the handler
	 */
	public BrowserComponent.StateListener getHandler() {
		return handler;
	}

	public void setContent( final BrowserOptions options ) {
		try {
			((PopupPolicyHandler) handler).setPopupPolicy( options );
		} catch( DemoRuntimeException e ) {
		}
	}

	/**
	 * Static access to the handler, used by the inner listener.
	 */
	public static BrowserComponent.StateListener handlerOf( final PopupHandler popupHandler ) {
		return popupHandler.handler;
	}
}
