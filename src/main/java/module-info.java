module AIAssignment {

    requires atu.aicme4j;

    // Swing classes used by the game window come from java.desktop.
    requires java.desktop;

}
