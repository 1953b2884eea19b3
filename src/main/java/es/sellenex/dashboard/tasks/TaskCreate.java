package es.sellenex.dashboard.tasks;

import es.sellenex.dashboard.enumType.TaskRepeatPolicy;

/**
 * Base of every task request sent to the manager's tasks/create call. Jackson writes these fields
 * together with the subclass's own.
 */
public class TaskCreate {
	private String retries;
	private TaskRepeatPolicy repeat;

	public String getRetries() {
		return retries;
	}
	public void setRetries(String retries) {
		this.retries = retries;
	}
	public TaskRepeatPolicy getRepeat() {
		return repeat;
	}
	public void setRepeat(TaskRepeatPolicy repeat) {
		this.repeat = repeat;
	}
}
