package unnamed;

import java.awt.Image;
import java.util.StringTokenizer;

public class BilliardGameManager implements TokenCommandHandler {

  private static final String INIT_COMMAND = "i";

  private static final String FINISH_COMMAND = "f";

  private static final String READY_COMMAND = "h";

  private static final String BALL_PREFIX = "b";

  public AppContext2 game;

  private ChatFrame owner;

  private String separator = "\u0000";

  private BilliardGame table;

  private String tableId;

  private String playerName;

  static {
    try {
      AppContext2.registry.register(
                                "BiMa",
                                AppContext2.resolve(
                                    ConfigKeys2.PREFIX + ConfigKeys2.INFIX
                                    + ConfigKeys2.SUFFIX)
                            );
    }
    catch (LayoutException4 e) {
      // ignore
    }
  }

  @Override
  public void onCommand(AppContext2 game, ChatFrame owner, String tableId) {
    this.game = game;
    this.owner = owner;
    this.tableId = tableId;
    if (owner != null) {
      owner.setGameId(this.tableId);
    }
  }

  @Override
  public void reset() {
    if (table != null) {
      table.runFlag = 2;
      for (int i = 0; i < 10; i++) {
        try {
          Thread.sleep(70);
        }
        catch (Exception e) {
          // ignore
        }
        if (table.runFlag == 0) {
          return;
        }
      }
      if (table.runFlag != 0) {
        AppContext2.log("Killing Billard-Thread by hard.");
        table.gameThread.stop();
        table.canvas.thread.stop();
      }
    }
  }

  public void sendCommand(String command) {
    game.send(
        BALL_PREFIX + separator + playerName + separator
        + command
    );
  }

  public void processLine(String line) {
    try {
      parseArgs(new StringTokenizer(line, separator));
    }
    catch (LayoutException4 e) {
      // ignore
    }
  }

  @Override
  public void parseArgs(StringTokenizer args) {
    String command = args.nextToken();
    try {
      if (command.equals(INIT_COMMAND)) {
        playerName = args.nextToken();
        int w = Integer.parseInt(args.nextToken()), h = Integer
            .parseInt(args.nextToken());
        if (this.table == null) {
          this.table = new BilliardGame(this, owner, w, h);
        }
        this.table.enqueue("bd", args);
        sendCommand(READY_COMMAND);
      }
      else if (command.equals(FINISH_COMMAND)) {
        if (table != null) {
          table.enqueue(command, args);
        }
        table = null;
      }
      else {
        if (table != null) {
          table.enqueue(command, args);
        }
        else {
          AppContext2.log("ERROR: Received Command for nonexistent Billardtable.");
          while (args.hasMoreTokens()) {
            AppContext2.log(new StringBuilder().append(args.nextToken())
                .append("!>").toString());
          }
        }
      }
    }
    catch (Exception e) {
      AppContext2.log("ERROR: exception in BillardGameManager treating: " + e);
      e.printStackTrace();
    }
  }

  public AnimatedImage lookupObject(String objectId) {
    try {
      return game.getAnimatedImage(objectId);
    }
    catch (LayoutException4 e) {
      return null;
    }
  }

  public Image loadImage(String imageId) {
    try {
      return lookupObject(imageId).getDisplayImage();
    }
    catch (LayoutException4 e) {
      return null;
    }
  }

  public void showDialog(String text) {
    this.game
        .showFrame(ControlPanel.create(text, this.game), true);
  }

}
