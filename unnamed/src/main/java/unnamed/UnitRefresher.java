/*
 * Refreshes the unit sprite named "Unit:" plus the decimal id, for example "Unit:7", in the
 * handled widget's parent canvas, and does nothing when no such sprite exists.
 */
package unnamed;

public class UnitRefresher implements Handler {
    private byte unitId;
    private final GameState state;

    public UnitRefresher(byte unitId, GameState state) {
        this.unitId = unitId;
        this.state = state;
    }

    @Override
    public void handle(Sprite widget) {
        SpriteCanvas panel = widget.getParent();

        SmileyWidget unit = ((SmileyWidget) (panel.getSprite("Unit:" + this.unitId)));
        if (unit != null)
            unit.updateImage(1, unit.getAlignment(), this.state, -1, false);
    }
}
