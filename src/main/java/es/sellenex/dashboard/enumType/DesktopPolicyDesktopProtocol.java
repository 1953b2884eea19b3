package es.sellenex.dashboard.enumType;

/**
 * How the desktops of a policy are reached: a remote desktop server, or the manager's own VDI.
 */
public enum DesktopPolicyDesktopProtocol {
	rdp, vdi
}
