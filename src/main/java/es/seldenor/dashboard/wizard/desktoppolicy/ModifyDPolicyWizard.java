/*
 * Dialog that runs the five-page wizard for changing an existing desktop policy and submits the
 * change to the manager server as a task. createWizard fixes the order of the pages. finish reads
 * back the DPolicyWizardData given to the constructor, turns its boolean properties into
 * "true"/"false" strings and its IP range into a parameter pattern, and then posts the task as
 * JSON. A successful post registers the returned message as a session task and reloads the task
 * list.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import com.fasterxml.jackson.core.JsonProcessingException;

import es.sellenex.dashboard.controller.AlertController;
import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.enumType.TaskRepeatPolicy;
import es.sellenex.dashboard.net.NetClientPost;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.Wizard;
import es.sellenex.dashboard.wizard.WizardData;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.seldenor.dashboard.beans.Parameter;
import es.seldenor.dashboard.controller.TaskControllerSeldenor;
import es.seldenor.dashboard.data.SeldenorException;
import es.seldenor.dashboard.tasks.desktoppolicy.TaskModifyDesktopPolicy;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

public class ModifyDPolicyWizard extends WizardDialog {

    /**
     * The help text is looked up through I18n. The wizardData must be a DPolicyWizardData, because
     * finish casts it.
     */
    public ModifyDPolicyWizard(final Stage owner, final Node nodeLeft, final WizardData wizardData) {
        super(owner, nodeLeft, wizardData, I18n.tr("wizard.modifyDPolicy.helpText"));
    }

    @Override
    public boolean finish() {
        // Any other WizardData subtype fails this cast with a ClassCastException, which neither
        // catch clause handles.
        final DPolicyWizardData data = (DPolicyWizardData) wizardData;
        try {
            final TaskModifyDesktopPolicy task = new TaskModifyDesktopPolicy();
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
            // Each option becomes exactly "true" or "false". Both strings are read back correctly
            // by the DPolicyWizardData constructor, which treats only "false" as off here and only
            // "true" as on for the two default-false flags.
            task.setEnable_usb_redir(data.enable_usb_redir().getValue() ? "true" : "false");
            task.setEnable_copy_paste_h2g(data.enable_copy_paste_h2g().getValue() ? "true" : "false");
            task.setEnable_copy_paste_g2h(data.enable_copy_paste_g2h().getValue() ? "true" : "false");
            task.setEnable_power_actions(data.enable_power_actions().getValue() ? "true" : "false");
            task.setEnable_printing(data.enable_printing().getValue() ? "true" : "false");
            task.setEnable_audio_playback(data.enable_audio_playback().getValue() ? "true" : "false");
            task.setEnable_audio_record(data.enable_audio_record().getValue() ? "true" : "false");
            task.setEnable_video_streaming(data.enable_video_streaming().getValue() ? "true" : "false");
            task.setInactivity_timeout(data.getInactivity_timeout());            
            task.setEnable_multiple_clients(data.enable_multiple_clients().getValue()?"true":"false");
            task.setRdp_server_ip(data.getRdp_server_ip());
            task.setDisable_legacy_sso(data.disableLegacySSOProperty().getValue() ? "true" : "false");
            // The range is sent only when the start is positive and not above the end. For
            // example, 10..20 is sent, while 0..20 or 30..20 skips this block, so setParameters is
            // never called. Both values are unboxed here.
            if (data.getIpStart() > 0 && data.getIpStart() <= data.getIpEnd()) {
                final List<Parameter> parameters = new ArrayList<>(1);
                final Parameter p = new Parameter();
                p.setName("ip");
                // Because "\\n" is escaped, the output holds a literal backslash and n, for
                // example \n{10,20}. This is the exact shape the DPolicyWizardData constructor
                // parses back.
                p.setPattern(String.format("\\n{%d,%d}", data.getIpStart(), data.getIpEnd()));
                p.setGlobally_unique(true);
                parameters.add(p);
                task.setParameters(parameters);
            }
            // With zero retries and the never repeat policy, the task is submitted to run once.
            task.setRetries("0");
            task.setRepeat(TaskRepeatPolicy.never);
            // managerServer, mapper, typeRefResult and result are not declared in this class, so
            // they come from WizardDialog. The task is serialized to JSON and posted to
            // "tasks/create" with the session cookie from LoginController.
            result = NetClientPost.callUrlResult(managerServer, "tasks/create", mapper.writeValueAsString(task), typeRefResult, LoginController.getInstance().getCookie());
            // The message of the server result is recorded as a session task, and only then is the
            // task list reloaded.
            TaskControllerSeldenor.getInstance().addSessionTask(result.getMessage());
            TaskControllerSeldenor.getInstance().loadTasks();
            return true;
        } catch (SeldenorException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog(I18n.tr("alert.noTask"));
            return false;
        } catch (JsonProcessingException ex) {
            log.error("Problem creating task", ex);
            AlertController.getInstance().showInfoDialog(I18n.tr("alert.noTask"));
            return false;
        }
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Wizard createWizard() {
        return new Wizard(this,
                new DPolicyIdPage(this),
                new DPolicySelectPoolPage(this),
                new DPolicySelectTemplatePage(this),
                new DPolicySelectVolumePage(this, I18n.tr("Select_the_volume_where_clone_disk_images_will_reside")),
                new DPolicyAttributesPage(this));
    }

}
