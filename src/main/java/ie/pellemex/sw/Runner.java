package ie.pellemex.sw;

import javax.swing.SwingUtilities;

/**
 * <p>The purpose of the {@link Runner} class is to launch the game using the {@link GameWindow} class.</p>
 * 
 * <p>Methods used in this class:</p>
 * <ul>
 * <li>{@link javax.swing.SwingUtilities#invokeAndWait(Runnable)}</li>
 * </ul>
 */
public class Runner {

    /**
     * <p>The main entry point for the game</p>
     * 
     * @param args As this program accepts no runtime arguments, none are used.
     * @throws Exception Thrown if there is a problem starting the game.
     */
    public static void main(String[] args) throws Exception{
        // Our GUI is to be run on the AWT thread, so we need to invoke it.
        SwingUtilities.invokeAndWait(() -> {
            // invokeAndWait blocks main until this block finishes, and catching here means a
            // construction failure is only printed, never rethrown from main.
            try{
                new GameWindow(); // Create a Game in Window Mode
            } catch(Exception e){
                System.out.println("[ERROR] Yikes...problem starting up " + e.getMessage()); // Prints an error to terminal if there is a problem starting up the game
            }
        });
    }

}
