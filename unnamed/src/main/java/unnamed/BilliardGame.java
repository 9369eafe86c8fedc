package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import pelnoTo.Ball;
import pelnoTo.BillardConstants;
import pelnoTo.BillardTableDataCalculator;
import pelnoTo.Hole;
import pelnoTo.Line;
import pelnoTo.PhysicalVector;
import pelnoTo.QueuePanelInterface;

/**
 * One billiard table of a BilliardGameManager. Commands from the server are queued by enqueue and
 * worked off by gameThread; canvas.thread redraws the table. runFlag is 1 while both run, 2 asks
 * them to stop and 0 tells that they have stopped.
 *
 * Commands (after the manager's "i"/"f" handling): "bd" n x0 y0 … (ball positions, -1 -1 = not
 * on the table), "q" name v0…v4 (the cue's five properties in percent), "t" 1|0 (own turn or
 * not), "s" ball power dx dy followed by the shot's constellation, "m" text, "f".
 * Sent back: "h" when ready, "s" ball power dx dy + constellation for an own shot, "q" + the cue
 * view's action command.
 */
public class BilliardGame implements BillardConstants {

    private static final int RAIL = 20;
    private static final int GAP = 14;
    private static final double BALL_SIZE = 9.5;
    private static final double MAX_POWER = 500;
    /** Simulated seconds per drawn frame of 30 ms. */
    private static final double FRAME_TIME = 0.045;
    private static final Color[] BALL_COLORS = {Color.white, Color.yellow, Color.blue, Color.red,
            new Color(128, 0, 128), Color.orange, new Color(0, 128, 0), new Color(128, 0, 0), Color.black};

    public volatile int runFlag;
    public Thread gameThread;
    public final Table canvas;

    private final BilliardGameManager manager;
    private final ChatFrame owner;
    private final String separator = "\u0000";
    private final Vector queue = new Vector();
    final BillardTableDataCalculator calc = new BillardTableDataCalculator();
    final ChartPanel rack;
    final CueView cueView;
    final GaugeBar gauge;
    private final Panel view = new Panel(null);
    private final BilliardSidebarListener sidebarListener;
    private final int width;
    private final int height;

    private volatile boolean myTurn;
    private volatile boolean moving;
    private volatile boolean charging;
    private long chargeStart;
    private PhysicalVector aim;
    private final Vector previewPath = new Vector();

    public BilliardGame(BilliardGameManager manager, ChatFrame owner, int w, int h) {
        this.manager = manager;
        this.owner = owner;
        this.width = w;
        this.height = h;
        int x0 = RAIL, y0 = RAIL, x1 = w - RAIL, y1 = h - RAIL, xm = w / 2;
        calc.setLines(new Line[] {new Line(x0 + GAP, y0, xm - GAP, y0), new Line(xm + GAP, y0, x1 - GAP, y0),
                new Line(x0 + GAP, y1, xm - GAP, y1), new Line(xm + GAP, y1, x1 - GAP, y1),
                new Line(x0, y0 + GAP, x0, y1 - GAP), new Line(x1, y0 + GAP, x1, y1 - GAP)});
        calc.setHoles(new Hole[] {new Hole(x0 - 3, y0 - 3, 20), new Hole(xm, y0 - 6, 18), new Hole(x1 + 3, y0 - 3, 20),
                new Hole(x0 - 3, y1 + 3, 20), new Hole(xm, y1 + 6, 18), new Hole(x1 + 3, y1 + 3, 20)});
        calc.setBalls(new Ball[0]);
        canvas = new Table();
        canvas.setBounds(0, 0, w, h);
        gauge = new GaugeBar(manager, 20, h);
        gauge.setBounds(w + 5, 0, 20, h);
        rack = new ChartPanel(manager, 25, h, BALL_SIZE);
        rack.setBounds(w + 30, 0, 25, h);
        cueView = new CueView(241, 139, manager.loadImage("pics/table/cuebar.gif"), manager.game);
        cueView.setBounds(0, h, 241, 139);
        cueView.setActionListener(e -> manager.sendCommand("q" + separator + e.getActionCommand()));
        calc.setBallHolder(rack);
        calc.setContent(canvas);
        view.setSize(w + 55, h + 139);
        view.add(canvas);
        view.add(gauge);
        view.add(rack);
        view.add(cueView);
        if (owner instanceof ChatRoomPanel) {
            sidebarListener = new BilliardSidebarListener(this, this, (ChatRoomPanel) owner);
            ImageLoader.eventBus.addPropertyChangeListener("SIDEBAR_MINIMIZED", sidebarListener);
        } else {
            sidebarListener = null;
        }
        if (owner != null) {
            place(false);
            owner.addComponents(new Component[] {view});
        }
        runFlag = 1;
        gameThread = new Thread(this::work, "Billard-Game");
        canvas.thread = new Thread(canvas, "Billard-Canvas");
        gameThread.start();
        canvas.thread.start();
    }

