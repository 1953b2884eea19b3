package es.sellenex.dashboard.wizard;

/**
 * Base of the FXML controllers that hold a wizard page's controls.
 */
public class WizardFxmlData {
}
