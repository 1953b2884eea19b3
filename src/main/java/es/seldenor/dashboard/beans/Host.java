package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A host as the manager's hosts list gives it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Host {
	private String id;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
