/*
 * Draws rising heart particles over a nick's row in a list view. paintRegion first checks that the
 * chat frame's key is unchanged, the nick is listed, effects are on and no competing effect is
 * active, then lazily builds particles sized to the nick's text width. computeLayout supplies the
 * row's y position and the height the particles climb, and it is re-run on every frame just before
 * the last particle is drawn. Each Particle waits a random delay, climbs, briefly shows a pop
 * image near the top, then resets itself. The wobble and pop images are static: each constructor
 * fills them and particles read them through static getters.
 */
package unnamed;

import base.HyperList;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class HeartyNickSprite extends CachedImage {
    private static final long microUnit = 1_000_000L;
    private static final long nanoUnit = 1_000_000_000L;
    private static final String bigWobbleImage = "features/heartynick/heartwobble_bi"+"g...alwa"+"yscopy."+"gif";
    private static final String smallWobbleImage = "features/heartynick/heartwobble_sm"+"all...al"+"waysco"+"py.gif";
    private static final String popImage = "features/heartynick/heartpo"+"p...always"+"cop"+"y."+"gif";
    private final AppContext2 world;
    private final HyperList hyperList;
    private final String sourceKey;
    private final ChatFrame chatFrame;
    private String nick;
    private int spacing;
    private int lineHeight;
    private ArrayList<Particle> sprites;
    private final String nickKey;
    private boolean stopped;
    private final long startTime;
    public AnimatedImage bigWobble;
    public AnimatedImage smallWobble;
    private static AnimatedImage[] bigWobbleFrames;
    private static AnimatedImage[] smallWobbleFrames;
    private static AnimatedImage popFrame;
    private int bounceOffset;

    public HeartyNickSprite(AppContext2 world, HyperList aBanks, String nick, ChatFrame chatFrame, String dest) {
        super(world, new Hashtable(), 0);
        this.bounceOffset = 0;
        this.nickKey = nick;
        this.world = world;
        this.nick = dest;
        this.startTime = now();
        this.hyperList = aBanks;
        this.sourceKey = chatFrame.getKey();
        this.chatFrame = chatFrame;
        this.bigWobble = loadPicFor(HeartyNickSprite.bigWobbleImage, this.hyperList.view);
        this.smallWobble = loadPicFor(HeartyNickSprite.smallWobbleImage, this.hyperList.view);
        // The pop image and both four-copy frame arrays are static, so each new instance replaces
        // the images that every existing particle picks from on its next reset.
        HeartyNickSprite.popFrame = loadPicFor(HeartyNickSprite.popImage, this.hyperList.view);
        HeartyNickSprite.bigWobbleFrames = new AnimatedImage[] { this.bigWobble.copyIfAlwaysCopy(this.hyperList.view), this.bigWobble.copyIfAlwaysCopy(this.hyperList.view), this.bigWobble.copyIfAlwaysCopy(this.hyperList.view), this.bigWobble.copyIfAlwaysCopy(this.hyperList.view) };
        HeartyNickSprite.smallWobbleFrames = new AnimatedImage[] { this.smallWobble.copyIfAlwaysCopy(this.hyperList.view), this.smallWobble.copyIfAlwaysCopy(this.hyperList.view), this.smallWobble.copyIfAlwaysCopy(this.hyperList.view), this.smallWobble.copyIfAlwaysCopy(this.hyperList.view) };
        // Room panels shift every particle 30 pixels right, because bounceOffset becomes each
        // particle's baseX.
        if (chatFrame instanceof ChatRoomPanel) {
            this.bounceOffset = 30;
        }
    }

    @Override
	public boolean paintRegion(Graphics graphics, int x, int y, int width, int height, ImageObserver observer) {
        // A frame whose key no longer matches the key captured at construction gets no drawing and
        // no change of visibility.
        if (!this.isSameSource()) {
            return true;
        }
        if (this.hyperList.model.indexOf(this.nickKey) < 0 || !this.world.effectsEnabled()) {
            this.setVisible(false);
            return false;
        }
        // Any of these other effects on the same nick hides the hearts while it is active.
        if (this.chatFrame.getEffects("alien").containsKey(this.nickKey) || this.chatFrame.getEffects("dancing").containsKey(this.nickKey) || this.chatFrame.getEffects("biglove").containsKey(this.nickKey) || this.chatFrame.getEffects("channelClown").containsKey(this.nickKey) || this.chatFrame.getEffects("fairylights").containsKey(this.nickKey) || this.chatFrame.getEffects("somuchinlove").containsKey(this.nickKey) || this.chatFrame.getEffects("cuffed").containsKey(this.nickKey) || this.hyperList.context.getEffectTable("butterfly").containsKey(this.nickKey) || this.hyperList.context.getEffectTable("splashNick").containsKey(this.nickKey) || this.hyperList.context.getEffectTable("slapPicNick").containsKey(this.nickKey) || this.hyperList.context.getEffectTable("moskitoBite").containsKey(this.nickKey) || this.hyperList.context.getEffectTable("monster").containsKey(this.nickKey) || this.hyperList.context.getEffectTable("snowNick").containsKey(this.nickKey)) {
            this.setVisible(false);
            return false;
        }
        // After dispose nothing is drawn, but the checks above still run first, so a vanished nick
        // or a competing effect still hides the sprite.
        if (this.stopped) {
            return true;
        }
        this.setVisible(true);
        // trimAmount shifts every particle right, by 40 pixels for smileynick or watchingyou,
        // otherwise by 30 for beAUnicorn.
        int trimAmount = 0;
        if (this.hyperList.context.getEffectTable("smileynick").containsKey(this.nickKey) || this.hyperList.context.getEffectTable("watchingyou").containsKey(this.nickKey)) {
            trimAmount += 40;
        }
        else if (this.hyperList.context.getEffectTable("beAUnicorn").containsKey(this.nickKey)) {
            trimAmount += 30;
        }
        // Particles are built once, on the first paint that finds the nick's row; while the row is
        // missing this returns true and tries again on the next paint.
        if (this.sprites == null) {
            final boolean layout = this.computeLayout();
            if (layout) {
                return true;
            }
            final FontMetrics fontMetrics = graphics.getFontMetrics();
            final int w = fontMetrics.stringWidth(this.nickKey);
            // There is one particle per 20 pixels of nick width, plus three: an 85-pixel nick
            // gives 3 + 4 = 7.
            final int pieces = 3 + w / 20;
            this.sprites = new ArrayList<Particle>();
            final long now = now();
            for (int i = 0; i < pieces; ++i) {
                final Particle particle = new Particle(this.hyperList);
                this.sprites.add(particle);
                final Particle particle2 = particle;
                final int spacing = this.spacing;
                final int n = w;
                final boolean b = true;
                final int bounceOffset = this.bounceOffset;
                final int lineHeight = this.lineHeight;
                // In reset these become nik = row y, spacing = w - 10 (the random drift range),
                // addExtra = true (the longer first start window), baseOffset = bounceOffset and
                // baseLine = the climb height.
                Particle.resetParticle(particle2, now, spacing, n - 10, b, bounceOffset, lineHeight);
            }
        }
        final long now2 = now();
        for (int j = 0; j < this.sprites.size(); ++j) {
            // The layout is refreshed just before the last particle, so that particle and later
            // frames use the current row; if the nick has left the list, the earlier particles are
            // already drawn and true is returned.
            if (j == this.sprites.size() - 1 && this.computeLayout()) {
                return true;
            }
            // The parameter names shift here: inside draw, baseOffset is the row y, spacing is the
            // region x, baseX is the region y and baseLine is trimAmount.
            Particle.drawParticle(this.sprites.get(j), graphics, this.lineHeight, now2, this.spacing, x, y, trimAmount, this);
        }
        return false;
    }

    // Finds the nick's row in the list; returns true when it is not listed.
    private final boolean computeLayout() {
        final String nick = this.nick;
        int index = -1;
        int rowY = 0;
        int previousIndex = -1;
        int rowHeight = 0;
        final List entries = this.hyperList.listPanel.getEntries();
        final String[] items = this.hyperList.getItems();
        // For any value other than "-", items are scanned from the top, remembering the last row
        // holding nick before nickKey is reached; if nick is below or absent, the climb height
        // falls back to three rows. For example, nick at y 40 and nickKey at y 100 gives rowHeight
        // 60.
        if (!nick.equals("-")) {
            for (int i = 0; i < items.length; ++i) {
                final String item = items[i];
                if (item.equals(this.nickKey)) {
                    index = i;
                    rowY = ((ListEntry) entries.get(i)).getRect().y;
                    if (previousIndex > -1) {
                        // distance to the row of the other nick listed above
                        rowHeight = rowY - ((ListEntry) entries.get(previousIndex)).getRect().y;
                        break;
                    }
                    rowHeight = 3 * ((ListEntry) entries.get(i)).getRect().height;
                    break;
                }
                if (item.equals(nick)) {
                    previousIndex = i;
                }
            }
        }
        else {
            for (int i = 0; i < items.length; ++i) {
                if (items[i].equals(this.nickKey)) {
                    index = i;
                    rowY = ((ListEntry) entries.get(i)).getRect().y;
                    rowHeight = 3 * ((ListEntry) entries.get(i)).getRect().height;
                    break;
                }
            }
        }
        // When nickKey is not found, both fields become 0.
        this.spacing = rowY;
        this.lineHeight = rowHeight;
        if (index == -1) {
            return true;
        }
        return false;
    }

    /**
     * The sprite reports zero size; all drawing happens in paintRegion, and paintImage draws
     * nothing.
     */
    @Override
	public int getWidgetWidth() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void paintImage(Graphics graphics, int x, int y, ImageObserver observer) {
    }

    @Override
    public void dispose() {
        // This only sets the flag: the particles and the static images are kept, and paintRegion
        // checks the flag after its visibility checks.
        this.stopped = true;
    }

    @Override
	public int getWidgetHeight() {
        return 0;
    }

    @Override
    public String getWidgetName() {
        return "HeartyNickSprite";
    }

    /**
     * The new nick takes effect at the next computeLayout, which runs on every paint once
     * particles exist.
     */
    public void setNick(String nick) {
        this.nick = nick;
    }

    public boolean isSameSource() {
        return this.chatFrame.getKey().equals(this.sourceKey);
    }

    /**
     * These return the arrays last stored by a constructor; before any instance is built they are
     * null.
     */
    public static AnimatedImage[] getBigWobbleFrames() {
        return HeartyNickSprite.bigWobbleFrames;
    }

    public static AnimatedImage[] getSmallWobbleFrames() {
        return HeartyNickSprite.smallWobbleFrames;
    }

    public static AnimatedImage getPopFrame() {
        return HeartyNickSprite.popFrame;
    }

    /**
     * One heart with its own start time, horizontal drift, pop delay and image; speed keeps the
     * drift range so that it can be reused on each reset.
     */
    private static class Particle
    {
        private int speed;
        private int baseX;
        private int drift;
        private int delay;
        private long startTime;
        private int startX;
        private int startY;
        private AnimatedImage frame;
        private AnimatedImage scaledFrame;
        private HyperList list;

        public Particle(HyperList aBanks) {
            this.list = aBanks;
        }

        /**
         * The start window comes from baseLine / 13. For example, baseLine 60 gives 4: the first
         * window is raised to the minimum of 6, later ones use 4 / 3 = 1, raised to 2. The window
         * is multiplied by nanoUnit and a random part of it is added to now.
         */
        private final void reset(long now, int nik, int spacing, boolean addExtra, int baseOffset, int baseLine) {
            this.speed = spacing;
            this.baseX = baseOffset;
            // start at a random moment within the next few seconds
            this.startTime = (long)(now + Math.random() * (double)((addExtra ? ((baseLine / 13 < 6) ? 6 : (baseLine / 13)) : ((baseLine / 13 / 3 < 2) ? 2 : (baseLine / 13 / 3))) * HeartyNickSprite.nanoUnit));
            this.drift = (int)(Math.random() * spacing);
            this.startX = baseOffset + this.drift;
            this.startY = nik;
            // delay, from 0 to 19 pixels, lowers the height at which this particle pops, so the
            // pop height varies between particles.
            this.delay = (int)(Math.random() * 20.0);
            if (Math.random() < 0.5) {
                // Truncation toward zero maps the range [-1, 3) onto indexes 0 to 2, so the index
                // is never negative; the small-wobble branch works the same way.
                this.frame = HeartyNickSprite.getBigWobbleFrames()[(int)(Math.random() * HeartyNickSprite.getBigWobbleFrames().length - 1.0)];
            }
            else {
                this.frame = HeartyNickSprite.getSmallWobbleFrames()[(int)(Math.random() * HeartyNickSprite.getSmallWobbleFrames().length - 1.0)];
            }
            // Clearing the pop copy makes the next climb take a fresh copy of the current pop
            // image.
            this.scaledFrame = null;
        }
        
        private final void draw(Graphics g, int lineHeight, long now, int baseOffset, int spacing, int baseX, int baseLine, final HeartyNickSprite anim) {
            // fraction is negative until startTime is reached, so the particle waits unseen.
            final double fraction = CachedImage.fractionSince(this.startTime, 1000.0);
            if (fraction < 0.0) {
                return;
            }
            // From its row, the heart climbs 15 pixels per unit of fraction.
            final int y = (int)(this.startY - 15.0 * fraction);
            // past the top the particle starts over; just below the top it pops
            if (y < baseOffset - lineHeight - this.delay) {
                reset(now, baseOffset, this.speed, false, this.baseX, lineHeight);
                return;
            }
            // Example: row y 100, lineHeight 60 and delay 10 give a top of 30; y below 30 resets,
            // y from 30 to 34 shows the pop image fixed at y 35, and any lower y shows the wobble
            // image.
            if (y < baseOffset - lineHeight - this.delay + 5) {
                if (this.scaledFrame == null) {
                    this.scaledFrame = HeartyNickSprite.getPopFrame().copyIfAlwaysCopy(new ImageObserver[] { this.list });
                }
                final int x = 0;
                g.drawImage(this.scaledFrame.getDisplayImage(), x + this.baseX + this.drift + baseLine, baseOffset - lineHeight - this.delay + 5 - baseX, this.list);
                anim.cacheImage(this.scaledFrame.getDisplayImage());
            }
            else {
                g.drawImage(this.frame.getDisplayImage(), 0 + this.baseX + this.drift + baseLine, y - baseX, this.list);
                anim.cacheImage(this.frame.getDisplayImage());
            }
        }

        /**
         * These static wrappers pass their arguments straight through, in the same order.
         */
        public static void resetParticle(final Particle byLine, final long now, final int nik, final int spacing, final boolean addExtra, final int baseOffset, final int baseLine) {
            byLine.reset(now, nik, spacing, addExtra, baseOffset, baseLine);
        }

        public static void drawParticle(final Particle byLine, final Graphics g, final int lineHeight, final long now, final int baseOffset, final int spacing, final int baseX, final int baseLine, final HeartyNickSprite anim) {
            byLine.draw(g, lineHeight, now, baseOffset, spacing, baseX, baseLine, anim);
        }
    }
}
