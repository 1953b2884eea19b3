/*
 * Lists the volumes DataWarehouse holds and stores the chosen one as a pair: its image storage id
 * and its volume id.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.seldenor.dashboard.beans.Volume;

import java.util.List;

/**
 * Desktop policy page that chooses the image storage and volume where the cloned disk images
 * reside.
 */
public class DPolicySelectVolumePage extends DPolicySelectPage<Volume> {

    public DPolicySelectVolumePage(final WizardDialog dialog, final String title) {
        super(dialog, title);
    }

    @Override
    protected List<Volume> getItems() {
        return DataWarehouse.getInstance().getVolumes();
    }

    @Override
    protected String getText(final Volume volume) {
        // Shows both ids; for example, storage "s1" with volume "v2" reads "s1 / v2".
        return volume.getImage_storage_id() + " / " + volume.getVolume_id();
    }

    @Override
    protected boolean isStored(final Volume volume, final DPolicyWizardData data) {
        // Both ids must match, so a volume with the stored volume_id under another image storage
        // is not preselected.
        return volume.getImage_storage_id().equals(data.getImage_storage_id())
                && volume.getVolume_id().equals(data.getVolume_id());
    }

    @Override
    protected void store(final Volume volume, final DPolicyWizardData data) {
        data.setImage_storage_id(volume.getImage_storage_id());
        // Both fields are written together, so the stored pair always comes from one volume.
        data.setVolume_id(volume.getVolume_id());
    }
}
