/*
 * Adds nothing, so the restart process gets only BaseAppDelegate's setup.
 */
package app.startup;

public class RestartAppDelegate extends BaseAppDelegate {

}
