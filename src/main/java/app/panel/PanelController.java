package app.panel;

/**
 * Controls one of the home chat page's panels.
 */
public class PanelController {
}
