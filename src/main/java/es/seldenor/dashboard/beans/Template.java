package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A template that a desktop policy clones its desktops from, as templates/list gives it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Template {
	private String template_id;

	public String getTemplate_id() {
		return template_id;
	}
	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}
}
