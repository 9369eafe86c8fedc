package unnamed;

import java.awt.Color;

/**
 * Holds four shared interpolation strategies that map the progress of one Measurable onto the
 * range of another. Three of them compute the fraction of progress through its minimum-to-maximum
 * span, capped at 1. NONE ignores progress, and LINEAR_ARGB blends packed colors channel by
 * channel.
 */
public class Interpolators {

    public static final Effect.ExprNode LINEAR = new Effect.ExprNode() {
        @Override
        public double interpolate(Measurable progress, Measurable result) {
            double blend = Math.min((progress.getWeight() - progress.getMinimum())/(progress.getMaximum() - progress.getMinimum()), 1.0);
            // Example: progress 5 in 0..10 gives a blend of 0.5, so a result range of 100..200
            // yields 150.
            return result.getMinimum() * (1.0 - blend) + result.getMaximum() * blend;
        }

        @Override
        public String toString() { return "LINEAR"; }
    };

    public static final Effect.ExprNode REVERSE = new Effect.ExprNode() {
        @Override
        public double interpolate(Measurable progress, Measurable result) {
            double reverse = 1.0 - Math.min((progress.getWeight() - progress.getMinimum())/(progress.getMaximum() - progress.getMinimum()), 1.0);
            // The same fraction is mirrored: progress 2.5 in 0..10 gives 0.75, so 100..200 yields
            // 100 * 0.25 + 200 * 0.75 = 175.
            return result.getMinimum() * (1.0 - reverse) + result.getMaximum() * reverse;
        }

        @Override
        public String toString() { return "REVERSE"; }
    };

    public static final Effect.ExprNode NONE = new Effect.ExprNode() {
        @Override
        public double interpolate(Measurable progress, Measurable result) {
            try {
                // Returns the result's current weight, or 0 when reading it throws
                // ProcessingException4.
                return result.getWeight();
            }catch(ProcessingException4 e)
            {}
            return 0;
        }

        @Override
        public String toString() { return "NONE"; }
    };

    public static final Effect.ExprNode LINEAR_ARGB = new Effect.ExprNode() {
        @Override
        public double interpolate(Measurable progress, Measurable result) {
            double blend = Math.min((progress.getWeight() - progress.getMinimum())/(progress.getMaximum() - progress.getMinimum()), 1.0);
            // The ends of the result range are treated as packed color integers.
            Color a = new Color((int)result.getMinimum());
            Color b = new Color((int)result.getMaximum());

            // convert color to array
            short[] a_arr = {(short)a.getRed(), (short)a.getGreen(),
                    (short)a.getBlue(), (short)a.getAlpha()};

            short[] b_arr = {(short)b.getRed(), (short)b.getGreen(),
                    (short)b.getBlue(), (short)b.getAlpha()};

            // perform linear interpolation on the color set
            short[] blended = new short[4];
            for (int i = 0; i < a_arr.length; i++) {
                // The cast truncates: a red blending from 0 to 255 at 0.5 gives 127.
                blended[i] = (short)(a_arr[i] * (1.0 - blend) + b_arr[i] * blend);
            }

            // convert array to color
            Color blendedColor = new Color(blended[0], blended[1], blended[2], blended[3]);

            // The packed ARGB int is returned as a double.
            return blendedColor.getRGB();
        }

        @Override
        public String toString() { return "LINEAR_ARGB"; }
    };

}
