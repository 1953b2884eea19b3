/*
 * Starts the dashboard: start signs in, loads the DataWarehouse with the session cookie, then
 * loads the task list. Only after the sign-in and data load succeed does it build four columns.
 * Each column pairs a list, made by list from the items and a text function, with its buttons,
 * stacked by section. Buttons open wizards or consoles for the current selection. A failed sign-in
 * or data load ends the application through stop.
 */
package es.sellenex.dashboard;

import es.sellenex.dashboard.controller.AlertController;
import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.eventHandlers.OpenConsoleHandler;
import es.sellenex.dashboard.util.I18n;
import es.seldenor.dashboard.beans.DesktopPolicyInfo;
import es.seldenor.dashboard.beans.Guest;
import es.seldenor.dashboard.beans.GuestInfo;
import es.seldenor.dashboard.beans.Pool;
import es.seldenor.dashboard.controller.TaskControllerSeldenor;
import es.seldenor.dashboard.data.SeldenorException;
import es.seldenor.dashboard.wizard.desktoppolicy.CreateDPolicyWizard;
import es.seldenor.dashboard.wizard.desktoppolicy.DPolicyWizardData;
import es.seldenor.dashboard.wizard.desktoppolicy.ModifyDPolicyWizard;
import es.seldenor.dashboard.wizard.pool.ModifyPoolWizard;
import es.seldenor.dashboard.wizard.pool.PoolData;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dashboard's start: signs in to the manager given by --manager=URL --user=NAME
 * --password=SECRET, loads its data and shows the desktop policies, pools, guests and tasks.
 */
public class Dashboard extends Application {

