/*
 * Listens for SPRITE messages and turns each one into an animation on the target channel's text
 * label. onMessage looks up the channel by name and passes the config to handleCommand, which
 * parses the CONFIG child into a string table and branches on SPRITE_NAME. Most names just add a
 * new widget; stateful effects first search the label's current widgets to update a running
 * instance. The result becomes true only through the coffeebreak, beercase and letitsnow helpers;
 * every other name returns false even after adding a widget.
 */
package unnamed;

import base.HyperList;

import java.util.Hashtable;
import java.util.Iterator;

// Dispatches sprite commands to the corresponding sprite widgets.
public class SpriteEffectDispatcher implements MessageListener {

    /** Type name of the generic-protocol message that starts a sprite effect in a channel window. */
    public static final String MESSAGE_TYPE = "SPRITE";

    private final AppContext2 host;

    public SpriteEffectDispatcher(AppContext2 host) {
        this.host = host;
        // Registration happens inside the constructor, so messages can be delivered as soon as
        // this object exists.
        host.getMenu().register(new Object[] {MESSAGE_TYPE}, this);
    }

    /** A SPRITE message {SPRITE_NAME, CHANNEL_NAME, CONFIG{KEY_VALUE…}} plays in its channel's window. */
    @Override
    public boolean onMessage(Payload message) {
        // The cast assumes every payload delivered for SPRITE is a ConfigNode; anything else
        // throws ClassCastException.
        ConfigNode config = (ConfigNode) message;
        return handleCommand(config, host.getChatFrame(config.getString("CHANNEL_NAME")));
    }

    // Returns true if one of the handlers reports the command as handled.
    public boolean handleCommand(ConfigNode config, ChatFrame channel) {
        String spriteName = config.getString("SPRITE_NAME");
        // A missing sprite name or a null channel ends here, before CONFIG is parsed or anything
        // is added.
        if ((spriteName == null) || (channel == null)) {
            return false;
        }

        // Parsed once and handed to every effect; each helper reads its own keys from it, such as
        // type, nr or starter.
        Hashtable params = LayoutItemFactory.parseStringMap(config.getChild("CONFIG"));
        TextLabel2 label = channel.getTextLabel();

        // Names are matched exactly and case-sensitively; an unknown name falls through to the
        // final false with nothing added.
        if (spriteName.equals("bigkiss")) {
            this.handleBigKiss(params, label);
        } else if (spriteName.equals("arrow")) {
            this.handleArrow(params, label);
        } else if (spriteName.equals("heartyshower")) {
            label.addWidget(new HeartyShower(this.host, params, label));
        } else if (spriteName.equals("paparazzi")) {
            label.addWidget(new PaparazziSnapshot(this.host, params));
        } else if (spriteName.equals("stone")) {
            label.addWidget(new CarvedInStoneScene(this.host, params, label, channel));
        } else if (spriteName.equals("bubble")) {
            this.handleBubble(channel, params, label);
        } else if (spriteName.equals("pyro")) {
            label.addWidget(new PyroEffect(this.host, params, label, channel));
        } else if (spriteName.equals("polonaise")) {
            this.handlePolonaise(channel, params, label);
        } else if (spriteName.equals("bedofroses")) {
            label.addWidget(new BedOfRoses(this.host, params, label, channel));
        } else if (spriteName.equals("starrysky")) {
            label.addWidget(new StarrySkyView(this.host, params, channel));
        } else if (spriteName.equals("surfer")) {
            label.addWidget(new SurferEffect(this.host, params, label, channel));
        } else if (spriteName.equals("petwalk")) {
            label.addWidget(new PetWalker(this.host, params, label, channel));
        } else if (spriteName.equals("coffeebreak")) {
            // If the helper returns false, the widget it may have added stays and the method still
            // ends with false.
            if (this.handleCoffeeBreak(channel, params, label)) {
                return true;
            }
        } else if (spriteName.equals("beercase")) {
            if (this.handleBeerCase(channel, params, label)) {
                return true;
            }
        } else if (spriteName.equals("witch")) {
            label.addWidget(new WitchFlight(this.host, params, label, channel));
        } else if (spriteName.equals("letitsnow")) {
            if (this.handleLetItSnow(channel, params, label)) {
                return true;
            }
        } else if (spriteName.equals("alienattack")) {
            // Alien attacks go into the channel's sprite list rather than onto the label, each
            // under a key of a plus AppletUtils.nanoTime().
            HyperList list = channel.getSpriteList();
            list.addSprite("a" + AppletUtils.nanoTime(), new AlienAttackSprite(this.host, params, label, channel));
        } else if (spriteName.equals("snowfight")) {
            this.handleSnowfight(channel, params, label);
        } else if (spriteName.equals("snowball")) {
            label.addWidget(new SnowBall(channel, this.host, label, params));
        }

        return false;
    }

