/*
 * Holds where one guest's console is reached: its guest id, the current host address, spice_port
 * and a password. Keys in the manager's reply that have no field here are skipped on reading.
 * Dashboard collects one per selected guest, keyed by guest id, when several consoles are opened
 * at once.
 */
package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Where the console of a guest is reached, as guests/info gives it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GuestInfo {
	private String guest_id;
	private String current_host_address;
	private Long spice_port;
	private String password;

	public String getGuest_id() {
		return guest_id;
	}
	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}
	public String getCurrent_host_address() {
		return current_host_address;
	}
	public void setCurrent_host_address(String current_host_address) {
		this.current_host_address = current_host_address;
	}
	public Long getSpice_port() {
		return spice_port;
	}
	public void setSpice_port(Long spice_port) {
		this.spice_port = spice_port;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
