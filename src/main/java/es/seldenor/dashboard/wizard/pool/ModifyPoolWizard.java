/*
 * Edits one existing pool. Dashboard passes a PoolData built from the selected Pool, and the
 * single PoolResourcesPage edits it. Then finish copies the pool id, the four resource values and
 * the priority into a TaskModifyPool, which is sent once with no retries.
 */
package es.seldenor.dashboard.wizard.pool;

import es.sellenex.dashboard.enumType.TaskRepeatPolicy;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.Wizard;
import es.sellenex.dashboard.wizard.WizardData;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.seldenor.dashboard.tasks.pool.TaskModifyPool;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Wizard that submits a change of a pool's resources as a one-shot server task built from
 * PoolData.
 */
public class ModifyPoolWizard extends WizardDialog {

    public ModifyPoolWizard(final Stage owner, final Node nodeLeft, final WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.tr("wizard.modifyPool.helpText"));
    }

    @Override
    public boolean finish() {
        // The cast needs the constructor's wizardData to be a PoolData, which Dashboard supplies.
        final PoolData data = (PoolData) wizardData;
        final TaskModifyPool task = new TaskModifyPool();
        // Only these six values go into the task; PoolData's host list and factor are not copied.
        task.setPool_id(data.getPoolId());
        task.setGranularity_vcpus(data.getGranularityVcpus());
        task.setGranularity_vram(data.getGranularityVram());
        task.setRequired_vcpus(data.getRequiredVcpus());
        task.setRequired_vram(data.getRequiredVram());
        task.setPriority(data.getPriority());
        task.setRetries("0");
        task.setRepeat(TaskRepeatPolicy.never);
        return sendTask(task);
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        return new Wizard(this, new PoolResourcesPage(this));
    }

}
