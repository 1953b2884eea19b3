// Stand-in for IdTextField of the outside es.nologin.javafx.components library: a text field
// that only takes the characters of an id (letters, digits, '-', '_' and '.').
package es.nologin.javafx.components;

import java.util.function.UnaryOperator;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class IdTextField extends TextField {

	public IdTextField() {
		super();
		UnaryOperator<TextFormatter.Change> filter = change -> isAccepted(change.getControlNewText()) ? change : null;
		setTextFormatter(new TextFormatter<String>(filter));
	}

	private boolean isAccepted(String text) {
		if (text == null) {
			return true;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.')) {
				return false;
			}
		}
		return true;
	}
}
