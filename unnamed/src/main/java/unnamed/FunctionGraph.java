/*
 * Pairs an optional x and y expression with an interpolating node and evaluates the node over
 * them. evaluate first attaches the given variables to each non-null expression, so the node sees
 * the current bindings. apply pushes both expressions onto a sprite. clone gives each copy its own
 * expressions while sharing the node.
 */
package unnamed;

public class FunctionGraph implements Cloneable {
    public Measurable xExpr;
    public Measurable yExpr;

    public final Effect.ExprNode function;

    public FunctionGraph(Measurable xExpr, Measurable yExpr) {
        this(xExpr, yExpr, Interpolators.NONE);
    }

    public FunctionGraph(Measurable xExpr, Measurable yExpr, Effect.ExprNode function) {
        super();
        this.xExpr = xExpr;
        this.yExpr = yExpr;
        this.function = function;
    }

    public double evaluate(GraphicsContext vars) {
        if (xExpr != null) xExpr.attach(vars);
        if (yExpr != null) yExpr.attach(vars);

        return function.interpolate(xExpr, yExpr);
    }

    public boolean isEmpty() {
        // Empty when there is no x expression, or when it is inactive and its minimum equals its
        // weight; yExpr is not consulted.
        return xExpr == null || (!xExpr.isActive() && xExpr.getMinimum() == xExpr.getWeight());
    }

    public Measurable getXExpr() {
        return xExpr;
    }

    public Measurable getYExpr() {
        return yExpr;
    }

    public Effect.ExprNode getFunction() {
        return function;
    }

    @Override
    public String toString() {
        return String.format("Graph [X=%s, Y=%s, func=%s]", xExpr, yExpr, function);
    }

    public void apply(Sprite sprite) {
        try {
            if (xExpr != null) xExpr.apply(sprite);
            // A GraphException from xExpr ends the call, so yExpr is then not applied.
            if (yExpr != null) yExpr.apply(sprite);
        }
        catch (GraphException e) {
            return;
        }
    }

    @Override
    public FunctionGraph clone() throws CloneNotSupportedException {
        try {
            // The superclass copy shares every field; the lines below replace the expressions with
            // clones, while function stays shared.
            FunctionGraph clone = (FunctionGraph) super.clone();
            if (clone.xExpr != null) clone.xExpr = xExpr.clone();
            if (clone.yExpr != null) clone.yExpr = yExpr.clone();
            return clone;
        }
        catch (GraphException e) {
            // A GraphException is rethrown as a CloneNotSupportedException carrying it as the cause.
            CloneNotSupportedException ex = new CloneNotSupportedException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
    }

    public boolean isValid() {
        return (xExpr != null && xExpr.isValid() || (yExpr != null && yExpr.isValid()));
    }
}
