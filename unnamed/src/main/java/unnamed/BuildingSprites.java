package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Set;

/**
 * The Sprite implementation of buildings.
 */
public class BuildingSprites extends Sprite {
    /** The house images, indexed by display state */
    private static AnimatedImage[] normalImages;

    /** The transparent overlay images, indexed by display state */
    private static AnimatedImage[] destroyedImages;

    /** The flag images per color, indexed by display state */
    private static AnimatedImage[][] flagImages;

    /** The plain flag images, indexed by display state */
    private static AnimatedImage[] respawnImages;

    /** The image displayed for respawn smoke */
    private static AnimatedImage smokeImage;

    /*
    ===========================================================
        Instance variables
    ===========================================================
    */
    private String label;

    /** the display state: 0 creation, 1 respawn, 2 destroyed */
    private int team;

    /** the number drawn on the building if > 0 */
    private byte count;

    /** the currently produced unit type */
    private PlayerInfo unitType = null;

    /**
     * Notified on each setUnitType call, while it is set.
     */
    private UnitTypeObserver observer;
    
    /**
     * Shared by all buildings and indexed by PlayerInfo.id. It must be set before painting
     * a building that has a unit type.
     */
    private static List<LobbyItem> unitTypes;

    /*
    ===========================================================
        Static initializer
    ===========================================================
    */
    static {
        try {
            // Each array has one slot per display state: 0 creation, 1 respawn, 2 destroyed.
            // flagImages has only states 0 and 1, because destroyed buildings draw no flag.
            BuildingSprites.normalImages = new AnimatedImage[3];
            BuildingSprites.destroyedImages = new AnimatedImage[3];
            BuildingSprites.flagImages = new AnimatedImage[2][];
            BuildingSprites.respawnImages = new AnimatedImage[3];
        } catch (ProfileStateException ex) {
            // ignore
        }
    }

    /*
    ===========================================================
        Static methods
    ===========================================================
    */
    /**
     * Loads the sprite images using the specified loading base.
     * @param base the loading base
     */
    public static void loadImages(final GameState base) {
        BuildingSprites.normalImages[0] = base.loadImage("pics/smileywars/gameobjects/building_creation-house.gif");
        BuildingSprites.destroyedImages[0] = base.loadImage("pics/smileywars/gameobjects/building_creation-trans.png");
        // One flag image is loaded per team color, so the flag arrays have the same length as the
        // color palette in use.
        final Color[] flags = (base.isOpen2() ? GameModes.OPEN_TEAM_COLORS : GameModes.TEAM_COLORS);
        BuildingSprites.flagImages[0] = new AnimatedImage[flags.length];
        for (int i = 0; i < BuildingSprites.flagImages[0].length; i++) {
            // load one flag per color
            BuildingSprites.flagImages[0][i] =
                    base.loadImage("pics/smileywars/gameobjects/building_creation-flag_" + i + ".gif");
        }
        BuildingSprites.respawnImages[0] =
                base.loadImage("pics/smileywars/gameobjects/building_creation-flag.gif");
        // respawn states
        BuildingSprites.normalImages[1] = base.loadImage("pics/smileywars/gameobjects/building_respawn-house.gif");
        BuildingSprites.destroyedImages[1] = base.loadImage("pics/smileywars/gameobjects/building_respawn-trans.png");
        BuildingSprites.flagImages[1] = new AnimatedImage[flags.length];
        for (int i = 0; i < BuildingSprites.flagImages[1].length; i++) {
            // load one flag per color
            BuildingSprites.flagImages[1][i] =
                    base.loadImage("pics/smileywars/gameobjects/building_respawn-flag_" + i + ".gif");
        }
        BuildingSprites.respawnImages[1] =
                base.loadImage("pics/smileywars/gameobjects/building_respawn-flag.gif");
        BuildingSprites.smokeImage = base.loadImage("pics/smileywars/gameobjects/building_respawn-smoke.gif");
        // destroyed state
        BuildingSprites.normalImages[2] = base.loadImage("pics/smileywars/gameobjects/building_creation-house_destroyed.gif");
        // The destroyed state reuses the creation overlay and plain flag images.
        BuildingSprites.destroyedImages[2] = base.loadImage("pics/smileywars/gameobjects/building_creation-trans.png");
        BuildingSprites.respawnImages[2] = base.loadImage("pics/smileywars/gameobjects/building_creation-flag.gif");
    }

    /*
    ===========================================================
        Constructors and their helpers
    ===========================================================
    */
    /**
     * Creates a new instance of BuildingSprites.
     * @param depth the depth of this sprite
     * @param name  the name of this sprite
     * @param units the number drawn on this building
     * @param team  the display state
     */
    public BuildingSprites(final int depth, final String name,
            final byte units, final byte team) {
        super(depth, name);
        this.count = units;
        this.team = team;
    }

