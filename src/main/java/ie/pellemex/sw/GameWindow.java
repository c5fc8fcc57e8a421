package ie.pellemex.sw;

import javax.swing.JFrame;

/**
 * <p>The window that holds the game, a {@link GameView}.</p>
 */
public class GameWindow extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * <p>Shows the game in a fixed-size window, centred on the screen.</p>
     *
     * @throws Exception Thrown if the game's autopilot cannot be trained.
     */
    public GameWindow() throws Exception {
        super("Cave Flyer");
        setContentPane(new GameView());
        setResizable(false);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

}
