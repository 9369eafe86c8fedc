/*
 * Edits a group of slider widgets on a sprite canvas, driven by a toggle button. onChange binds
 * the editor to a Button2: it parses the params into settings, looks up the selectable component
 * named by "id", reads noAddIndex and the colon-separated copyElements, and attaches itself to the
 * canvas. When the toggle fires, the component's selected item is split into left and right
 * captions, and a slider group with those captions is reused or created. At noAddIndex, a blank
 * group is created instead, with two text inputs whose Enter key renames or removes it. onChange
 * must run first, since actionPerformed reads the fields it sets.
 */
package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SliderEditor extends ParamParser implements ActionListener {

  public static final String RIGHT_SLIDER_TEXT_KEY = "cutomSliderTextR";
  public static final String LEFT_SLIDER_TEXT_KEY = "cutomSliderTextL";
  
  private Button2 toggleButton = null;
  private ActionComponent slider = null;
  
  private Map settings  = null;
  
  /**
   * Stays -1 when the settings have no noAddIndex entry.
   */
  private int noAddIndex = -1;
  
  private SpriteCanvas panel;

  /**
   * Base sprite names copied for each group; each copy is named base + "~" + index.
   */
  private String[] copyElements = null;
  
  @Override
  public void onChange(final Sprite sprite, final String params) {

    if (sprite instanceof Button2) {
      settings = parseParams(params);
      this.toggleButton = (Button2) sprite;
      
      final SpriteCanvas panel = sprite.getParent();

      this.slider = (ActionComponent) panel.getSprite((String) settings.get("id"));

      this.panel = sprite.getParent();
      
      // notify
      this.panel.attachEditor(this);

      // The value is trimmed before parsing, so " 3 " gives 3. copyElements must be present, since
      // toString is called on the setting directly.
      noAddIndex = settings.containsKey("noAddIndex") ? Integer.parseInt(settings.get("noAddIndex").toString().trim()) : -1;
      copyElements = settings.get("copyElements").toString().split(":");

    }

  }

  @Override
  public void actionPerformed(final ActionEvent e) {

    try {
	    if (e.getSource() == toggleButton) {
	
	      // A selected index equal to noAddIndex means the user asked for a new, empty slider
	      // rather than one for a listed entry.
	      if (slider.getSelectedIndex() == noAddIndex){
	      	
	      	// No add --> display inputs to create a new slider
		    	setupInputs();
	      	
	      } else {
	      	// Find or create the slider for the selected entry
	      	final String[] captions = slider.getSelectedItem().split("/", 2);
	      	// The limit of 2 keeps any further slashes in the right caption: "Bier / Tee / x"
	      	// gives ["Bier", "Tee / x"].
	      	for (int i=0; i < captions.length; i++) captions[i] = captions[i].trim();
	
	      	findOrCreateSlider(captions);
	      }

      } else if (e.getSource() == slider) {

      }
    } catch (EvalException ex) {

    }

  }

  private final void setupInputs() throws EvalException {
    // Both captions are empty, so an existing blank group is reused rather than a second one being
    // created.
    final String[] captions = new String[2];
    captions[0] = "";
    captions[1] = "";
    
    // Create a new slider with empty caption & text
    // (& this method will display the inputs to edit the new text)
    	
    final SliderWidget2 ci = findOrCreateSlider(captions);

    // Create input text boxes for editing
    this.panel.takeByName(LEFT_SLIDER_TEXT_KEY);
    
  	// The left input sits 130 units left of the slider's top keyframe and one depth level above
  	// it; the right input uses +130 and depth + 2.
  	final TextInput leftInput = this.panel.buildPage(
        ci.getDepth() + 1,
        LEFT_SLIDER_TEXT_KEY,
        "Bier",
        12,
        110,
        16,
        new Keyframe(ci.getTopStep().posX - 130, ci.getTopStep().posY),
        true,
        false,
        false,
        true
      );

  	final ScaledComponentPane leftPane = (ScaledComponentPane) this.panel.getSprite(LEFT_SLIDER_TEXT_KEY);
  	leftPane.setOverlayEnabled(true);
  	leftPane.setColorScheme(Color.white, null, new Color(133, 150, 174));
  	leftPane.setLookupName(ci.getLookupName());
    
  	this.panel.takeByName(RIGHT_SLIDER_TEXT_KEY);
  	final TextInput rightInput = this.panel.buildPage(
        ci.getDepth() + 2,
        RIGHT_SLIDER_TEXT_KEY,
        "Tee",
        12,
        110,
        16,
        new Keyframe(ci.getTopStep().posX + 130, ci.getTopStep().posY),
        false,
        false,
        false,
        true
      );
  	
  	final ScaledComponentPane rightPane = (ScaledComponentPane) this.panel.getSprite(RIGHT_SLIDER_TEXT_KEY);
  	rightPane.setOverlayEnabled(true);
  	rightPane.setColorScheme(Color.white, null, new Color(133, 150, 174));
  	rightPane.setLookupName(ci.getLookupName());

  	// One listener serves both inputs, so Enter in either field reads both texts.
  	KeyAdapter keyAdapter = new KeyAdapter() {
      
      // Apply the entered captions to the slider on Enter
      @Override
      public void keyTyped(final KeyEvent e) {
      	if (e.getKeyChar() == KeyEvent.VK_ENTER) {
      		
      		// Fetch all rendered slider
      		final SpriteCanvas panel = panelOf(SliderEditor.this);
      		// Groups are collected again at key time, so sliders added since setup are also
      		// checked.
      		final Vector[] allSliders = WhoisEditWindow.collectGroups(panel, namesOf(SliderEditor.this));
      		
      		final String[] captions = new String[2];
      		captions[0] = leftInput.getText();
          captions[1] = rightInput.getText();
          
          // Another slider already carries these captions -> remove this one, else rename it
          if (findMatchingSliderSafe(SliderEditor.this, captions, allSliders) != null) {
          	panelOf(SliderEditor.this).takeByName(LEFT_SLIDER_TEXT_KEY);
          	panelOf(SliderEditor.this).takeByName(RIGHT_SLIDER_TEXT_KEY);
          	WhoisEditWindow.removeSlider(panelOf(SliderEditor.this), ci.getName());
          } else {
          	// Rename the slider with the new text
          	panelOf(SliderEditor.this).takeByName(LEFT_SLIDER_TEXT_KEY);
          	
          	// As in findOrCreateSlider, text holds the left caption and caption holds the right
          	// one.
          	ci.setText(leftInput.getText());
          	
          	panelOf(SliderEditor.this).takeByName(RIGHT_SLIDER_TEXT_KEY);
          	ci.setCaption(rightInput.getText());
          }
          
      	}
      }
    };
    
    rightInput.addKeyListener(keyAdapter);
    leftInput.addKeyListener(keyAdapter);
  }
  
  /**
   * Returns the group whose text and caption equal captions[0] and captions[1]. Otherwise it
   * builds a new group next to the "anchor" sprite, or next to the rightmost group when no anchor
   * is set, and returns its slider.
   */
  private final SliderWidget2 findOrCreateSlider(final String[] captions) throws EvalException {
  	
  	final SpriteCanvas panel = this.toggleButton.getParent();
  	final ClientContext ctx = panel.getEventSink();
  	final Map settings = this.settings;
  	
  	final String anchor = (String) settings.get("anchor");
		
		final WhoisEditWindow whoisWindow = WhoisEditWindow.findOwner(panel);
		final Hashtable sectionData = whoisWindow.getSectionData();
		final int spacing = whoisWindow.getSpacing();
		final int pageOffset = whoisWindow.getPageOffset();
		final Hashtable entries = whoisWindow.getEntries();
		final HashSet usedKeys = new HashSet<>();
		final Vector[] allSliders = WhoisEditWindow.collectGroups(panel, this.copyElements);
  	
    final SliderWidget2 ci2 = findMatchingSlider(captions, allSliders);
    if (ci2 != null) {
    	return ci2; 
    }
    
    final Sprite target =
        anchor == null ? WhoisEditWindow.findRightmost(allSliders) : panel.getSprite(anchor);

    // usedKeys gathers the indices of existing groups, so nextFreeIndex picks one that no group
    // uses yet.
    WhoisEditWindow.collectIndices(allSliders, usedKeys);
    final int index = WhoisEditWindow.nextFreeIndex(100000, usedKeys);
    // Alignment runs before creation so the new sprites are placed relative to the target.
    WhoisEditWindow.alignSprite(panel, target, 32, true, false);
    final List<?> createdSprites =
        WhoisEditWindow.createGroupSprites(
            panel,
            ctx,
            whoisWindow,
            copyElements,
            index,
            target,
            true,
            10,
            sectionData,
            spacing,
            pageOffset,
            entries,
            whoisWindow.getCurrentListener());

    // If several copied sprites are sliders, bottomY comes from the last one in copyElements
    // order; it stays 0 if there are none.
    int bottomY = 0;
    for (int i=0; i < copyElements.length; i++) {
      final String name = copyElements[i] + "~" + index;
      final Sprite sprite = panel.getSprite(name);
      
      if (sprite instanceof SliderWidget2){
      	final SliderWidget2 ci = (SliderWidget2) sprite;
    		ci.setText(captions[0]);
    		ci.setCaption(captions[1]);
    		bottomY = ci.getTopStep().posY;
      }
    }
    
    // This is a second pass because bottomY is only known after every slider has been visited;
    // each Button2 in the group keeps its x position and gets y = bottomY - 2.
    for (int i=0; i < copyElements.length; i++) {
      final String name = copyElements[i] + "~" + index;
      final Sprite sprite = panel.getSprite(name);
      
      if (sprite instanceof Button2) {
      	Keyframe kf = sprite.getTopStep();
      	sprite.addStep(new Keyframe(kf.posX, bottomY-2));
      }
    }
    
    // Find one of the newly created slider
    for (final Object obj : createdSprites) {
      if (obj instanceof SliderWidget2) {
      	return  (SliderWidget2) obj;  
      }
    }

    return null;
  }
  
  private final SliderWidget2 findMatchingSlider(
      final String[] captions, final Vector[] allSliders)
      throws EvalException {

    // Scans the groups in order and returns the first slider whose text and caption both match
    // exactly; a difference in case or spacing is not a match.
    for (final Vector list : allSliders) {

      for (final Enumeration en = list.elements(); en.hasMoreElements(); ) {
        final Sprite group = (Sprite) en.nextElement();
        if (group instanceof SliderWidget2) {

          final SliderWidget2 ci2 = (SliderWidget2) group;

          if (captions[0].equals(ci2.getText())
              && captions[1].equals(ci2.getCaption())) {
            return ci2;
          }
        }
      }
    }

    return null;
  }

  private final String uniqueKey(final String root, final SpriteCanvas panel) {

    Sprite existing;
    // Tries root0 through root299 and returns the first name with no sprite, so "s" gives "s0"
    // unless that name is taken.
    for (int i = 0; i < 300; i++) {

      final String candidate = new StringBuilder().append(root).append(i).toString();
      existing = panel.getSprite(candidate);

      if (existing == null) {
        return candidate;
      }
    }

    throw new RuntimeException("to many sliders");
  }
  
  /**
   * Gives the anonymous key listener the canvas stored by onChange; it is null before onChange
   * runs.
   */
  public static SpriteCanvas panelOf(SliderEditor o) {
  	return o.panel;
  }
  
  public static String[] namesOf(SliderEditor o) {
  	return o.copyElements;
  }
  
  /**
   * keyTyped cannot throw the checked EvalException, so the exception becomes null here, which the
   * caller treats the same as "no match".
   */
  public static SliderWidget2 findMatchingSliderSafe(SliderEditor o, String[] captions, Vector[] allSliders) {
  	try {
  		return o.findMatchingSlider(captions, allSliders);
  	} catch (EvalException e) {
  		return null;
  	}
  }
  
}
