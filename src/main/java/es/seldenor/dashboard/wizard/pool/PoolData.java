/*
 * Holds the editable copy of one pool. The constructor copies a Pool's id, host list and resource
 * values, and ModifyPoolWizard.finish reads them back into a TaskModifyPool. The factor is not
 * part of Pool and is never sent with the task.
 */
package es.seldenor.dashboard.wizard.pool;

import es.sellenex.dashboard.wizard.WizardData;
import es.seldenor.dashboard.beans.Pool;

import java.util.ArrayList;
import java.util.List;

/**
 * Wizard state for the resources of a pool, filled from an existing pool and edited by
 * PoolResourcesPage. The factor is what each block is multiplied by in automatic mode.
 */
public final class PoolData extends WizardData {

    private String poolId;
    /**
     * The constructor replaces this with the Pool's own list object, not a copy, so an edit to
     * either list shows in both.
     */
    private List<String> hostList = new ArrayList<>();
    /**
     * Starts at 1 and is never read from the Pool, so each new instance opens with a factor of 1.
     */
    private Long factor = 1l;
    /**
     * The resource fields are nullable Longs copied as they are, so a pool missing a value gives
     * null here.
     */
    private Long granularityVcpus;
    private Long granularityVram;
    private Long requiredVcpus;
    private Long requiredVram;
    private Long priority;

    /**
     * The pool must be non-null. Dashboard passes the selected item, and its Modify button is
     * disabled while nothing is selected.
     */
    public PoolData(final Pool pool) {
        this.setPoolId(pool.getPool_id());
        this.setHostList(pool.getHosts());
        this.setGranularityVcpus(pool.getGranularity_vcpus());
        this.setGranularityVram(pool.getGranularity_vram());
        this.setRequiredVcpus(pool.getRequired_vcpus());
        this.setRequiredVram(pool.getRequired_vram());
        this.setPriority(pool.getPriority());
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(final String poolId) {
        this.poolId = poolId;
    }

    public List<String> getHostList() {
        return hostList;
    }

    public void setHostList(final List<String> hostList) {
        this.hostList = hostList;
    }

    public Long getFactor() {
        return factor;
    }

    public void setFactor(final Long factor) {
        this.factor = factor;
    }

    public Long getGranularityVcpus() {
        return granularityVcpus;
    }

    public void setGranularityVcpus(final Long granularityVcpus) {
        this.granularityVcpus = granularityVcpus;
    }

    public Long getGranularityVram() {
        return granularityVram;
    }

    public void setGranularityVram(final Long granularityVram) {
        this.granularityVram = granularityVram;
    }

    public Long getRequiredVcpus() {
        return requiredVcpus;
    }

    public void setRequiredVcpus(final Long requiredVcpus) {
        this.requiredVcpus = requiredVcpus;
    }

    public Long getRequiredVram() {
        return requiredVram;
    }

    public void setRequiredVram(final Long requiredVram) {
        this.requiredVram = requiredVram;
    }

    public Long getPriority() {
        return priority;
    }

    public void setPriority(final Long priority) {
        this.priority = priority;
    }
}
