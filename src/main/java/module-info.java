/**
 * Declares the module, which reads java.desktop for the Swing classes.
 */
module AIAssignment {

    requires java.desktop;

}
