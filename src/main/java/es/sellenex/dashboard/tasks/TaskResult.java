package es.sellenex.dashboard.tasks;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The manager's answer to a call. For tasks/create the message is the new task's id.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class TaskResult {
	private String message;

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