    /**
     * Type start always adds a fresh intro, even if one is already running; end marks every intro
     * on the label as shown; any other type, including null, does nothing.
     */
    private final void handleSnowfight(ChatFrame channel, Hashtable params, TextLabel2 label) {
        String type = (String) params.get("type");
        if ("start".equals(type)) {
            label.addWidget(new SnowfightIntro(this.host, params, label, channel));
            return;
        }

        if ("end".equals(type)) {
            Iterator<?> iterator = label.getWidgets().iterator();
            while (iterator.hasNext()) {
                Object widget = iterator.next();
                if (widget instanceof SnowfightIntro) {
                    ((SnowfightIntro) widget).markShown();
                }
            }
        }
    }

    /**
     * Type start adds a new snow screen and returns false; add passes the params to every snow
     * screen present and returns true even when there is none; a ParseFailure4 in either branch is
     * swallowed and gives false.
     */
    private final boolean handleLetItSnow(ChatFrame channel, Hashtable params, TextLabel2 label) {
        try {
            String type = (String) params.get("type");
            if ("start".equals(type)) {
                label.addWidget(new LetItSnowScreen(this.host, params, label, channel));
            } else if ("add".equals(type)) {
                Iterator<?> iterator = label.getWidgets().iterator();
                while (iterator.hasNext()) {
                    Object widget = iterator.next();
                    if (widget instanceof LetItSnowScreen) {
                        ((LetItSnowScreen) widget).spawnFlakes(params);
                    }
                }
                return true;
            }
            return false;
        } catch (ParseFailure4 ex) {
            // Suppressed
        }
        return false;
    }

    /**
     * Only the first BeerCaseWidget found is updated, which counts as handled; with none present a
     * new one is added and false is returned, so the first beercase message for a label always
     * reports unhandled.
     */
    private final boolean handleBeerCase(ChatFrame channel, Hashtable params, TextLabel2 label) {
        Iterator<?> iterator = label.getWidgets().iterator();
        while (iterator.hasNext()) {
            Object widget = iterator.next();
            if (widget instanceof BeerCaseWidget) {
                ((BeerCaseWidget) widget).applyConfig(params);
                return true;
            }
        }

        label.addWidget(new BeerCaseWidget(this.host, params, label, channel));
        return false;
    }

    /**
     * machineStart returns true if a scene exists, else adds one; machineClick restarts the first
     * scene (true) or adds one; nrCupsChanged updates the first scene's cup count (true) or is
     * ignored. Adding, ignoring and unknown types give false.
     */
    private final boolean handleCoffeeBreak(ChatFrame channel, Hashtable params, TextLabel2 label) {
        try {
            String type = (String) params.get("type");
            if ("machineStart".equals(type)) {
                Iterator<?> iterator = label.getWidgets().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() instanceof CoffeeBreakScene) {
                        return true;
                    }
                }
                label.addWidget(new CoffeeBreakScene(this.host, params, label, channel));
            } else if ("machineClick".equals(type)) {
                Iterator<?> iterator = label.getWidgets().iterator();
                while (iterator.hasNext()) {
                    Object widget = iterator.next();
                    if (widget instanceof CoffeeBreakScene) {
                        ((CoffeeBreakScene) widget).restart(params);
                        return true;
                    }
                }
                label.addWidget(new CoffeeBreakScene(this.host, params, label, channel));
            } else if ("nrCupsChanged".equals(type)) {
                Iterator<?> iterator = label.getWidgets().iterator();
                while (iterator.hasNext()) {
                    Object widget = iterator.next();
                    if (widget instanceof CoffeeBreakScene) {
                        ((CoffeeBreakScene) widget).readCupCount(params);
                        return true;
                    }
                }
            }
        } catch (ParseFailure4 ex) {
            // Suppressed
        }
        return false;
    }

    /**
     * Type start always adds a new layer; join adds the params as an entry to every layer on the
     * label, and does nothing when none exists.
     */
    private final void handlePolonaise(ChatFrame channel, Hashtable params, TextLabel2 label) {
        String type = (String) params.get("type");
        if ("start".equals(type)) {
            label.addWidget(new PolonaiseLayer(this.host, params, label, channel));
            return;
        }

        if ("join".equals(type)) {
            Iterator<?> iterator = label.getWidgets().iterator();
            while (iterator.hasNext()) {
                Object widget = iterator.next();
                if (widget instanceof PolonaiseLayer) {
                    ((PolonaiseLayer) widget).addEntry(params);
                }
            }
        }
    }

    private final void handleBubble(ChatFrame channel, Hashtable params, TextLabel2 label) {
        // Only the presence of starter is checked, not its value; without it the message is
        // dropped.
        if (params.get("starter") != null) {
            label.addWidget(new BubbleEffect(this.host, params, label, channel));
        }
    }

    private final void handleArrow(Hashtable params, TextLabel2 label) {
        // Arrow needs an nr parameter to be present; its value is not checked here.
        if (params.get("nr") != null) {
            label.addWidget(new ArrowAnimation(this.host, params, label));
        }
    }

    private final void handleBigKiss(Hashtable params, TextLabel2 label) {
        if (params.get("nr") != null) {
            label.addWidget(new BigKissEffect(this.host, params));
        }
    }
}
