/*
 * Checks the layout rules of LayoutContainer and AlignLayout. Each container test adds widgets
 * with a fixed size, a weight ("w1"), a cap ("max304"), insets or an insert position, lays them
 * out with hitTestBorder(width, height), and then reads the offsets and sizes back. The last test
 * lays out plain AWT containers.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Insets;

import org.junit.jupiter.api.Test;

/** The layout rules the login window and the channel window are built with. */
class CoreLayoutTest {

	@Test
	void loginColumnGivesFixedRowsTheirSizeAndTheRestToTheWeightedOne() {
		LayoutContainer column = new LayoutContainer("NewMain");
		Widget2 logo = new Widget2(), list = new Widget2(), buttons = new Widget2();
		column.add(logo, Orientation.Vertical, 50);
		column.add(list, Orientation.Vertical, "w1", new Insets(5, 20, 5, 20));
		column.add(buttons, Orientation.Vertical, 50, new Insets(10, 20, 15, 20));
		column.hitTestBorder(400, 600);
		assertEquals(50, logo.getWidgetHeight());
		assertEquals(400, logo.getWidgetWidth());
		// 600 minus the logo's 50, the list's insets 5+5, the buttons' 50 and their insets 10+15
		// leaves 465 for the weighted list.
		assertEquals(600 - 50 - 10 - 50 - 25, list.getWidgetHeight());
		// The list starts below the 50 of the logo plus its top inset of 5.
		assertEquals(55, list.getOffsetY());
		assertEquals(20, list.getOffsetX());
		assertEquals(360, list.getWidgetWidth());
		// The buttons sit 15 (bottom inset) plus 50 (their height) above the bottom, at 535.
		assertEquals(600 - 15 - 50, buttons.getOffsetY());
	}

	@Test
	void cappedSharesGiveTheirRestToTheOthers() {
		LayoutContainer row = new LayoutContainer("LogoBar");
		Widget2 left = new Widget2(), logo = new Widget2(), right = new Widget2();
		row.add(left, Orientation.Horizontal, "w1", "max304");
		row.add(logo, Orientation.Horizontal, 222);
		row.add(right, Orientation.Horizontal, "w1");
		row.hitTestBorder(1000, 50);
		assertEquals(304, left.getWidgetWidth());
		assertEquals(304, logo.getOffsetX());
		// Equal weights would give each side (1000-222)/2 = 389. The left side is capped at 304,
		// so the right side takes the rest, 474.
		assertEquals(1000 - 304 - 222, right.getWidgetWidth());
	}

	@Test
	void hiddenChildrenTakeNoSpaceAndInsertPositionsHold() {
		LayoutContainer column = new LayoutContainer();
		Widget2 a = new Widget2(), b = new Widget2(), first = new Widget2();
		column.add(a, Orientation.Vertical, 30);
		column.add(b, Orientation.Vertical, "w1");
		// Inserted before a, so first is laid out at the top.
		column.add(first, Orientation.Vertical, 10, "INSERT_BEFORE", a);
		a.setSelected(false);
		column.hitTestBorder(100, 100);
		assertEquals(0, first.getOffsetY());
		// With a hidden, b follows first directly at 10 and takes the remaining 90.
		assertEquals(10, b.getOffsetY());
		assertEquals(90, b.getWidgetHeight());
		// A hidden child still keeps its place in the list of children.
		assertEquals(java.util.List.of(first, a, b), column.getVerticalChildren());
	}

	@Test
	void alignLayoutPlacesAllButTheLastChildByItsVerticalFlags() {
		java.awt.Container top = new java.awt.Container(), middle = new java.awt.Container();
		top.setLayout(new AlignLayout(AlignLayout.ALIGN_START | AlignLayout.ALIGN_TOP, 0, 0));
		middle.setLayout(new AlignLayout(AlignLayout.ALIGN_START | AlignLayout.ALIGN_MIDDLE, 0, 0));
		java.awt.Component topChild = new java.awt.Canvas(), middleChild = new java.awt.Canvas();
		topChild.setPreferredSize(new java.awt.Dimension(20, 20));
		middleChild.setPreferredSize(new java.awt.Dimension(20, 20));
		top.add(topChild);
		top.add(new java.awt.Canvas());
		middle.add(middleChild);
		middle.add(new java.awt.Canvas());
		top.setSize(100, 100);
		middle.setSize(100, 100);
		top.doLayout();
		middle.doLayout();
		assertEquals(0, topChild.getY());
		// A 20-high child centred in 100 sits at (100-20)/2 = 40.
		assertEquals(40, middleChild.getY());
	}
}
