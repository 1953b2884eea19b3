package es.sellenex.dashboard.controller;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;

/**
 * Shows messages to the person at the dashboard.
 */
public class AlertController {

	private static final AlertController instance = new AlertController();

	public static AlertController getInstance() {
		return instance;
	}

	/**
	 * Shows an information alert without blocking the caller, from any thread.
	 */
	public void showInfoDialog(String text) {
		Platform.runLater(() -> new Alert(AlertType.INFORMATION, text).show());
	}
}
