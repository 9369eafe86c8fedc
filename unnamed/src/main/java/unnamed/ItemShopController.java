/*
 * Shop module kept one per ClientContext. The first handleMessage for a context registers this
 * instance in a shared map and as the context's "shop" callback; later calls hand their parameters
 * to that registered instance and return false. onMessage2 opens the shop panel on view, my-shop
 * or referral messages and forwards every message to the panel once it exists.
 */
package unnamed;

import java.awt.Frame;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ItemShopController implements MessageHandler2, SceneLifecycle, FramePrompt {

	public ClientContext context;
	public GiftShopPanel shopWindow;

	private static Map<ClientContext, ItemShopController> instances = new HashMap<ClientContext, ItemShopController>();

	@Override
	public boolean handleMessage(String cmd, ClientContext context, MainWindow uiMgr, ConfigNode param, Hashtable uiParams) {
		ItemShopController shop;
		// The lookup and the insert share one lock, so two handlers for the same context cannot
		// both register.
		synchronized (instances) {
			shop = instances.get(context);
			if (shop == null) {
				instances.put(context, this);
			}
		}
		if (shop != null) {
			shop.refresh(uiParams);
			return false;
		}

		this.context = context;

		context.setCallback("shop", this);

		refresh(uiParams);

		return true;
	}

	private final void refresh(Hashtable uiParams) {}

	@Override
	public void start() {
		// ignore
	}

	@Override
	public void stop() {
		// ignore
	}

	@Override
	public void onMessage(ConfigNode msg) {
		// ignore
	}

	@Override
	public void reset() {
		// ignore
	}

	@Override
	public synchronized void onMessage2(ConfigNode msg) {
		if (msg.has("SHOP_VIEW") || msg.has("SHOP_MYSHOP") || msg.has("SHOP_REFERRALS")) {
			openShop();
		}
		if (shopWindow != null) {
			shopWindow.handleShopCommand(msg);
		}
	}

	@Override
	public void dispose() {
		// ignore
	}

	@Override
	public String getModuleName() {
		return "ItemShop";
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	public synchronized GiftShopPanel openShop() {
		// Created lazily on the first open; later opens re-show the same panel.
		if (shopWindow == null) {
			shopWindow = new GiftShopPanel(this);
		} else {
			shopWindow.setVisible(true);
		}
		return shopWindow;
	}

	public synchronized void setShopWindow(GiftShopPanel shopWindow) {
	}

	@Override
	public boolean promptUser(String cmd, String msg, String bttns, Frame owner, String defaultBttn) {
		if ("shop".equals(cmd)) {
		}
		return false;
	}

	@Override
	public void setActive(boolean avail) {
		if (shopWindow != null) {
			// Passes the flag through unchanged.
			shopWindow.setConnectionLost(avail);
		}
	}
}
