// Stand-in for the HR import framework's plug-in of an import: its events, each doing nothing until
// overridden. The host joins an import plug-in to a form by the form's metadata ("importplugins").
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {

    /** Before the validators are set up: the plug-in may set its own. */
    default void beforeInitValidator(BeforeInitValidatorEventArgs args) {
    }
}
