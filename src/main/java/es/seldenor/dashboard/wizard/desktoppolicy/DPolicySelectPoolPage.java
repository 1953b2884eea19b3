/*
 * Lists the pools DataWarehouse holds, shows each one by its pool_id, and keeps only that id in
 * DPolicyWizardData through the shared select-page logic.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.seldenor.dashboard.beans.Pool;

import java.util.List;

/**
 * Desktop policy page that chooses the pool whose hosts run the desktops.
 */
public class DPolicySelectPoolPage extends DPolicySelectPage<Pool> {

    public DPolicySelectPoolPage(final WizardDialog dialog) {
        super(dialog, I18n.tr("Select_the_pool"));
    }

    @Override
    protected List<Pool> getItems() {
        return DataWarehouse.getInstance().getPools();
    }

    @Override
    protected String getText(final Pool pool) {
        return pool.getPool_id();
    }

    @Override
    protected boolean isStored(final Pool pool, final DPolicyWizardData data) {
        // If the stored id is null, equals returns false, so no pool is preselected and Next
        // starts disabled.
        return pool.getPool_id().equals(data.getPoolId());
    }

    @Override
    protected void store(final Pool pool, final DPolicyWizardData data) {
        data.setPoolId(pool.getPool_id());
    }
}
