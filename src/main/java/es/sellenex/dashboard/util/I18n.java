package es.sellenex.dashboard.util;

import java.util.ResourceBundle;

/**
 * The dashboard's texts, from the English bundle i18n/messages.properties.
 */
public class I18n {

	private static final ResourceBundle bundle = ResourceBundle.getBundle("i18n.messages");

	public static String tr(String key) {
		return bundle.getString(key);
	}

	public static ResourceBundle getBundle() {
		return bundle;
	}
}
