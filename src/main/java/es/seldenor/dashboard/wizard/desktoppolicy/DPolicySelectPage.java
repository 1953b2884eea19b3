/*
 * Shared base of the desktop policy pages that pick one item from a list. Subclasses supply the
 * items, the text of each, how to match the stored value and how to store a choice. This class
 * builds the ListView once in getContent and refills it in nextLoadAction each time the page is
 * entered.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.wizard.WizardDialog;
import es.sellenex.dashboard.wizard.WizardPage;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * A desktop policy page that lists some of the manager's data. Choosing an item writes it into
 * DPolicyWizardData; Next is on only with a choice, and the stored value comes preselected.
 */
abstract class DPolicySelectPage<T> extends WizardPage {

    /**
     * Null until getContent runs, so nextLoadAction depends on getContent having been called
     * first.
     */
    private ListView<T> listView;

    DPolicySelectPage(final WizardDialog dialog, final String title) {
        super(dialog, title);
    }

    protected abstract List<T> getItems();

    protected abstract String getText(T item);

    protected abstract boolean isStored(T item, DPolicyWizardData data);

    protected abstract void store(T item, DPolicyWizardData data);

    @Override
    protected Parent getContent() {
        listView = new ListView<>();
        listView.setCellFactory(view -> new ListCell<T>() {
            @Override
            protected void updateItem(final T item, final boolean empty) {
                super.updateItem(item, empty);
                // Cells are reused, so an empty cell must clear its text or it would keep showing
                // a former item.
                setText(empty || item == null ? null : DPolicySelectPage.this.getText(item));
            }
        });
        // The choice is stored on every selection change, so the data holds the last item picked.
        // A cleared selection leaves the stored value as it was but disables Next.
        listView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                store(newValue, (DPolicyWizardData) wizardDialog.getWizardData());
            }
            nextButton.setDisable(newValue == null);
        });
        return listView;
    }

    @Override
    public void nextLoadAction() {
        final DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
        // The items are fetched again on each entry. Then the first one matching the stored value
        // is selected, and the listener stores it again.
        listView.getItems().setAll(getItems());
        listView.getItems().stream().filter(item -> isStored(item, data)).findFirst()
                .ifPresent(item -> listView.getSelectionModel().select(item));
        // Next stays disabled when nothing matched, for example on a first visit with no stored
        // value.
        nextButton.setDisable(listView.getSelectionModel().getSelectedItem() == null);
    }
}
