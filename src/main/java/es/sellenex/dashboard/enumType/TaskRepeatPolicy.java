package es.sellenex.dashboard.enumType;

/**
 * When the manager runs a task again.
 */
public enum TaskRepeatPolicy {
	never
}