    /** Queues a command of the server; the tokens left in args are its arguments. */
    public void enqueue(String cmd, StringTokenizer args) {
        Vector<String> tokens = new Vector<>();
        tokens.add(cmd);
        while (args.hasMoreTokens()) {
            tokens.add(args.nextToken());
        }
        synchronized (queue) {
            queue.addElement(tokens);
            queue.notifyAll();
        }
    }

    /** Called when the channel window's sidebar is minimized or restored: the table moves along. */
    public static void applyEngineFlag(BilliardGame game, Boolean sidebarMinimized) {
        game.place(sidebarMinimized.booleanValue());
    }

    /** Tiles img over the rectangle x,y,w,h, drawing nothing outside 0,0,areaW,areaH. */
    public static void drawTiledImage(Graphics g, Image img, int x, int y, int w, int h, int areaW, int areaH) {
        int iw = img.getWidth(null), ih = img.getHeight(null);
        if (iw <= 0 || ih <= 0) {
            return;
        }
        Shape clip = g.getClip();
        g.clipRect(x, y, w, h);
        g.clipRect(0, 0, areaW, areaH);
        for (int ty = y; ty < y + h; ty += ih) {
            for (int tx = x; tx < x + w; tx += iw) {
                g.drawImage(img, tx, ty, null);
            }
        }
        g.setClip(clip);
    }

    private void place(boolean sidebarMinimized) {
        Rectangle area = owner.getChildArea(sidebarMinimized);
        view.setLocation(area.x + Math.max(0, (area.width - view.getWidth()) / 2),
                area.y + Math.max(0, (area.height - view.getHeight()) / 2));
    }

