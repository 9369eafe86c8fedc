/*
 * Places a tooltip pair near the mouse and fades it in. It does nothing unless the handler is
 * open, and it clears that flag first. It then adds x, y and opacity keyframes to two sprites
 * whose names join the handler's prefix or middle part with its suffix.
 */
package unnamed;

import java.awt.event.MouseEvent;

public class TooltipPlacer extends OnceAction {
	
	public final QuestDialog.ClickHandler handler;
	public final MouseEvent event;

	public TooltipPlacer(QuestDialog.ClickHandler handler, MouseEvent event) {
		this.handler = handler;
		this.event = event;
	}

	@Override
	public void execute() {
		if (!QuestDialog.ClickHandler.isOpen(handler)) return;
		
		// With the flag cleared, later runs return early until it is set open again.
		QuestDialog.ClickHandler.setOpen(handler, false);
		
		LinkChain links = new LinkChain();
		// rightmost x at which the tooltip still fits inside the panel
		int len = QuestDialog.getPanel(handler.owner).getWidth() -
				QuestDialog.getTree(handler.owner).getSprite(QuestDialog.ClickHandler.getPrefix(handler) + QuestDialog.ClickHandler.getSuffix(handler))
				.getWidgetWidth() - 10;
		
		// x is the mouse x plus 20, capped at len; with a panel 800 wide and a tooltip 200 wide,
		// len is 590, so a click at 700 gives 590 instead of 720.
		links.appendLink(new AnimationKeyframe(Effect.EffectType.PosXRel, Math.min(len, event.getX() + 20)));
		// The tooltip sits 40 above the mouse.
		links.insertLink(new AnimationKeyframe(Effect.EffectType.PosYRel, event.getY() - 40));
		links.insertLink(new AnimationKeyframe(Effect.EffectType.Opacity, (double) 255, 200));
		
		QuestDialog.getTree(handler.owner)
				.getSprite(QuestDialog.ClickHandler.getPrefix(handler) + QuestDialog.ClickHandler.getSuffix(handler))
				.sizer.addAll(links.toArray());
		QuestDialog.getTree(handler.owner)
				.getSprite(QuestDialog.ClickHandler.getMiddle(handler) + QuestDialog.ClickHandler.getSuffix(handler))
				.sizer.addAll(links.toArray());
	}
}