	private static final Logger log = LoggerFactory.getLogger(Dashboard.class);

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) {
		// getNamed holds the --key=value arguments by key; a missing key gives null, which is
		// passed to login as it is.
		Map<String, String> named = getParameters().getNamed();
		try {
			// The cookie that the later steps read from LoginController is taken only after this
			// call.
			LoginController.getInstance().login(named.get("manager"), named.get("user"), named.get("password"));
		} catch (SeldenorException ex) {
			stop(I18n.tr("alert.loginRefused"), ex);
			// Returning stops start, so no window is built after the application has been told to
			// exit.
			return;
		}
		try {
			DataWarehouse.getInstance().load(LoginController.getInstance().getCookie());
		} catch (SeldenorException ex) {
			stop(I18n.tr("alert.noData"), ex);
			return;
		}
		// A failed task load only alerts; the list stays empty and the window still opens.
		TaskControllerSeldenor.getInstance().loadTasks();

		ListView<DesktopPolicyInfo> policies = list(DataWarehouse.getInstance().getDesktopPolicies(),
				p -> p.getDesktop_policy_id() + " (" + p.getDesktop_protocol() + ")");
		Button newPolicy = new Button(I18n.tr("dashboard.new"));
		newPolicy.setOnAction(e -> new CreateDPolicyWizard(stage, null).show());
		Button modifyPolicy = new Button(I18n.tr("dashboard.modify"));
		// Bound to the selection, so the action below only runs while a policy is selected.
		modifyPolicy.disableProperty().bind(policies.getSelectionModel().selectedItemProperty().isNull());
		// The wizard data is built from the item selected at click time, not at startup.
		modifyPolicy.setOnAction(e -> new ModifyDPolicyWizard(stage, null,
				new DPolicyWizardData(policies.getSelectionModel().getSelectedItem())).show());

		ListView<Pool> pools = list(DataWarehouse.getInstance().getPools(), Pool::getPool_id);
		Button modifyPool = new Button(I18n.tr("dashboard.modify"));
		modifyPool.disableProperty().bind(pools.getSelectionModel().selectedItemProperty().isNull());
		modifyPool.setOnAction(e -> new ModifyPoolWizard(stage, null,
				new PoolData(pools.getSelectionModel().getSelectedItem())).show());

		ListView<Guest> guests = list(DataWarehouse.getInstance().getGuests(), Guest::getId);
		// Multiple selection lets one click open several consoles.
		guests.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		Button console = new Button(I18n.tr("dashboard.console"));
		console.disableProperty().bind(guests.getSelectionModel().selectedItemProperty().isNull());
		console.setOnAction(e -> {
			// Copies the selection, so the loop works on a fixed list even if the selection
			// changes meanwhile.
			List<Guest> selected = List.copyOf(guests.getSelectionModel().getSelectedItems());
			// A single guest goes straight to OpenConsoleHandler with the Guest; two or more first
			// fetch each GuestInfo from the manager.
			if (selected.size() == 1) {
				new OpenConsoleHandler(selected.get(0)).handle(e);
				return;
			}
			// TreeMap orders the entries by guest id as strings, so g2, g10 and g1 become g1, g10,
			// g2.
			Map<String, GuestInfo> guestsInfo = new TreeMap<String, GuestInfo>();
			try {
				for (Guest guest : selected) {
					guestsInfo.put(guest.getId(), DataWarehouse.getInstance().getGuestInfoFromManager(guest, LoginController.getInstance().getCookie()));
				}
			} catch (SeldenorException ex) {
				// One failure drops the whole batch: no console opens, not even for guests already
				// fetched.
				log.error("Error getting the guests' consoles", ex);
				AlertController.getInstance().showInfoDialog(I18n.tr("alert.noConsole"));
				return;
			}
			new OpenConsoleHandler(guestsInfo).handle(e);
		});

		// A task row reads as its id and type, for example "42 pool_modify", plus the session
		// marker when this session started that task.
		ListView<Map<String, Object>> tasks = list(TaskControllerSeldenor.getInstance().getTasks(),
				t -> t.get("id") + " " + t.get("type")
						+ (TaskControllerSeldenor.getInstance().isSessionTask((String) t.get("id")) ? " " + I18n.tr("dashboard.sessionTask") : ""));

		HBox root = new HBox(10,
				section(I18n.tr("dashboard.policies"), policies, newPolicy, modifyPolicy),
				section(I18n.tr("dashboard.pools"), pools, modifyPool),
				section(I18n.tr("dashboard.guests"), guests, console),
				section(I18n.tr("dashboard.tasks"), tasks));
		root.setPadding(new Insets(10));
		stage.setTitle(I18n.tr("dashboard.title"));
		stage.setScene(new Scene(root, 1000, 500));
		stage.show();
	}

	/**
	 * Shows why the dashboard can't go on, the manager's answer included, and ends it.
	 */
	private void stop(String header, SeldenorException ex) {
		log.error(header, ex);
		Alert alert = new Alert(AlertType.ERROR, ex.getMessage());
		alert.setHeaderText(header);
		// showAndWait blocks until the user closes the alert, so the exit comes only after that.
		alert.showAndWait();
		Platform.exit();
	}

	private static <T> ListView<T> list(List<T> items, Function<T, String> text) {
		// An ObservableList is shown as it is, so the task list refreshed by loadTasks updates the
		// view. Any other list is copied into a new ObservableList, so later changes to the source
		// no longer show.
		ListView<T> view = new ListView<T>(items instanceof ObservableList ? (ObservableList<T>) items : FXCollections.observableArrayList(items));
		view.setCellFactory(v -> new ListCell<T>() {
			@Override
			protected void updateItem(T item, boolean empty) {
				super.updateItem(item, empty);
				setText(empty || item == null ? null : text.apply(item));
			}
		});
		return view;
	}

	private static VBox section(String title, ListView<?> view, Node... buttons) {
		VBox box = new VBox(5, new Label(title), view, new HBox(5, buttons));
		// The list takes all spare height, and each column grows with the window width.
		VBox.setVgrow(view, Priority.ALWAYS);
		HBox.setHgrow(box, Priority.ALWAYS);
		return box;
	}
}
