package unnamed;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

public class ConverterPanel implements FramePrompt, WindowListener, ActionListener, PropertyChangeListener, AdjustmentListener {

    private static final String reconnectOverlayName = "reconnectOverlay";
    private static final String startArmIdleImagePath = "pics/features/converter/startarm.gif";
    private static final String startArmImagePath = "pics/features/converter/startarm_engaged...alwayscopy.gif";
    private static final int SMALL_GAP = 10;
    private static final String pipesGroupName = "pipesGroup";
    private static final String tpMachineGroupName = "tpMachineGroup";
    private static final String allName = "all";
    private static final String tpChosenName = "tpChosen";
    private static final String tpDetailsName = "tpDetails";
    private static final String tpCategoriesName = "tpCategories";
    private static final String tpOverlayName = "tpOverlay";
    private static final String imgLeverName = "imgLever";
    private static final String pipe3ClickedName = "pipe3clicked";
    private SpriteCanvas screen;
    private AppContext2 client;
    private JFrame frame;
    private LayoutContainer controller;
    public String spacerText = " ";

    /**
     * Loads the convertibles from config before any layout, because the info panel text and the
     * later pipe count are built from them.
     */
    public void buildMainView(ConfigNode config) {
        loadConvertibles(config);
        this.screen.setFrameDelay(200);
        // The controller is deactivated before the middle group is removed and the screen laid out
        // again.
        this.controller.deactivate();
        this.screen.removeGroup("middleGroup");
        this.screen.doLayout();
        ZoomPanel aboutForeground = (ZoomPanel) this.screen.getSprite("tpHeader");
        aboutForeground.getView().setMarkup(this.helpButtonMarkup(this.spacerText), true);
        ZoomPanel inventoryForeground = new ZoomPanel(10, this.client, "tpChosen2", 670, 200, false, 10, 100, true);
        TextLabel2 inventoryInfo = inventoryForeground.getView();
        inventoryInfo.setContent(this.buildPanelString(false));
        inventoryInfo.setFillColor(Color.gray);
        inventoryInfo.setOwnerFrame(this.frame);
        inventoryForeground.setParentAnchor(Anchor2.TOP_LEFT);
        inventoryForeground.setAnchor(Anchor2.TOP_LEFT);
        inventoryForeground.setLookupName(allName);
        // Keyframe(30, 60) sets the start position before the sprite is added; the longer keyframe
        // and shape rules are attached after it is on screen.
        inventoryForeground.addEffect(new Keyframe(30, 60));
        this.screen.addSprite(inventoryForeground);
        // The info panel and its clipping edge both animate over 1000 with 300 as the last value,
        // so they move together.
        inventoryForeground.addEffect(new Keyframe(1000, 30, 300));
        inventoryForeground.addEffect(new ShapeRule(0, 0, true));
        PlaceholderShape inventoryEdge = (PlaceholderShape) this.screen.getSprite("clippinggroupidChosen");
        inventoryEdge.addEffect(new ShapeRule(1000, 45, 300));
        inventoryEdge.addEffect(new ShapeRule(0, 0, true));
        ZoomPanel footingForeground = (ZoomPanel) this.screen.getSprite("tpFooter");
        footingForeground.getView().setMarkup("°>{bgImageBox}.noImages.bgColor_W<°°15[140,140,140]>CENTER<°_Konvertierung läuft..._", false);
        PlaceholderShape machineGroup = (PlaceholderShape) this.screen.getSprite(tpMachineGroupName);
        machineGroup.addEffect(new ShapeRule(1000));
        // Moves the machine group by -491 on y over 1000, in step with the panel slide.
        machineGroup.addEffect(new Keyframe(1000, 0, -491));
        this.screen.refresh();

        sendCommand("pics/features/converter/c_converting_sound...loop_15.WAV");

        // The two timers are staggered: the background moves at 2 s and the pipes appear at 3 s,
        // after the machine has finished moving.
        AppletUtils.scheduleNamedAfter(2000L, "timeToFinishMoveMachine", new Runnable() {
            @Override
            public void run() {
                ((HoverImage) ConverterPanel.getPanel(ConverterPanel.this).getSprite("imgTPBG")).addEffect(new Keyframe(200, 30, 865));
            }
        });
        AppletUtils.scheduleNamedAfter(3000L, "timeToShowPipes", new Runnable() {
            @Override
            public void run() {
                // If showPipes throws StateRuntimeException4, the exception is dropped and no
                // pipes are built.
                try {
                    ConverterPanel.showPipes(ConverterPanel.this);
                } catch (StateRuntimeException4 vtf1) {
                }
            }
        });
    }

    /**
     * Adds one pipe sprite per convertible, all grouped under pipesGroupName, then schedules
     * processing to start two seconds later. With zero convertibles only the group and the white
     * cover box are added.
     */
    private final void buildPipes() {
        this.screen.setFrameDelay(200);
        Sprite pipesGroup = new PlaceholderShape(pipesGroupName);
        pipesGroup.setAnchor(Anchor2.TOP_LEFT);
        pipesGroup.setDimensions(750, 600);
        pipesGroup.setPosition(0, 0);
        this.screen.addSprite(pipesGroup);

        // The white box carries the same lookup name as the pipes, so it belongs to the same group
        // as them.
        ColorBox2 hideBehindPipe = new ColorBox2(999, "hideBehindPipe", Color.white, 330, 40);
        hideBehindPipe.setLookupName(pipesGroupName);
        hideBehindPipe.addEffect(new Keyframe(0, 54));
        this.screen.addSprite(hideBehindPipe);

        int pipeCount = this.countConvertibles();
        for (int i = 0; i < pipeCount; i++) {
            HoverImage pipePiece = new HoverImage(1000, "imgPipe" + (i + 1), fetchDialogImage("pics/features/converter/pipe_start...alwayscopy.gif", this.screen));
            pipePiece.setAnchor(Anchor2.TOP_LEFT);
            pipePiece.setParentAnchor(Anchor2.TOP_LEFT);
            // Pipe i is placed at x = getPipePosition(i), y = 350, so the x spacing comes entirely
            // from getPipePosition.
            pipePiece.addEffect(new Keyframe(this.getPipePosition(i), 350));
            pipePiece.setLookupName(pipesGroupName);
            this.screen.addSprite(pipePiece);
        }
        this.screen.refresh();
        // A StateRuntimeException4 thrown when the timer fires is swallowed, so a failed start
        // leaves the pipes on screen with no further step.
        AppletUtils.scheduleNamedAfter(2000L, "timeToStartProcessing", new Runnable() {
            @Override
            public void run() {
                try {
                    ConverterPanel.startProcessing(ConverterPanel.this);
                } catch (StateRuntimeException4 vtf1) {
                }
            }
        });
    }
}
