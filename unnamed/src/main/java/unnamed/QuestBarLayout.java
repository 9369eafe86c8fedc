/*
 * Fades the quest bar, the right column's children, the left column scroll and the menu image to
 * full opacity, and fades the left column to 0. It then activates the header, clears the first
 * level-list background's style and hooks it to the dialog listener. Finally it sets the timer to
 * 25 fps and repaints.
 */
package unnamed;

import java.util.List;

public class QuestBarLayout extends OnceAction {
	
	public final QuestDialog owner;

	public QuestBarLayout(QuestDialog owner) {
		this.owner = owner;
	}

	@Override
	public void execute() {
		// One keyframe instance is shared by several targets.
		AnimationKeyframe frame = new AnimationKeyframe(Effect.EffectType.Opacity, (double) 255, 200);
		QuestDialog.getTree(owner).addKeyframe("questbar", frame);
		QuestDialog.getTree(owner).addKeyframe("leftcol", new AnimationKeyframe(Effect.EffectType.OpacityRel, (double) 0, 200));
		List list = QuestDialog.getTree(owner).getChildren("rightcol");
		// This call runs on the same list that gets the fade next, so it must come first.
		FragmentTree.removeIdPrefixes(list, "cmpltooltip", "abrttooltip");
		FragmentTree.applyToListSingle(list, frame);
		QuestDialog.getTree(owner).addKeyframe("leftcolscroll", frame);
		QuestDialog.getTree(owner).addKeyframe("menuimg", frame);
		
		NodeEvents node = QuestDialog.getTree(owner).getNode("header");
		node.setActive(true);
		
		ColorBox2 bg = (ColorBox2) QuestDialog.getTree(owner).getSprite("lvllistitemboxbg0");
		bg.setStyle(null, null, null, null);
		
		bg.setUserData("void");
		bg.setEventListener(QuestDialog.getListener(owner));
		
		FrameTimer timer = QuestDialog.getTimer(owner);
		// 25 fps means one tick every 40 ms.
		timer.setIntervalFps(25);
		
		QuestDialog.getPanel(owner).repaint();
	}
}
