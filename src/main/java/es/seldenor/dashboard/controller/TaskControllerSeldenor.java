package es.seldenor.dashboard.controller;

import com.fasterxml.jackson.core.type.TypeReference;

import es.sellenex.dashboard.controller.AlertController;
import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.net.NetClientPost;
import es.sellenex.dashboard.util.I18n;
import es.seldenor.dashboard.data.SeldenorException;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The manager's task list, as the main window shows it, and the ids of the tasks started in this
 * session.
 */
public class TaskControllerSeldenor {

	private static final Logger log = LoggerFactory.getLogger(TaskControllerSeldenor.class);
	private static final TaskControllerSeldenor instance = new TaskControllerSeldenor();

	private final ObservableList<Map<String, Object>> tasks = FXCollections.observableArrayList();
	private final Set<String> sessionTasks = new HashSet<String>();

	public static TaskControllerSeldenor getInstance() {
		return instance;
	}

	public void addSessionTask(String id) {
		sessionTasks.add(id);
	}

	public boolean isSessionTask(String id) {
		return sessionTasks.contains(id);
	}

	/**
	 * Reloads the manager's task list into the shown list. A failure keeps the old list and says
	 * so.
	 */
	public void loadTasks() {
		try {
			List<Map<String, Object>> list = NetClientPost.callUrlResult(LoginController.getInstance().getServer(), "tasks/list", "{}",
					new TypeReference<List<Map<String, Object>>>() {}, LoginController.getInstance().getCookie());
			tasks.setAll(list);
		} catch (SeldenorException ex) {
			log.error("Problem loading tasks", ex);
			AlertController.getInstance().showInfoDialog(I18n.tr("alert.noData"));
		}
	}

	public ObservableList<Map<String, Object>> getTasks() {
		return tasks;
	}
}
