package es.sellenex.dashboard;

import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.data.DataWarehouse;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import standin.ManagerStandIn;

/**
 * Test support: the JavaFX toolkit, the manager stand-in started in-process and a signed-in
 * session, shared by every test of the run.
 */
public final class FxSupport {

	private static ManagerStandIn manager;

	private FxSupport() {
	}

	/**
	 * Starts the toolkit and the stand-in once, then signs in and loads the data as the start does.
	 */
	public static synchronized ManagerStandIn signIn() throws Exception {
		if (manager == null) {
			CompletableFuture<Void> started = new CompletableFuture<>();
			Platform.startup(() -> started.complete(null));
			started.get(30, TimeUnit.SECONDS);
			Platform.setImplicitExit(false);
			manager = ManagerStandIn.start(0, Path.of("stubs/manager.json"));
		}
		LoginController.getInstance().login(server(), "admin", "admin-secret");
		DataWarehouse.getInstance().load(LoginController.getInstance().getCookie());
		return manager;
	}

	public static String server() {
		return "http://127.0.0.1:" + manager.getPort() + "/";
	}

	/**
	 * Runs the call on the JavaFX thread and waits for it, after whatever runLater queued before.
	 */
	public static <T> T fx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		try {
			return result.get(30, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException ex) {
			throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
		}
	}

	public static void fx(Runnable run) throws Exception {
		fx(() -> {
			run.run();
			return null;
		});
	}

	/**
	 * The nodes of that exact class below root, in the order they are laid out.
	 */
	public static <T extends Node> List<T> nodes(Parent root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Node node : root.getChildrenUnmodifiable()) {
			if (node.getClass() == type) {
				found.add(type.cast(node));
			}
			if (node instanceof Parent) {
				found.addAll(nodes((Parent) node, type));
			}
		}
		return found;
	}

	/**
	 * The texts of the alerts that are showing; closes them and every other window.
	 */
	public static List<String> closeWindows() throws Exception {
		return fx(() -> {
			List<String> texts = new ArrayList<>();
			for (Window window : new ArrayList<>(Window.getWindows())) {
				if (window.getScene().getRoot() instanceof DialogPane) {
					texts.add(((DialogPane) window.getScene().getRoot()).getContentText());
				}
				((Stage) window).close();
			}
			return texts;
		});
	}
}
