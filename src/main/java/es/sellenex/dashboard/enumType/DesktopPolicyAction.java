package es.sellenex.dashboard.enumType;

/**
 * What a desktop policy does to a desktop at one of its timed operations.
 */
public enum DesktopPolicyAction {
	suspend, poweroff, destroy
}