    /*
    ===========================================================
        Method definitions
    ===========================================================
    */
    @Override
    public void paintSelf(final GraphicsContext context) {
        final Graphics2D g = context.getGraphics();
        // draw flag inside or on top of building
        final AnimatedImage flag = ((this.unitType != null && this.team != 2)
                ? BuildingSprites.flagImages[this.team][BuildingSprites.unitTypes.get(this.unitType.id).colorIndex]
                : BuildingSprites.respawnImages[this.team]);
        // All images are drawn 34 pixels above the sprite origin.
        final int height = -34;
        if (this.team != 2) {
            // The overlay is drawn under the house, and only for states 0 and 1.
            g.drawImage(BuildingSprites.destroyedImages[this.team].getDisplayImage(), 0,
                    height,
                    context.getDrawableObserver(BuildingSprites.destroyedImages[this.team]));
        }
        // paint base image
        g.drawImage(BuildingSprites.normalImages[this.team].getDisplayImage(), 0,
                height,
                context.getDrawableObserver(BuildingSprites.normalImages[this.team]));
        if (this.team != 2) {
            g.drawImage(flag.getDisplayImage(), 0,
                    height,
                    context.getDrawableObserver(flag));
        }
        // place smoke
        if (this.team == 1) {
            final float prevAlpha = context.getAlpha();
            // The smoke is drawn at half the current alpha. The previous alpha is then restored,
            // so later drawing is unaffected.
            context.setAlpha(prevAlpha * 0.5f);
            context.updateComposite();
            g.drawImage(BuildingSprites.smokeImage.getDisplayImage(), 0, height,
                    context.getDrawableObserver(BuildingSprites.smokeImage));
            context.setAlpha(prevAlpha);
            context.updateComposite();
        }
        // count is a signed byte, so values above 127 wrap to negative and are not drawn.
        if (this.count > 0) {
            // Draw the count
            final Graphics2D g2 = context.getGraphics();
            final float alpha = context.getAlpha();
            GraphicsUtil.drawOutlinedText(
                    g2,
                    alpha,
                    ("" + this.count),
                    BuildingSprites.normalImages[this.team].getWidth(
                            context.getDrawableObserver(BuildingSprites.normalImages[this.team]))/2,
                    0,
                    1,
                    11,
                    true,
                    false,
                    Color.BLACK,
                    Color.WHITE);

        }
    }

    /* ----------------------------------------
       Declared in class Sprite
       ---------------------------------------- */
    /** {@inheritDoc} */
    @Override
    public int getWidgetWidth() {
        return 75;
    }
    /** {@inheritDoc} */
    @Override
    public int getWidgetHeight() {
        return 65;
    }

    /**
     * Sets the specified string as label of this building sprite.
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the number drawn on this building sprite.
     * @param count the number to set
     */
    public void setCount(final byte count) {
        this.count = count;
    }

    /**
     * Sets the specified type as currently produced unit of this building.
     * @param type  the currently produced unit type
     * @param sink the game context passed on to the observer
     */
    public void setUnitType(PlayerInfo type, final ClientContext sink) {
        this.unitType = type;
        if (this.observer != null) {
            // notify the observer
            this.observer.unitTypeChanged(type, sink);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void collectImages(final Set set) {
        this.collectAll(set, BuildingSprites.normalImages);
        this.collectAll(set, BuildingSprites.destroyedImages);
        // normalImages is collected twice. Adding to a set makes the second call have no effect.
        this.collectAll(set, BuildingSprites.normalImages);
        this.collectAll(set, BuildingSprites.flagImages[0]);
        this.collectAll(set, BuildingSprites.flagImages[1]);
        this.collectAll(set, BuildingSprites.respawnImages);
        this.collectOne(set, BuildingSprites.smokeImage);
    }

    /**
     * @return the current type of the unit the building produces
     */
    public PlayerInfo getUnitType() {
        return this.unitType;
    }

    /**
     * Sets the specified observer.
     * @param o the observer to set
     */
    public void setObserver(UnitTypeObserver o) {
        this.observer = o;
    }
    
    public static void setUnitTypes(final List<LobbyItem> ut) {
        BuildingSprites.unitTypes = ut;
    }

    /**
     * Switches the display state from creation (0) to destroyed (2).
     */
    public void markDestroyed() {
        // Only the creation state becomes destroyed. A respawn building keeps its state.
        if (this.team == 0) {
            this.team = 2;
        }
    }
}
