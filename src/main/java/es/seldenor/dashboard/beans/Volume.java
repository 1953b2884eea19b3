package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A volume of an image storage where cloned disk images can reside, as volumes/list gives it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Volume {
	private String image_storage_id;
	private String volume_id;

	public String getImage_storage_id() {
		return image_storage_id;
	}
	public void setImage_storage_id(String image_storage_id) {
		this.image_storage_id = image_storage_id;
	}
	public String getVolume_id() {
		return volume_id;
	}
	public void setVolume_id(String volume_id) {
		this.volume_id = volume_id;
	}
}
