/*
 * Attaches a named tooltip sprite to a sprite when its params carry a tooltip key, and raises the
 * tooltip to a very high depth.
 */
package unnamed;

import java.util.Map;

public class TooltipLayer extends ParamParser {

	@Override
	public void onChange(Sprite s, String params) {
		SpriteCanvas sc = s.getParent();
		sc.getEventSink();
		Map<String, String> map = parseParams(params);
		Object tooltipName = map.get("tooltip");
		if (tooltipName != null) {
			boolean top = map.containsKey("top");
			boolean right = map.containsKey("right");
			Sprite tooltip = sc.getSprite(tooltipName.toString());
			tooltip.setDepth(2137483647);
			int dx = right ? s.getWidgetWidth() / 2 : 0;
			// With "top", the tooltip goes above: heights 40 and 20 give dy = −(20 + 10) = −30;
			// "right" moves it half a width right.
			int dy = top ? -1 : 1;
			dy *= s.getWidgetHeight() / 2 + tooltip.getWidgetHeight() / 2;
			s.attachTooltip(tooltip, new Keyframe(0, dx, dy, 0));
		}
	}
}
