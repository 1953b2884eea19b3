/*
 * Creates a desktop policy. The pages fill one DPolicyWizardData in the order createWizard sets.
 * Then finish copies every field into a TaskCreateDesktopPolicy, turns the boolean properties into
 * "true"/"false" strings, adds the ip parameter when the range is valid, and hands the task to
 * sendTask. isNotUsedID only reads the list that getDesktopPolicies last loaded, so that call must
 * come first.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.controller.AlertController;
import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.enumType.TaskRepeatPolicy;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.Wizard;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.seldenor.dashboard.beans.DesktopPolicyInfo;
import es.seldenor.dashboard.beans.Parameter;
import es.seldenor.dashboard.data.SeldenorException;
import es.seldenor.dashboard.tasks.desktoppolicy.TaskCreateDesktopPolicy;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

/**
 * Wizard that creates a desktop policy as a one-shot server task built from a new
 * DPolicyWizardData.
 */
public class CreateDPolicyWizard extends WizardDialog {

    /**
     * Starts empty, so until getDesktopPolicies succeeds isNotUsedID accepts every id.
     */
    private List<DesktopPolicyInfo> desktopPolicies = new ArrayList<>();

    public CreateDPolicyWizard(final Stage owner, final Node nodeLeft) {
        super(owner, nodeLeft, new DPolicyWizardData(), I18n.tr("wizard.createDPolicy.helpText"));
    }

    /**
     * Loads the manager's policies, against which isNotUsedID checks a new name.
     */
    public List<DesktopPolicyInfo> getDesktopPolicies() {
        try {
            // A failed load logs, alerts and still returns the list from the last successful load,
            // or the empty list if none succeeded.
            desktopPolicies = DataWarehouse.getInstance().loadDesktopPolicies(LoginController.getInstance().getCookie());
        } catch (SeldenorException ex) {
            log.error("Problem loading desktop policies", ex);
            AlertController.getInstance().showInfoDialog(I18n.tr("alert.noData"));
        }
        return desktopPolicies;
    }

    public boolean isNotUsedID(final String id) {
        // The comparison is exact, case included: with "desk1" loaded, "desk1" gives false and
        // "Desk1" gives true.
        return desktopPolicies.stream().noneMatch(p -> id.equals(p.getDesktop_policy_id()));
    }

    /**
     * Returns true once the task is accepted. On a server or serialization error it shows an alert
     * and returns false.
     */
    @Override
    public boolean finish() {
        // The constructor always passes a DPolicyWizardData, so this cast holds for wizards built
        // by this class.
        final DPolicyWizardData data = (DPolicyWizardData) wizardData;
        final TaskCreateDesktopPolicy task = new TaskCreateDesktopPolicy();
        task.setDesktop_policy_id(data.getDesktopPolicyId());
        task.setDesktop_protocol(data.getDesktop_protocol());
        task.setPool_id(data.getPoolId());
        task.setTemplate_id(data.getTemplateId());
        task.setFirst_operation_when(data.getFirstOperationWhen());
        task.setFirst_operation_what(data.getFirstOperationWhat());
        task.setSecond_operation_when(data.getSecondOperationWhen());
        task.setSecond_operation_what(data.getSecondOperationWhat());
        task.setThird_operation_when(data.getThirdOperationWhen());
        task.setThird_operation_what(data.getThirdOperationWhat());
        task.setPrecreation_guest_number(data.getPrecreation_guest_number());
        task.setPrecreation_disable_at(data.getPrecreation_disable_at());
        task.setWindows_domain(data.getWindows_domain());
        task.setImage_storage_id(data.getImage_storage_id());
        task.setVolume_id(data.getVolume_id());
        task.setSysprep_name(data.getSysprep_name());
        // Each boolean property becomes the string "true" or "false", because the task carries
        // these flags as text.
        task.setEnable_usb_redir(data.enable_usb_redir().getValue() ? "true" : "false");
        task.setEnable_copy_paste_h2g(data.enable_copy_paste_h2g().getValue() ? "true" : "false");
        task.setEnable_copy_paste_g2h(data.enable_copy_paste_g2h().getValue() ? "true" : "false");
        task.setEnable_power_actions(data.enable_power_actions().getValue() ? "true" : "false");
        task.setEnable_printing(data.enable_printing().getValue() ? "true" : "false");
        task.setEnable_audio_playback(data.enable_audio_playback().getValue() ? "true" : "false");
        task.setEnable_audio_record(data.enable_audio_record().getValue() ? "true" : "false");
        task.setEnable_video_streaming(data.enable_video_streaming().getValue() ? "true" : "false");
        task.setInactivity_timeout(data.getInactivity_timeout());
        task.setEnable_multiple_clients(data.enable_multiple_clients().getValue() ? "true" : "false");
        task.setRdp_server_ip(data.getRdp_server_ip());
        task.setDisable_legacy_sso(data.disableLegacySSOProperty().getValue() ? "true" : "false");
        // The "ip" parameter is only sent for a valid range, in the form \n{start,end}.
        if (data.getIpStart() > 0 && data.getIpStart() <= data.getIpEnd()) {
            // Worked example: start 10 and end 20 send one parameter named ip with pattern
            // \n{10,20}, marked globally unique. Start 0, or start 21 with end 20, sends no
            // parameters at all.
            final List<Parameter> parameters = new ArrayList<>(1);
            final Parameter p = new Parameter();
            p.setName("ip");
            p.setPattern(String.format("\\n{%d,%d}", data.getIpStart(), data.getIpEnd()));
            p.setGlobally_unique(true);
            parameters.add(p);
            task.setParameters(parameters);
        }
        // Zero retries and a never repeat policy make the creation a single attempt.
        task.setRetries("0");
        task.setRepeat(TaskRepeatPolicy.never);
        return sendTask(task);
    }

    @Override
    public boolean cancel() {
        // Always lets the user cancel; nothing reaches the manager before finish calls sendTask.
        return true;
    }

    @Override
    public Wizard createWizard() {
        // The pages run in this order: name, pool, template, volume, then attributes. The three
        // select pages each write their choice into the shared DPolicyWizardData.
        return new Wizard(this,
                new DPolicyIdPage(this),
                new DPolicySelectPoolPage(this),
                new DPolicySelectTemplatePage(this),
                new DPolicySelectVolumePage(this, I18n.tr("Select_the_volume_where_clone_disk_images_will_reside")),
                new DPolicyAttributesPage(this));
    }

}
