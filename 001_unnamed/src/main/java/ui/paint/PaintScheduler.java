package ui.paint;

public class PaintScheduler {
}
