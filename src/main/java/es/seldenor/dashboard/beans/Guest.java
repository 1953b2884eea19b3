package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A guest as the manager's guests list gives it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Guest {
	private String id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
