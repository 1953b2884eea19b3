// Stand-in for LongTextField of the outside es.nologin.javafx.components library: a text field
// that only holds a whole number (or nothing), optionally kept within a minimum and a maximum.
package es.nologin.javafx.components;

import java.util.function.UnaryOperator;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class LongTextField extends TextField {

	private Long minValue = null;
	private Long maxValue = null;

	public LongTextField() {
		super();
		UnaryOperator<TextFormatter.Change> filter = change -> isAccepted(change.getControlNewText()) ? change : null;
		setTextFormatter(new TextFormatter<String>(filter));
	}

	/**
	 * Empty text is always allowed. Anything else must be only ASCII digits, fit in a long and lie
	 * within the bounds that are set.
	 */
	private boolean isAccepted(String text) {
		if (text == null || text.isEmpty()) {
			return true;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		long value;
		try {
			value = Long.parseLong(text);
		} catch (NumberFormatException ex) {
			return false;
		}
		if (minValue != null && value < minValue.longValue()) {
			return false;
		}
		if (maxValue != null && value > maxValue.longValue()) {
			return false;
		}
		return true;
	}

	/**
	 * A null bound means no lower bound. The current text is left as it is.
	 */
	public void setMinValue(Long minValue) {
		this.minValue = minValue;
	}

	/**
	 * A null bound means no upper bound. The current text is left as it is.
	 */
	public void setMaxValue(Long maxValue) {
		this.maxValue = maxValue;
	}
}
