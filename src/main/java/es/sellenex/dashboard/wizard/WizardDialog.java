package es.sellenex.dashboard.wizard;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.dashboard.controller.AlertController;
import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.net.NetClientPost;
import es.sellenex.dashboard.tasks.TaskCreate;
import es.sellenex.dashboard.tasks.TaskResult;
import es.sellenex.dashboard.util.I18n;
import es.seldenor.dashboard.controller.TaskControllerSeldenor;
import es.seldenor.dashboard.data.SeldenorException;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A window that runs a wizard over its WizardData: the help text, nodeLeft at the left, the
 * wizard's page and the buttons Back, Next, Finish and Cancel. The first page is shown when the
 * window opens.
 */
public abstract class WizardDialog extends Stage {

	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected WizardData wizardData;
	protected String managerServer = LoginController.getInstance().getServer();
	protected ObjectMapper mapper = new ObjectMapper();
	protected TypeReference<TaskResult> typeRefResult = new TypeReference<TaskResult>() {};
	protected TaskResult result;

	private final Button backButton = new Button(I18n.tr("wizard.back"));
	private final Button nextButton = new Button(I18n.tr("wizard.next"));
	private final Button finishButton = new Button(I18n.tr("wizard.finish"));
	private final Button cancelButton = new Button(I18n.tr("wizard.cancel"));

	public WizardDialog(Stage owner, Node nodeLeft, WizardData wizardData, String helpText) {
		this.wizardData = wizardData;
		initOwner(owner);
		initModality(Modality.WINDOW_MODAL);
		Wizard wizard = createWizard();
		backButton.setOnAction(e -> wizard.back());
		nextButton.setOnAction(e -> wizard.next());
		finishButton.setOnAction(e -> {
			if (finish()) {
				close();
			}
		});
		cancelButton.setOnAction(e -> {
			if (cancel()) {
				close();
			}
		});
		finishButton.setDisable(true);
		setOnShowing(e -> wizard.next());

		Label help = new Label(helpText);
		help.setWrapText(true);
		HBox buttons = new HBox(5, backButton, nextButton, finishButton, cancelButton);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		ScrollPane pageView = new ScrollPane(wizard);
		pageView.setFitToWidth(true);
		wizard.setPadding(new Insets(10));
		BorderPane root = new BorderPane(pageView, help, null, buttons, nodeLeft);
		root.setPadding(new Insets(10));
		BorderPane.setMargin(pageView, new Insets(10, 0, 10, 0));
		setScene(new Scene(root, 700, 600));
	}

	public WizardData getWizardData() {
		return wizardData;
	}

	Button getBackButton() {
		return backButton;
	}

	public Button getNextButton() {
		return nextButton;
	}

	public Button getFinishButton() {
		return finishButton;
	}

	/**
	 * Sends what the wizard gathered. The window closes when it returns true.
	 */
	public abstract boolean finish();

	/**
	 * The window closes when it returns true.
	 */
	public abstract boolean cancel();

	public abstract Wizard createWizard();

	/**
	 * Posts the task to the manager once, registers the returned id as this session's task and
	 * reloads the task list. On failure it shows an alert and returns false.
	 */
	protected boolean sendTask(TaskCreate task) {
		try {
			result = NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult, LoginController.getInstance().getCookie());
			TaskControllerSeldenor.getInstance().addSessionTask(result.getMessage());
			TaskControllerSeldenor.getInstance().loadTasks();
			return true;
		} catch (SeldenorException | JsonProcessingException ex) {
			log.error("Problem creating task", ex);
			AlertController.getInstance().showInfoDialog(I18n.tr("alert.noTask"));
			return false;
		}
	}
}
