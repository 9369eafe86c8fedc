/*
 * Shows a hand of cards as a fan on a board and lets the player hover over, press and click the
 * cards that are currently allowed. Each card is a slot in slots holding a component id and a card
 * value. fanOut sorts the slots by card value and places each one on an arc through paintCard and
 * computeArcPoints, and removeSlot takes a card away and re-fans the rest. Mouse events on the
 * board drive hoverAt and the press and release handlers, which raise the hovered card only if its
 * card value is in selectable. A click on a selectable card reaches actionPerformed and discards
 * it.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;
import javax.swing.WindowConstants;

public class CardTableView extends MainFrame implements MouseMotionListener, MouseListener {
    /**
     * Extra radius added to the arc when a card is drawn tilted, so a raised card sits 30 units
     * further out than its neighbours.
     */
    private static final int PADDING = 30;
    private static float ANGLE_STEP = 0.008726646F;
    /**
     * Three colours the constructor copies into palette; setupSession later hands them to
     * addOkDialog.
     */
    private static final Color[] PALETTE = {new Color(0xdfb8b8), new Color(0xa47d7d), new Color(0x785050)};

    /**
     * Each element is an Object[2]: index 0 holds the component id and index 1 the card value;
     * fanOut keeps them ordered by card value.
     */
    public Vector slots = new Vector();
    /**
     * Offset used by nextId; it grows in steps of 2 until it wraps.
     */
    public int counter = 0;

    /**
     * Numbers holding the card values the player may pick; isSelectable matches them by intValue.
     */
    public Vector selectable = new Vector();
    /**
     * Position in slots of the card currently raised under the pointer, or -1; because it is a
     * position and not an id, removeSlot clears it.
     */
    public int hoveredSlot = -1;

    /**
     * With a null size, setupSession only creates the session, so this constructor builds no
     * layout, listeners or window contents.
     */
    public CardTableView(ClientContext gameContext, MainWindow context, String name, ConfigNode message, NetConnection sender, boolean[] flags, boolean[] toggles) {
        palette = PALETTE;

        setupSession(null, gameContext, context, name, message, sender);

        enabled = toggles;

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    @Override
    public void setupSession(Dimension size, ClientContext gameContext, MainWindow context, String name, ConfigNode message, NetConnection sender) {
        // The session is created even when size is null; everything after the return needs a size
        // to lay out the window.
        session = new ClassFieldChecker(context, gameContext, name, message, sender);

        if (size == null) return;

        addComponentListener(this);
        buildLayout(size);

        // The view listens to the board itself, so moves, presses and releases on the board reach
        // hoverAt and the mouse handlers below.
        board.addMouseMotionListener(this);
        board.addMouseListener(this);

        openChatWindow(284, 855);
        openNickList(284, 855);

        // Component 32887 is the parent of the three sound pictures added next, which name it as
        // their last argument.
        addEmptyComponent(32887);
        applyPaint(32887, 0, 23, 16, 255, 1.0f, 0.0f, false);
        addPictureAt(32890, 2, loadPic("poker/sound_off.png"), null, null, "", 32887);
        addPictureAt(32889, 1000, loadPic("poker/sound_warnings.png"), null, null, "", 32887);
        addPictureAt(32888, 1000, loadPic("poker/sound_on.png"), null, null, "", 32887);

        addOkDialog("poker/dialogStatic.png", palette);

        showAdminCallButton();

        addNoticeLine("/h maumau");

        // the tabs over the chat: its lines, and the game's log ({switchtab}log); the pictures are missing art
        setTabPics("poker/tab_chat.png", "poker/tab_log.png", "poker/tab_default.png", "poker/tab_history.png");

        updateSoundButtons();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        board.setOwner(this);
        setVisible(true);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Events without a source are ignored before any handler runs.
        if (event.getSource() == null) {
            return;
        }

        if (handleButtonAction(event)) {
            return;
        }

        // A click on a card sprite discards its slot only when its card value is selectable;
        // whether or not it was discarded, handleActionCommand still runs afterwards.
        if (isCard(event.getSource())) {
            Sprite card = (Sprite) event.getSource();
            int index = indexOfCard(card);
            if (!isSelectable(index)) {
                return;
            }
            Object[] slot = (Object[]) slots.get(index);
            discard(firstValue(slot));
        }

        handleActionCommand(event);
    }

    /**
     * True only for a Sprite that indexOfCard finds in slots; that lookup can also prune slots
     * whose components are gone.
     */
    private final boolean isCard(Object target) {
        if (target instanceof Sprite) {
            return indexOfCard((Sprite) target) >= 0;
        } else {
            return false;
        }
    }

    /**
     * Walks slots in order and compares the target's lookup name with the name of each slot's
     * component using ==, so a match needs the same String object.
     */
    private final int indexOfCard(Sprite target) {
        for (int index = 0; index < slots.size(); ++index) {
            Object[] slot = (Object[]) slots.get(index);
            int id = firstValue(slot);

            Sprite slotComp = findComponent(id);
            // A slot whose component no longer exists is discarded and the index is stepped back,
            // so the element that shifted into this place is still checked; discard also re-fans
            // the remaining cards.
            if (slotComp == null) {
                discard(id);
                --index;
            } else if (target.getLookupName() == slotComp.getName()) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Appends without painting and without checking for a duplicate id; the card gets its position
     * on the next fan.
     */
    public void addSlot(int id, int card) {
        Object[] slot = new Object[2];
        slot[0] = new Integer(id);
        slot[1] = new Integer(card);
        slots.add(slot);
    }

    private static Integer firstValue(Object[] slot) {
        return (Integer) slot[0];
    }

    private static Integer secondValue(Object[] slot) {
        return (Integer) slot[1];
    }

    /**
     * Always animated; the card argument serves both as the centre position and as the slot id to
     * lift.
     */
    public void slideCardTo(int id, int card, int total, boolean face, int pressed) {
        slideCards(id, card, total, face, pressed, true);
    }

    public void slideCards(int id, int card, int total, boolean face, int pressed, boolean animate) {
        int slotTarget[] = new int[1];
        slotTarget[0] = card;

        fanOut(id, slotTarget, total, face, pressed, animate);
    }

    /**
     * Sorts slots by card value, picks a centre position and places every slot on the arc. Targets
     * are matched against slot ids, and a matched slot passes total on as its lift. The turn for
     * position i grows with its distance from the centre, is capped at 5, scaled by pressed and
     * offset by id.
     */
    public void fanOut(int id, int slotTarget[], int total, boolean face, int pressed, boolean animate) {
        Collections.sort(slots, new ValueComparator());

        int targetSlot = 0;

        // A single target is taken as a position; with zero or several targets the centre is the
        // middle of the hand, e.g. 7 slots give 3.
        if (slotTarget.length == 1) {
            targetSlot = slotTarget[0];
        } else {
            targetSlot = slots.size() / 2;
        }

        HashSet targetLookup = new HashSet();
        for (int i = 0; i < slotTarget.length; ++i) {
            targetLookup.add(new Integer(slotTarget[i]));
        }

        for (int i = 0; i < slots.size(); ++i) {
            Object[] slot = (Object[]) slots.get(i);
            Integer slotIdObj = firstValue(slot);

            // targeted cards are lifted by the given amount
            int lift = targetLookup.contains(new Integer(slotIdObj.intValue())) ? total : 0;

            // With face set, the value peaks at the centre and falls off to the sides; otherwise
            // it is the plain distance. Example from removeSlot, with target -1, face false, id 50
            // and pressed 35: i=0 gives distance 1, 1/1.3 = 0.769, 0.769*35 = 26, angle 76; from
            // i=4 on the distance is capped at 5, 3.846*35 = 134, angle 184.
            int distance = 0;
            if (face) {
                distance = targetSlot - Math.abs(targetSlot - i);
            } else {
                distance = Math.abs(targetSlot - i);
            }

            double clampedDistance = Math.min(distance, 5);
            double variance = clampedDistance / 1.3;
            // Negative values, which face can produce far from the centre, add no turn.
            double turned = Math.max(variance, 0.0);

            int angle = id + (int) (turned * pressed);
            // Argument order matters: i is the position and slots.size() the count, the computed
            // angle goes into the pressed parameter and the lift into the angle parameter.
            placeCard(i, slots.size(), angle, lift, false, 1.0f, animate);
        }
    }

    private final int indexOfValue(int value) {
        for (int i = 0; i < slots.size(); ++i) {
            Object[] slot = (Object[]) slots.get(i);
            int slotId = firstValue(slot).intValue();

            if (value == slotId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Always animated, at the default depth 665.
     */
    private final void animateSlot(int id, int slotIndex, int pressed, int angle, boolean tilt, float alpha) {
        placeCard(id, slotIndex, pressed, angle, tilt, alpha, true);
    }

    private final void placeCard(int id, int slotIndex, int pressed, int angle, boolean tilt, float alpha, boolean animate) {
        paintCard(id, slotIndex, pressed, angle, tilt, alpha, 665, animate);
    }

    /**
     * Like placeCard but with a caller-chosen depth; removeSlot uses 909.
     */
    private final void placeCardAt(int id, int slotIndex, int pressed, int angle, boolean tilt, float alpha, int depth) {
        paintCard(id, slotIndex, pressed, angle, tilt, alpha, depth, true);
    }

    /**
     * id is a position in slots and slotIndex the number of slots. The hand spreads 3 degrees per
     * card around 270, at most 42. The position's angle on that arc and a radius of 500 (530 when
     * tilted) give the point. Example with 4 cards: span 12, angles 264, 267, 270 and 273.
     */
    private final void paintCard(int id, int slotIndex, int pressed, int angle, boolean tilt, float alpha, int targetDepth, boolean animate) {
        Object[] slot = (Object[]) slots.get(id);
        int cardId = firstValue(slot).intValue();

        int depth = 500;
        double center = 270.0;

        int angularSpan = Math.min(3 * slotIndex, 42);

        // Halving uses integer division before widening, so an odd span loses half a degree: one
        // card gives span 3, offset 1, angle 269.
        double startOffset = angularSpan / 2;
        double angleStart = center - startOffset;
        double angleEnd = center + startOffset;
        double span = angleEnd - angleStart;

        double targetAngle = angleStart + span * id / slotIndex;

        int targetRadius = depth + (tilt ? PADDING : 0);
        int targetDepth2 = targetDepth + depth;

        // The result holds x from 353 and the cosine, y from the depth and the sine, then a
        // rotation; at 270 degrees and default depth the point is about (353, 665), and tilting
        // moves it to 635.
        double[] targetPoint = computeArcPoints(targetRadius, targetAngle, targetDepth2, 353.0);
        int x = (int) targetPoint[0];
        int y = (int) targetPoint[1];
        float entropy = (float) targetPoint[2];

        // A positive angle (the lift from fanOut) gets a five-step paint sequence from y + 250
        // through y - 10 and y + 5 to y; otherwise the card is painted once at its spot.
        if (angle > 0) {
            applyPaint(cardId, 0, x, y + 250, 255, 1.0f, entropy, false);

            applyPaint(cardId, angle, x, y + 250, 255, 1.0f, entropy, false);

            applyPaint(cardId, pressed, x, y - 10, 255, alpha, entropy, false);

            applyPaint(cardId, pressed / 10, x, y + 5, 255, alpha, entropy, false);

            applyPaint(cardId, pressed / 5, x, y, 255, alpha, entropy, false);
        } else {
            // A card whose component is gone is discarded instead of painted, which also re-fans
            // the rest.
            if (findComponent(cardId) == null) {
                discard(cardId);
                return;
            }

            float cardAlpha = 1.0f;
            // When animated, pressed is scaled by the component's current scale, e.g. scale 0.5
            // and pressed 100 give 50.
            if (animate) {
                cardAlpha = findComponent(cardId).getScale();
            }

            applyPaint(cardId, (int) (cardAlpha * pressed), x, y, 255, alpha, entropy, false);
        }
    }

    /**
     * Takes a point on a circle of radius targetRadius around (radius, targetDepth2). a and b are
     * its legs and c equals targetRadius, so the law of cosines reduces to gamma = acos(|cos
     * angle|) as a fraction of a turn. The third value is a rotation near 1.0: at 267 degrees
     * gamma is about 0.242, z is below radius and the result is 0.992; at 273 the result is 1.008.
     */
    private final double[] computeArcPoints(int targetRadius, double targetAngle, double targetDepth2, double radius) {
        double x = targetDepth2 + targetRadius * Math.sin(Math.toRadians(targetAngle));
        double z = radius + targetRadius * Math.cos(Math.toRadians(targetAngle));

        double a = Math.abs(x - targetDepth2);
        double b = Math.abs(z - radius);
        double c = Math.sqrt(Math.pow(b, 2) + Math.pow(a, 2));
        double gamma = Math.acos((Math.pow(b, 2) + Math.pow(c, 2) - Math.pow(a, 2)) / (2 * b * c));
        gamma = Math.toDegrees(gamma) / 360.0;

        double result = gamma;
        if (z > radius) {
            result = 1.25 - gamma;
        } else {
            result = gamma + 0.75;
        }

        double[] points = new double[3];
        points[0] = z;
        points[1] = x;
        points[2] = result;
        return points;
    }

    /**
     * Each pass removes slot 0, whose id is the first match in removeSlot, so the loop ends; no
     * re-fan follows.
     */
    public void removeAllCards() {
        while (slots.size() > 0) {
            Object[] slot = (Object[]) slots.get(0);
            Integer id = firstValue(slot);
            removeSlot(id.intValue(), false);
        }
    }

    public void discard(int id) {
        removeSlot(id, true);
    }

    /**
     * Only the first matching slot that still has a component is painted out and removed; matching
     * slots without a component are dropped along the way.
     */
    public synchronized void removeSlot(int id, boolean animate) {
        // Cleared first because removals and the re-fan shift the positions hoveredSlot refers to.
        hoveredSlot = -1;

        for (int slotIndex = 0; slotIndex < slots.size(); ++slotIndex) {
            Object[] slot = (Object[]) slots.get(slotIndex);
            Integer slotIdObj = firstValue(slot);
            int slotId = slotIdObj.intValue();

            if (slotId == id) {
                Sprite slotComp = findComponent(id);
                if (slotComp != null) {
                    // Painted out at depth 909 before the removal, because paintCard reads the
                    // slot by its position.
                    placeCardAt(slotIndex, slots.size(), 500, 0, false, 1.0f, 909);

                    slots.remove(slotIndex);
                    sendUpdate(findComponent(slotId), 500, 353, 909, 255, 1.0f, 0.0f, true);

                    break;
                } else {
                    slots.remove(slotIndex);
                    // Stepping back keeps the element that moved into this position from being
                    // skipped.
                    --slotIndex;
                }
            }
        }

        if (animate) {
            // Target -1 lies before position 0, so every card is turned by its distance plus one,
            // as in the example in fanOut.
            slideCardTo(50, -1, 0, false, 35);
        }
    }

    /**
     * Ids run over odd values up to 42767; the call after 42767 returns 32967 and restarts the
     * cycle, with 32969 next. They stay clear of the sound ids 32887 to 32890.
     */
    public int nextId() {
        int nextId = counter + 2;
        counter = nextId;
        int result = 32967 + counter;
        // wrap around once the id range is exhausted
        if (result > 42767) {
            counter = 0;
            return 32967;
        }
        return result;
    }

    /**
     * Copies the list, so later changes to source have no effect, then re-checks the card under
     * the pointer so the raised card follows the new choice.
     */
    public void setSelectable(List source) {
        selectable = new Vector(source);
        updateHover();
    }

    private final void updateHover() {
        // getMousePosition gives null when the pointer is not over the board, and then nothing
        // changes.
        java.awt.Point pointerLocation = board.getMousePosition();
        if (pointerLocation != null) {
            hoverAt(pointerLocation);
        }
    }

    /**
     * Boxes each short so isSelectable can compare it through Number.intValue.
     */
    public void setSelectableIndices(short indices[]) {
        Vector buffer = new Vector();

        for (int i = 0; i < indices.length; ++i) {
            buffer.add(new Short(indices[i]));
        }

        setSelectable(buffer);
    }

    /**
     * Compares the slot's card value, not its id.
     */
    private final boolean isSelectable(int index) {
        Object[] slot = (Object[]) slots.get(index);
        Integer card = secondValue(slot);

        for (int i = 0; i < selectable.size(); ++i) {
            Number option = (Number) selectable.get(i);
            if (option.intValue() == card.intValue()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void registerFactory(Component composite, ComponentHost.ComponentFactory spec) {
        Component contents[] = {composite};
        setComponents(contents);
    }

    @Override
    public void mouseDragged(MouseEvent ev) {
        // A drag is treated as a move, so hover tracking goes on while a button is held.
        mouseMoved(ev);
    }

    @Override
    public void mouseMoved(MouseEvent ev) {
        if (ev.getSource() == board) {
            hoverAt(ev.getPoint());
        }
    }

    /**
     * Only the first sprite at the point counts. Moving onto another card lowers the old one with
     * 50 and raises the new one tilted with 100 if it is selectable. Moving onto a sprite that is
     * not a card lowers it with 50, and onto empty board with 250.
     */
    public void hoverAt(java.awt.Point mouse) {
        if (slots.size() == 0) {
            return;
        }

        Vector sprites = board.getSpritesAt(mouse.x, mouse.y);
        if (!sprites.isEmpty()) {
            Object top = sprites.get(0);
            int hoveredIndex = indexOfCard((Sprite) top);

            if (hoveredIndex >= 0 && hoveredSlot != hoveredIndex) {
                if (hoveredSlot != -1) {
                    animateSlot(hoveredSlot, slots.size(), 50, 0, false, 1.0f);

                    hoveredSlot = -1;
                }

                if (isSelectable(hoveredIndex)) {
                    hoveredSlot = hoveredIndex;

                    animateSlot(hoveredIndex, slots.size(), 100, 0, true, 1.0f);
                }
            } else if (hoveredSlot != -1 && hoveredSlot != hoveredIndex) {
                animateSlot(hoveredSlot, slots.size(), 50, 0, false, 1.0f);

                hoveredSlot = -1;
            }
        } else if (hoveredSlot != -1) {
            animateSlot(hoveredSlot, slots.size(), 250, 0, false, 1.0f);

            hoveredSlot = -1;
        }
    }

    @Override
    public void mouseClicked(MouseEvent ev) {
    }

    @Override
    public void mouseEntered(MouseEvent ev) {
    }

    @Override
    public void mouseExited(MouseEvent ev) {
    }

    /**
     * A press on the raised card dims it to alpha 0.92 with pressed 80; a press elsewhere changes
     * nothing.
     */
    @Override
    public void mousePressed(MouseEvent ev) {
        if (ev.getSource() != board) {
            return;
        }

        if (hoveredSlot != -1) {
            Vector sprites = board.getSpritesAt(ev.getPoint().x, ev.getPoint().y);
            if (!sprites.isEmpty()) {
                Object top = sprites.get(0);
                int hoveredIndex = indexOfCard((Sprite) top);
                if (hoveredSlot == hoveredIndex) {
                    animateSlot(hoveredSlot, slots.size(), 80, 0, true, 0.92f);
                }
            }
        }
    }

    /**
     * A release on the raised card restores alpha 1.0 with pressed 100, and the second call does
     * the same wherever the release lands.
     */
    @Override
    public void mouseReleased(MouseEvent ev) {
        if (ev.getSource() != board) {
            return;
        }

        if (hoveredSlot != -1) {
            Vector sprites = board.getSpritesAt(ev.getPoint().x, ev.getPoint().y);
            if (!sprites.isEmpty()) {
                Object top = sprites.get(0);
                int hoveredIndex = indexOfCard((Sprite) top);
                if (hoveredSlot == hoveredIndex) {
                    animateSlot(hoveredSlot, slots.size(), 100, 0, true, 1.0f);
                }
            }

            if (hoveredSlot != -1) {
                animateSlot(hoveredSlot, slots.size(), 100, 0, true, 1.0f);
            }
        }
    }

    /**
     * Returns the card value at index 1, which ValueComparator sorts by.
     */
    public static Integer idOf(Object slot[]) {
        return secondValue(slot);
    }

    /**
     * Orders slots by ascending card value; equal values compare as 0, and since Collections.sort
     * is stable, they keep their insertion order.
     */
    private static class ValueComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            Object[] slot1 = (Object[]) o1;
            Object[] slot2 = (Object[]) o2;
            Integer leftValue = idOf(slot1);
            Integer rightValue = idOf(slot2);
            return (leftValue.compareTo(rightValue));
        }
    }
}
