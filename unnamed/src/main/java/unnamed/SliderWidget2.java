package unnamed;

/**
 * A sprite showing a {@link SliderWidget}: its text is the slider's left label and its caption
 * the right label.
 */
public class SliderWidget2 extends Sprite {
	/**
	 * The slider does all the drawing; this sprite maps text and caption onto its two labels.
	 */
	private final SliderWidget slider;

	public SliderWidget2(int depth, String name, SliderWidget slider) {
		super(depth, name);
		this.slider = slider;
		// The hit area uses the slider's size at construction time.
		hitTestBorder(slider.getWidth(), slider.getHeight());
	}

	@Override
	public void paintSelf(GraphicsContext context) {
		slider.paint(context.getGraphics(), 0, 0);
	}

	public String getText() {
		return slider.getLeftLabel();
	}

	public void setText(String text) {
		slider.setLeftLabel(text);
	}

	public String getCaption() {
		return slider.getRightLabel();
	}

	public void setCaption(String caption) {
		slider.setRightLabel(caption);
	}

	/** The slider position as a form value. */
	public String buildText() {
		// For a slider in the middle this gives "0.5".
		return String.valueOf(slider.getPosition());
	}
}
