package es.sellenex.dashboard.wizard;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One page of a wizard: a title over the content that the subclass builds.
 */
public abstract class WizardPage extends VBox {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected WizardDialog wizardDialog;
	protected WizardFxmlData fxmlData;
	protected Button nextButton;
	private boolean contentBuilt = false;

	public WizardPage(WizardDialog wizardDialog, String title) {
		this.wizardDialog = wizardDialog;
		this.nextButton = wizardDialog.getNextButton();
		Label titleLabel = new Label(title);
		titleLabel.setStyle("-fx-font-weight: bold;");
		setSpacing(10);
		getChildren().add(titleLabel);
	}

	/**
	 * Builds the page's controls. It runs once, when the page is first shown, so that the
	 * subclass's fields are set by then.
	 */
	protected abstract Parent getContent();

	/**
	 * Runs each time the page is shown by Next, and when the first page is shown.
	 */
	public abstract void nextLoadAction();

	void show() {
		if (!contentBuilt) {
			getChildren().add(getContent());
			contentBuilt = true;
		}
		nextLoadAction();
	}
}
