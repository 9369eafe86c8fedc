package unnamed;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The effects of one sprite and the values they animate. The canvas runs the effects whenever it
 * paints the sprite and then applies the animated opacity and offset on top of the sprite's own
 * step.
 */
public class NodeProperties {
    private final Sprite sprite;
    private final List<Effect> effects = new ArrayList<>();
    private final Map<Effect.EffectType, Double> values = new EnumMap<>(Effect.EffectType.class);

    public NodeProperties(Sprite sprite) {
        this.sprite = sprite;
    }

    public int getWidth() {
        return sprite.width;
    }

    public int getHeight() {
        return sprite.height;
    }

    /** The current value: opacity defaults to 255, the offsets to 0. */
    public synchronized double get(Effect.EffectType property) {
        Double v = values.get(property);
        if (v != null) {
            return v;
        }
        // With nothing set, full opacity and no offset apply.
        return property == Effect.EffectType.Opacity ? 255 : 0;
    }

    public synchronized void set(Effect.EffectType property, double value) {
        values.put(property, value);
    }

    public synchronized List<Effect> effects() {
        return new ArrayList<>(effects);
    }

    public void addAnimation(Effect effect) {
        applyEffect(effect);
    }

    public synchronized void applyEffect(Effect effect) {
        // A null effect is skipped but still requests a repaint.
        if (effect != null) {
            effects.add(effect);
        }
        sprite.requestRepaint();
    }

    public void applyEffects(Effect[] list) {
        for (Effect e : list) {
            applyEffect(e);
        }
    }

    public void addAll(Object[] list) {
        for (Object e : list) {
            // Each element is cast on its own, so a non-Effect throws ClassCastException after the
            // earlier elements were added.
            applyEffect((Effect) e);
        }
    }

    public synchronized void remove(Effect effect) {
        effects.remove(effect);
    }

    public void removeItem(Effect effect) {
        remove(effect);
    }

    /** Runs every effect once, in the order they were added. */
    public void run(GraphicsContext context) {
        // This iterates a copy taken under the lock, so effects may be added or removed while they
        // run.
        for (Effect effect : effects()) {
            effect.onRender(sprite);
            effect.apply(context, Effect.Mode.PAINT, sprite);
        }
    }

    /** Applies the animated opacity and offset to the context the sprite is painted with. */
    public void applyTo(GraphicsContext context) {
        // The relative opacity is added to the base: 255 and -55 give 200, an alpha factor of
        // about 0.78. Sums below 0 clamp to 0, and 255 or more leaves alpha unchanged.
        double opacity = get(Effect.EffectType.Opacity) + get(Effect.EffectType.OpacityRel);
        if (opacity < 255) {
            context.multiplyAlpha((float) Math.max(0, opacity) / 255f);
        }
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        int dx = (int) Math.round(get(Effect.EffectType.PosXRel));
        int dy = (int) Math.round(get(Effect.EffectType.PosYRel));
        if (dx != 0 || dy != 0) {
            context.translateInts(dx, dy);
        }
    }

    /** The value set for the property, or null while none was set. */
    public synchronized Double getProperty(Effect.EffectType property) {
        return values.get(property);
    }
}
