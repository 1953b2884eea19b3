package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A named pattern that a desktop policy hands to its desktops, such as the "ip" range.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Parameter {
	private String name;
	private String pattern;
	private boolean globally_unique;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public boolean isGlobally_unique() {
		return globally_unique;
	}
	public void setGlobally_unique(boolean globally_unique) {
		this.globally_unique = globally_unique;
	}
}
