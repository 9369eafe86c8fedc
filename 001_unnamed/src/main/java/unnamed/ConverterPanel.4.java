package unnamed;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public class ConverterPanel
implements FramePrompt, WindowListener, ActionListener, PropertyChangeListener, AdjustmentListener
{
    private static final String startArmImagePath = "pics/features/converter/startarm_engaged...alwayscopy.gif";
    private static final String PANEL_BACKGROUND_IMAGE = "pics/features/converter/converter_panelsbg.jpg";
    private static final int SMALL_GAP = 10;

    private static final String pipesGroupName = "pipesGroup";
    private static final String PIPE2_BUTTON_IMAGE_KEY = "btnimgPipe2";
    private static final String pipe3ClickedName = "pipe3clicked";

    private SpriteCanvas screen;
    private AppContext2 client;
    private ArrayList<ConfigNode> chosenItems = new ArrayList<ConfigNode>();
    private boolean active = true;
    private boolean connectedFlag = true;

    public int randomNumber = -1;

    private int listCount = 3;

    private static void buildChooseCommand(StringBuilder htmlBuilder, int classIndex,
            int structureIndex, int slotIndex)
    {
        htmlBuilder.append(" °>features/converter/add_" + slotIndex
                + "...b.h_15.my_14.mousey_-7.mouseh_45.png|features/converter/add_"
                + slotIndex + "_hover...b.h_15.my_14.mousey_-7.mouseh_45.png<>--<>_h|/");            htmlBuilder.append("doconvert");
        htmlBuilder.append(" choose:");            htmlBuilder.append(classIndex);
        htmlBuilder.append(":");            htmlBuilder.append(structureIndex);
        htmlBuilder.append(":");            htmlBuilder.append(slotIndex);
        htmlBuilder.append("<°");
    }

    /**
     * Rebuilds the whole converter panel markup from chosenItems and, as a side effect, switches
     * the next-step button between its enabled and disabled text.
     */
    private final String buildPanelString(boolean convertibleDataChanged) {
        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("°>{bgimagebox}inputoutputbox.path_features/converter.ending_0.loadimages_16<+9510°");
        boolean hasAnyConvertible = false;
        // structureIndex counts only entries with a non-zero COUNT across all classes, so it sets
        // the vertical slot of each shown row, not its position in the lists.
        int structureIndex = 0;
        for (int classIndex = 0; classIndex < chosenItems.size(); classIndex++) {
            // hasAnyConvertible and structureIndex are threaded through each call and read back,
            // so later classes continue the row numbering of earlier ones.
            Object[] result = buildItemData(chosenItems, classIndex, convertibleDataChanged, hasAnyConvertible, structureIndex);
            htmlBuilder.append(result[0]);
            hasAnyConvertible = (Boolean)result[1];
            structureIndex = (Integer)result[2];
        }
        // With no chosen items, or only zero counts, the next-step button gets the inactive text.
        updateNextButton(hasAnyConvertible);
        return htmlBuilder.toString();
    }

    // Returns { markup, hasAnyConvertible, next structure index }.
    private final Object[] buildItemData(ArrayList<ConfigNode> chosenItems,
            int classIndex, boolean convertibleDataChanged, boolean hasAnyConvertible,
            int structureIndex) {
        StringBuilder htmlBuilder = new StringBuilder();
        ConfigNode entry = chosenItems.get(classIndex);
        getConvertibleName(entry);
        // Assumes every chosen entry carries an SF_CONVERTIBLE list; the loop runs zero times on
        // an empty list.
        Vector convertibleList = entry.getList("SF_CONVERTIBLE");
        for (int typeIndex = 0; typeIndex < convertibleList
                .size(); typeIndex++) {
            ConfigNode listEntry = (ConfigNode) convertibleList
                    .get(typeIndex);
            listEntry.getShort("SHORT_ID");
            String structureName = listEntry.getString("NAME");
            int structureAmount = listEntry.getInt("COUNT");
            // Zero-count entries get no row and do not advance structureIndex, but typeIndex still
            // counts them, so remove commands keep the real list position.
            if (structureAmount != 0) {
                appendItem(htmlBuilder, structureName, structureAmount,
                        classIndex, typeIndex, structureIndex,
                        convertibleDataChanged);
                hasAnyConvertible = true;
                structureIndex++;
            }
        }
            Object[] result = new Object[3];
        result[0] = htmlBuilder.toString();           result[1] = hasAnyConvertible;
        result[2] = structureIndex;
        return result;
    }

    private final void appendItem(StringBuilder htmlBuilder, String itemType,
            int itemAmount, int classIndex, int typeIndex, int structureIndex,
            boolean showRemoveButtons) {
        htmlBuilder.append("°>{alignTop}");
        // Each row is 51 pixels below the previous one, offset by SMALL_GAP; the third shown row
        // (index 2) starts at 2 * 51 + 10 = 112.
        htmlBuilder.append(structureIndex * 51 + SMALL_GAP);
        htmlBuilder.append("<°");
        htmlBuilder.append("°K>{imageboxstart}.noImages.hover.bgColorH_220,183,183.mh_-1.mx_1.mw_-1<°#°+9515°");
        htmlBuilder.append("                        ");
        htmlBuilder.append(itemType);
        htmlBuilder.append(" (x ");
        // Knuddel amounts are stored in hundredths
        if (itemType.equals("Knuddel"))
        {
            // For example, a stored amount of 250 is shown as 2.5.
            htmlBuilder.append((itemAmount / 100.0));
        } else
            htmlBuilder.append(itemAmount);
        htmlBuilder.append(")  ");
        // Remove buttons appear only when the caller passes convertibleDataChanged as true.
        if (showRemoveButtons) {
            htmlBuilder.append("°>fotomeet/button_removeContact...b.my_5.h_15.mouseh_20.png<>--<>_h|/");            htmlBuilder.append("doconvert");
            // The command has the form "remove:classIndex:typeIndex", addressing the entry inside
            // chosenItems and its SF_CONVERTIBLE list.
            htmlBuilder.append(" remove:");                htmlBuilder.append(classIndex);
            htmlBuilder.append(":");                htmlBuilder.append(typeIndex);
            htmlBuilder.append("<°");
        }
        htmlBuilder.append("#°+9515°°>{imageboxend}<°");
    }

    private final void updateNextButton(boolean active) {
        // Does nothing when the sprite is absent, so this may run before the button exists.
        TextPanel nextButton = (TextPanel) screen.getSprite("buttonNextStep");
        if (nextButton != null) {
            if (active) {
                nextButton.getView().setText(buildNextStepText(true), true);
            } else {
                nextButton.getView().setText(buildNextStepText(false), true);
            }
        }
    }

    private final void saveState() {
        ConfigNode converter_end = this.client.getCurrentScreen().createNode("SF_CONVERTER_END");

        // The order of the nodes follows the order of chosenItems.
        for (ConfigNode convertible : this.chosenItems) {
            converter_end.addNode("SF_CONVERTIBLE_LIST", convertible);
        }

        // Four COUNT values are added in a fixed order: listCount, the tpAdd selection, the tpDir
        // selection, then randomNumber; the receiver can only tell them apart by position.
        converter_end.addInt("COUNT", listCount);
        TextPanel tpAdd = (TextPanel) screen.getSprite("tpAdd");
        TextLabel2 tpAddView = tpAdd.getView();
        Set sizeGrouper = tpAddView.getSelection();
        // Takes the first selected value; an empty selection makes next() throw
        // NoSuchElementException, and a missing tpAdd sprite throws NullPointerException.
        Integer integer = (Integer) sizeGrouper.iterator().next();
        converter_end.addInt("COUNT", integer.intValue());
        TextPanel tpDir = (TextPanel) screen.getSprite("tpDir");
        TextLabel2 tpDirView = tpDir.getView();
        Set sizeGrouper2 = tpDirView.getSelection();
        Integer integer2 = (Integer) sizeGrouper2.iterator().next();
        converter_end.addInt("COUNT", integer2.intValue());
        converter_end.addInt("COUNT", randomNumber);
        converter_end.addBoolean("SF_CONVERTER_USEFEATURE", active);
        this.client.sendNode(converter_end);
    }

    /**
     * Returns null when loading throws StateRuntimeException4, so callers must check the result.
     */
    private static AnimatedImage loadImageForComponent(String imageUrl, SpriteCanvas component) {
        try {
            return component.getEventSink().loadImage(imageUrl, component);
        } catch (StateRuntimeException4 e) {
            return null;
        }
    }

    private static AnimatedImage loadAlwayscopyImage(String imagePath, SpriteCanvas cacher) {
        ClientContext page = cacher.getEventSink();
        AnimatedImage image = page.loadImage(imagePath, cacher);
        // Loads the image, then passes it through copyIfAlwaysCopy with the canvas as the only
        // observer.
        return image.copyIfAlwaysCopy(new ImageObserver[] { cacher });
    }

    /**
     * Loads only to warm the cache; the result and any StateRuntimeException4 are discarded.
     */
    private final void preloadImage(String imageUrl, SpriteCanvas component) {
        try {
            component.getEventSink().loadImage(imageUrl, component);
        } catch (StateRuntimeException4 e) {
            return;
        }
    }
}
