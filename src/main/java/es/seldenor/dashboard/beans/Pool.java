/*
 * Holds one pool as read from the manager: its id, the ids of its hosts, the granularity and
 * required amounts of vcpus and vram, and a priority. Dashboard lists pools by pool_id,
 * DPolicySelectPoolPage stores the chosen id, and PoolData copies every field for editing.
 */
package es.seldenor.dashboard.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of hosts and the resources it reserves, as pools/list gives it.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Pool {
	private String pool_id;
	/**
	 * Starts empty, so a reply that omits hosts yields an empty list rather than null.
	 */
	private List<String> hosts = new ArrayList<String>();
	/**
	 * The Long fields stay null when the reply omits them, and PoolData and TaskModifyPool carry
	 * that null along unchanged.
	 */
	private Long granularity_vcpus;
	private Long granularity_vram;
	private Long required_vcpus;
	private Long required_vram;
	private Long priority;

	public String getPool_id() {
		return pool_id;
	}
	public void setPool_id(String pool_id) {
		this.pool_id = pool_id;
	}
	public List<String> getHosts() {
		return hosts;
	}
	public void setHosts(List<String> hosts) {
		this.hosts = hosts;
	}
	public Long getGranularity_vcpus() {
		return granularity_vcpus;
	}
	public void setGranularity_vcpus(Long granularity_vcpus) {
		this.granularity_vcpus = granularity_vcpus;
	}
	public Long getGranularity_vram() {
		return granularity_vram;
	}
	public void setGranularity_vram(Long granularity_vram) {
		this.granularity_vram = granularity_vram;
	}
	public Long getRequired_vcpus() {
		return required_vcpus;
	}
	public void setRequired_vcpus(Long required_vcpus) {
		this.required_vcpus = required_vcpus;
	}
	public Long getRequired_vram() {
		return required_vram;
	}
	public void setRequired_vram(Long required_vram) {
		this.required_vram = required_vram;
	}
	public Long getPriority() {
		return priority;
	}
	public void setPriority(Long priority) {
		this.priority = priority;
	}
}
