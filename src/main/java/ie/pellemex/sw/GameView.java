package ie.pellemex.sw;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.Timer;

import brarilin.aicme4j.net.Activation;
import brarilin.aicme4j.net.DefaultNetworkBuilder;
import brarilin.aicme4j.net.LayerSize;
import brarilin.aicme4j.net.Loss;
import brarilin.aicme4j.net.NeuralNetwork;
import brarilin.aicme4j.net.Output;

/**
 * <p>The game: a ship flies through a cave that scrolls to the left, steered with the arrow keys
 * or by an autopilot, a neural network that the view trains on its own cave rules.</p>
 */
public class GameView extends JPanel implements ActionListener, KeyListener {

    private static final long serialVersionUID = 1L;
    private static final int COLUMNS = 30, ROWS = 20, CELL = 20, GAP = 7;
    private static final int SHIP_COLUMN = 3, SENSOR_COLUMNS = 2, SENSOR_RANGE = 3, SAMPLES = 1000;

    private final Random random = new Random();
    private final Timer timer = new Timer(100, this);
    private final NeuralNetwork network;

    /** The top row of each column's gap. */
    int[] cave = new int[COLUMNS];
    int ship, score, steer;
    boolean over, autopilot;

    /**
     * <p>Trains the autopilot and starts a new cave.</p>
     *
     * @throws Exception Thrown if the autopilot's network cannot be built.
     */
    public GameView() throws Exception {
        setPreferredSize(new Dimension(COLUMNS * CELL, ROWS * CELL));
        setBackground(Color.BLACK);
        setFocusable(true);
        addKeyListener(this);
        network = train();
        start();
    }

    /**
     * Teaches a network to steer toward the middle of the gap in the next column, from samples
     * of random caves with the ship somewhere in its column's gap.
     */
    private NeuralNetwork train() throws Exception {
        var data = new double[SAMPLES][];
        var expected = new double[SAMPLES][3];
        for (int i = 0; i < SAMPLES; i++) {
            newCave();
            ship = cave[SHIP_COLUMN] + random.nextInt(GAP);
            data[i] = sense();
            // 0 is up, 1 stays and 2 is down.
            expected[i][1 + Integer.signum(cave[SHIP_COLUMN + 1] + GAP / 2 - ship)] = 1;
        }
        return new DefaultNetworkBuilder()
                .inputLayer("Sensor", data[0].length)
                .hiddenLayer("Hidden", Activation.TANH, LayerSize.TWO_THIRDS_INPUT_PLUS_OUTPUT)
                .outputLayer("Move", Activation.SIGMOID, 3)
                .train(data, expected, 0.01, 0.95, 100, 0.0001, Loss.CEE)
                .build();
    }

    private void newCave() {
        cave[0] = random.nextInt(ROWS - GAP + 1);
        for (int column = 1; column < COLUMNS; column++) cave[column] = nextGap(cave[column - 1]);
    }

    /** A gap at most one row higher or lower than its neighbour's, inside the grid. */
    private int nextGap(int gap) {
        return Math.max(0, Math.min(ROWS - GAP, gap + random.nextInt(3) - 1));
    }

    private void start() {
        newCave();
        ship = cave[SHIP_COLUMN] + GAP / 2;
        score = 0;
        over = false;
    }

    private boolean wall(int column, int row) {
        return row < cave[column] || row >= cave[column] + GAP;
    }

    /** The cells of the columns ahead of the ship, around its row: 1 for wall, 0 for free. */
    private double[] sense() {
        var reading = new double[SENSOR_COLUMNS * (2 * SENSOR_RANGE + 1)];
        var i = 0;
        for (int column = SHIP_COLUMN + 1; column <= SHIP_COLUMN + SENSOR_COLUMNS; column++)
            for (int row = ship - SENSOR_RANGE; row <= ship + SENSOR_RANGE; row++)
                reading[i++] = wall(column, row) ? 1 : 0;
        return reading;
    }

    /** One tick: the ship moves, the cave scrolls and the score goes up. */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (over) return;
        try {
            ship += autopilot ? (int) network.process(sense(), Output.LABEL_INDEX) - 1 : steer;
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
        System.arraycopy(cave, 1, cave, 0, COLUMNS - 1);
        cave[COLUMNS - 1] = nextGap(cave[COLUMNS - 2]);
        score++;
        over = wall(SHIP_COLUMN, ship);
        repaint();
    }

    /** The timer starts once the view is in a window, so a view without one never ticks by itself. */
    @Override
    public void addNotify() {
        super.addNotify();
        timer.start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.GRAY);
        for (int column = 0; column < COLUMNS; column++)
            for (int row = 0; row < ROWS; row++)
                if (wall(column, row)) g.fillRect(column * CELL, row * CELL, CELL, CELL);
        g.setColor(Color.YELLOW);
        g.fillOval(SHIP_COLUMN * CELL, ship * CELL, CELL, CELL);
        g.setColor(Color.WHITE);
        g.drawString("Score: " + score + "   Autopilot: " + (autopilot ? "ON" : "OFF") + " (A)", CELL / 2, CELL - 5);
        if (over) {
            g.drawString("GAME OVER", getWidth() / 2 - 40, getHeight() / 2 - CELL);
            g.drawString("Score: " + score, getWidth() / 2 - 40, getHeight() / 2);
            g.drawString("Press SPACE to start again", getWidth() / 2 - 40, getHeight() / 2 + CELL);
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_UP -> steer = -1;
            case KeyEvent.VK_DOWN -> steer = 1;
            case KeyEvent.VK_A -> autopilot = !autopilot;
            case KeyEvent.VK_SPACE -> {
                if (over) start();
            }
        }
        repaint();
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) steer = 0;
    }

    @Override
    public void keyTyped(KeyEvent e) {}

}
