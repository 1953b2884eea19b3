package es.sellenex.dashboard.wizard;

import java.util.List;

import javafx.scene.layout.StackPane;

/**
 * Shows a wizard's pages one at a time, moved by the dialog's Next and Back buttons.
 */
public class Wizard extends StackPane {

	private final WizardDialog wizardDialog;
	private final List<WizardPage> pages;
	private int current = -1;

	public Wizard(WizardDialog wizardDialog, WizardPage... pages) {
		this.wizardDialog = wizardDialog;
		this.pages = List.of(pages);
	}

	/**
	 * Shows the following page and runs its nextLoadAction(). The last page has no Next.
	 */
	public void next() {
		current++;
		getChildren().setAll(pages.get(current));
		wizardDialog.getBackButton().setDisable(current == 0);
		pages.get(current).show();
		if (current == pages.size() - 1) {
			wizardDialog.getNextButton().setDisable(true);
		}
	}

	/**
	 * Shows the previous page as it was left: it was left by Next, so Next is on again, and
	 * Finish belongs to the pages after it.
	 */
	public void back() {
		current--;
		getChildren().setAll(pages.get(current));
		wizardDialog.getBackButton().setDisable(current == 0);
		wizardDialog.getNextButton().setDisable(false);
		wizardDialog.getFinishButton().setDisable(true);
	}
}
