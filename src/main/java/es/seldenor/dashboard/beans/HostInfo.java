/*
 * Holds a host's total vcpus and vram as Longs, which stay null when the reply lacks those keys;
 * other keys are skipped on reading.
 */
package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The resources of a host, as hosts/info gives them.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class HostInfo {
	private Long vcpus_total;
	private Long vram_total;

	public Long getVcpus_total() {
		return vcpus_total;
	}
	public void setVcpus_total(Long vcpus_total) {
		this.vcpus_total = vcpus_total;
	}
	public Long getVram_total() {
		return vram_total;
	}
	public void setVram_total(Long vram_total) {
		this.vram_total = vram_total;
	}
}