    private void work() {
        try {
            while (runFlag == 1) {
                Vector<String> command = null;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        queue.wait(IDLESLEEPTIME * 10);
                    } else {
                        command = (Vector<String>) queue.remove(0);
                    }
                }
                if (command != null) {
                    try {
                        execute(command.remove(0), command);
                    } catch (RuntimeException e) {
                        AppContext2.log("ERROR: Billard table: " + e);
                    }
                }
            }
        } catch (InterruptedException e) {
            // stop
        }
        runFlag = 2;
        try {
            canvas.thread.join(1000);
        } catch (InterruptedException e) {
            // ignore
        }
        if (sidebarListener != null) {
            ImageLoader.eventBus.removePropertyChangeListener("SIDEBAR_MINIMIZED", sidebarListener);
        }
        if (owner != null) {
            owner.removeComponents(new Component[] {view});
        }
        runFlag = 0;
    }

    void execute(String cmd, Vector<String> args) {
        if (cmd.equals("bd")) {
            int n = Integer.parseInt(args.get(0));
            Ball[] balls = new Ball[n];
            for (int i = 0; i < n; i++) {
                balls[i] = new Ball(BALL_SIZE, BALL_COLORS[i < BALL_COLORS.length ? i : 1 + (i - 1) % 8], null, null, canvas);
            }
            calc.setBalls(balls);
            calc.setBallRollingFriction(Ball.ROLLINGFRICTION_norm);
            calc.setBallSlidingFriction(Ball.SLIDINGFRICTION_norm);
            rack.clear();
            setPositions(args, 1);
        } else if (cmd.equals("q")) {
            int[] values = new int[QueuePanelInterface.NUMBER_OF_PROPERTIES];
            for (int i = 0; i < values.length && i + 1 < args.size(); i++) {
                values[i] = Integer.parseInt(args.get(i + 1));
            }
            cueView.setCue(args.get(0), "", values, -1, -1, null);
        } else if (cmd.equals("t")) {
            myTurn = args.get(0).equals("1");
            aim = null;
            if (myTurn) {
                gauge.reset();
            }
        } else if (cmd.equals("s")) {
            shoot(args);
        } else if (cmd.equals("m")) {
            manager.showDialog(args.get(0));
        } else if (cmd.equals("f")) {
            runFlag = 2;
        }
        canvas.repaint();
    }

    /** Takes the ball positions from args, starting at index from; -1,-1 puts a ball off the table. */
    private void setPositions(Vector<String> args, int from) {
        Ball[] balls = calc.getBalls();
        for (int i = 0; i < balls.length; i++) {
            double x = Double.parseDouble(args.get(from + 2 * i));
            double y = Double.parseDouble(args.get(from + 2 * i + 1));
            balls[i].stop();
            if (x == -1 && y == -1) {
                if (balls[i].isOnTable()) {
                    balls[i].drop();
                    rack.addBall(i, balls[i]);
                }
            } else {
                if (!balls[i].isOnTable()) {
                    rack.removeItem(i);
                }
                balls[i].setPosition(PhysicalVector.parsePhysicalVector(x + "," + y));
                balls[i].setOnTable(true);
            }
        }
    }

    /** Plays a shot that the server passed on, then sets the constellation it ended in. */
    private void shoot(Vector<String> args) {
        int nr = Integer.parseInt(args.get(0));
        double power = Double.parseDouble(args.get(1));
        PhysicalVector dir = PhysicalVector.parsePhysicalVector(args.get(2) + "," + args.get(3));
        myTurn = false;
        gauge.startFlash();
        Ball ball = calc.getBalls()[nr];
        ball.setSpeed(power, 0.0, dir.normToLengthIntern(power));
        ball.startWith(Ball.SLIDING);
        moving = true;
        while (runFlag == 1 && calc.stillMoving()) {
            advance(FRAME_TIME);
            canvas.repaint();
            try {
                Thread.sleep(IDLESLEEPTIME);
            } catch (InterruptedException e) {
                return;
            }
        }
        moving = false;
        int events = Integer.parseInt(args.get(4));
        setPositions(args, 5 + 3 * events);
        manager.sendCommand("h");
    }

    /** Moves the balls on by time, working off every event that falls into it. */
    void advance(double time) {
        while (time > 0 && calc.stillMoving()) {
            double next = calc.predictNextEvent();
            if (next > time) {
                calc.movePositionsUntil(time);
                return;
            }
            calc.movePositionsUntil(next);
            time -= next;
            if (calc.getEventType() == BALL2HOLE) {
                Ball ball = calc.getBalls()[calc.getObject1()];
                ball.drop();
                rack.addBall(calc.getObject1(), ball);
            } else {
                calc.calculateEventEffectsPrecalculation(new Vector());
            }
        }
    }

    /** Works out the own shot with the charged power and sends it with its end constellation. */
    void sendShot(double power, PhysicalVector dir) {
        myTurn = false;
        Vector events = new Vector();
        calc.calculate(0, power, dir.getClone(), events, false);
        String constellation = calc.executeShotSendConstellation("", separator, events);
        calc.restoreSituation();
        calc.getBalls()[0].stop();
        double[] d = dir.getComponentsDbl();
        manager.sendCommand("s" + separator + 0 + separator + power + separator + d[0] + separator + d[1]
                + constellation);
    }

    private double chargedPower() {
        // The power swings up and down once every two seconds while the mouse is held.
        double t = ((System.currentTimeMillis() - chargeStart) % 2000) / 1000.0;
        return t <= 1 ? t : 2 - t;
    }

    /** The table: felt, pockets, balls and, on the own turn, the cue and the expected path. */
    public class Table extends Component implements Runnable, pelnoTo.Repaintable, MouseListener,
            MouseMotionListener {

        public Thread thread;
        private Image buffer;

        Table() {
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        @Override
        public void run() {
            while (runFlag == 1) {
                if (charging) {
                    gauge.setValue(chargedPower());
                    repaint();
                }
                try {
                    Thread.sleep(IDLESLEEPTIME);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        @Override
        public void update(Graphics g) {
            paint(g);
        }

        @Override
        public void paint(Graphics graphics) {
            if (buffer == null) {
                buffer = createImage(width, height);
            }
            Graphics g = buffer.getGraphics();
            g.setColor(new Color(90, 50, 20));
            g.fillRect(0, 0, width, height);
            g.setColor(new Color(0, 110, 40));
            g.fillRect(RAIL, RAIL, width - 2 * RAIL, height - 2 * RAIL);
            g.setColor(Color.black);
            for (Hole hole : calc.getHoles()) {
                int[] c = hole.getCenter().getComponentsInt();
                int r = (int) hole.getRadius();
                g.fillOval(c[0] - r, c[1] - r, 2 * r, 2 * r);
            }
            for (Ball ball : calc.getBalls()) {
                ball.paint(g, 0.0);
            }
            Ball cue = calc.getBalls().length > 0 ? calc.getBalls()[0] : null;
            if (myTurn && !moving && aim != null && cue != null && cue.isOnTable()) {
                g.setColor(Color.white);
                double[] from = null;
                synchronized (previewPath) {
                    for (Object point : previewPath) {
                        double[] to = (double[]) point;
                        if (from != null) {
                            g.drawLine((int) from[0], (int) from[1], (int) to[0], (int) to[1]);
                        }
                        from = to;
                    }
                }
                int[] p = cue.getPosition().getComponentsInt();
                PhysicalVector back = aim.normToLength(-(BALL_SIZE + 4 + 40 * chargedPowerShown()));
                PhysicalVector end = aim.normToLength(-(BALL_SIZE + 200 + 40 * chargedPowerShown()));
                g.setColor(new Color(230, 200, 140));
                g.drawLine(p[0] + (int) back.getComponentsDbl()[0], p[1] + (int) back.getComponentsDbl()[1],
                        p[0] + (int) end.getComponentsDbl()[0], p[1] + (int) end.getComponentsDbl()[1]);
            }
            g.dispose();
            graphics.drawImage(buffer, 0, 0, null);
        }

        private double chargedPowerShown() {
            return charging ? chargedPower() : 0;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            if (!myTurn || moving || calc.getBalls().length == 0) {
                return;
            }
            aim = calc.calculateAndSetQueuePosition(0, e.getX(), e.getY());
            synchronized (previewPath) {
                calc.saveSituation();
                calc.calculatePreview(0, calc.getPreviewPower(cueView), calc.getPreviewPower2(cueView),
                        aim.getClone(), previewPath, false);
                calc.restoreSituation();
            }
            repaint();
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            repaint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (myTurn && !moving && aim != null) {
                chargeStart = System.currentTimeMillis();
                charging = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (charging) {
                charging = false;
                double share = chargedPower();
                gauge.setValue(share);
                // A stronger cue (POWER in percent) reaches up to the full MAX_POWER.
                sendShot(Math.max(1, share * MAX_POWER * (0.5 + cueView.getData(QueuePanelInterface.POWER) / 200)), aim);
            }
        }

        @Override
        public void mouseClicked(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }
}
