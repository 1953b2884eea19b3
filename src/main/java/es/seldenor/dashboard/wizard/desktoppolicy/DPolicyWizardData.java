/*
 * Holds the editable state of a desktop policy while the modify wizard runs, starting either from
 * field defaults or from a DesktopPolicyInfo bean. Ids, timings and texts are plain fields. The
 * on/off options are JavaFX BooleanProperty objects, created on first access so that every caller
 * shares one observable object per option. The copying constructor turns the bean's string flags
 * into booleans and reads the IP range out of the pattern of an "ip" parameter.
 * ModifyDPolicyWizard reads all of it back and applies the reverse conversions when it builds the
 * modify task.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.enumType.DesktopPolicyAction;
import es.sellenex.dashboard.enumType.DesktopPolicyDesktopProtocol;
import es.sellenex.dashboard.wizard.WizardData;
import es.seldenor.dashboard.beans.DesktopPolicyInfo;
import es.seldenor.dashboard.beans.Parameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Defaults for a fresh instance: strings are empty, numbers are 0 and the protocol is vdi. The
 * three actions and the two storage ids are null.
 */
public final class DPolicyWizardData extends WizardData {

    private String desktopPolicyId = "";
    private String poolId = "";
    private String templateId = "";
    /**
     * Used only until the copying constructor or a setter replaces it with whatever protocol is
     * supplied.
     */
    private DesktopPolicyDesktopProtocol desktop_protocol = DesktopPolicyDesktopProtocol.vdi;
    private String windows_domain = "";
    /**
     * Each of the three When values pairs with the What action of the same rank further down. The
     * actions have no initializer, so they stay null until set.
     */
    private Long firstOperationWhen = 0l;
    private Long secondOperationWhen = 0l;
    private Long thirdOperationWhen = 0l;
    private Long precreation_guest_number = 0l;
    private Long precreation_disable_at = 0l;
    private DesktopPolicyAction firstOperationWhat;
    private DesktopPolicyAction secondOperationWhat;
    private DesktopPolicyAction thirdOperationWhat;
    /**
     * These two ids have no initializer, unlike the other strings, so they are null in an instance
     * built with the no-arg constructor.
     */
    private String image_storage_id;
    private String volume_id;
    private String sysprep_name = "";
    /**
     * The option properties stay null here and are built lazily by their accessors, so always
     * reach them through the accessor and never through the field.
     */
    private BooleanProperty enable_usb_redir;
    private BooleanProperty enable_copy_paste_h2g;
    private BooleanProperty enable_copy_paste_g2h;
    private BooleanProperty enable_power_actions;
    private BooleanProperty enable_printing;
    private BooleanProperty enable_audio_playback;
    private BooleanProperty enable_audio_record;
    private BooleanProperty enable_video_streaming;
    private Long inactivity_timeout = 0l;
    /**
     * A range with both ends at 0 means no range. ModifyDPolicyWizard sends a range only when the
     * start is positive and not above the end.
     */
    private Long ip_start = 0l;
    private Long ip_end = 0l;
    private BooleanProperty enable_multiple_clients;
    private String rdp_server_ip = "";
    private BooleanProperty disableLegacySSO;

    /**
     * Keeps every field default listed above.
     */
    public DPolicyWizardData() {
    }

    /**
     * Values are stored as given, with no null checks, so a null from info replaces the "" or 0
     * default of that field.
     */
    public DPolicyWizardData(final DesktopPolicyInfo info) {
        this.setDesktopPolicyId(info.getDesktop_policy_id());
        this.setPoolId(info.getPool_id());
        this.setTemplateId(info.getTemplate_id());
        this.setFirstOperationWhen(info.getFirst_operation_when());
        this.setFirstOperationWhat(info.getFirst_operation_what());
        this.setSecondOperationWhen(info.getSecond_operation_when());
        this.setSecondOperationWhat(info.getSecond_operation_what());
        this.setThirdOperationWhen(info.getThird_operation_when());
        this.setThirdOperationWhat(info.getThird_operation_what());
        this.setDesktop_protocol(info.getDesktop_protocol());
        this.setWindows_domain(info.getWindows_domain());
        this.setPrecreation_disable_at(info.getPrecreation_disable_at());
        this.setPrecreation_guest_number(info.getPrecreation_guest_number());
        this.setImage_storage_id(info.getImage_storage_id());
        this.setVolume_id(info.getVolume_id());
        this.setSysprep_name(info.getSysprep_name());
        // Only the exact string "false" turns an option off. A null, "true" or any other text such
        // as "False" leaves it on, matching the true default of these properties.
        this.enable_usb_redir().set(!"false".equals(info.getEnable_usb_redir()));
        this.enable_copy_paste_h2g().set(!"false".equals(info.getEnable_copy_paste_h2g()));
        this.enable_copy_paste_g2h().set(!"false".equals(info.getEnable_copy_paste_g2h()));
        this.enable_power_actions().set(!"false".equals(info.getEnable_power_actions()));
        this.enable_printing().set(!"false".equals(info.getEnable_printing()));
        this.enable_audio_playback().set(!"false".equals(info.getEnable_audio_playback()));
        this.enable_audio_record().set(!"false".equals(info.getEnable_audio_record()));
        this.enable_video_streaming().set(!"false".equals(info.getEnable_video_streaming()));
        this.setInactivity_timeout(info.getInactivity_timeout());        
        // The opposite rule applies to these two flags. Only the exact string "true" turns them
        // on, and a null or any other text gives false.
        this.enable_multiple_clients().set("true".equals(info.getEnable_multiple_clients()));  
        this.setRdp_server_ip(info.getRdp_server_ip());
        this.disableLegacySSOProperty().set("true".equals(info.getDisable_legacy_sso()));
        // The doubled escapes come from Java string escaping on top of regex escaping. The regex
        // must match the whole pattern text: a backslash, the letter n, and then {start,end}. For
        // example, the text \n{10,20} gives 10 and 20.
        final Pattern limits = Pattern.compile("\\\\n\\{(\\d+),(\\d+)\\}");
        // Every parameter named "ip" is checked, so when several of them match, the last one wins.
        // A pattern that does not match leaves the range as it was, which is 0 to 0 by default.
        for (Parameter p : info.getParameters()) {
            if (p.getName().equals("ip")) {
                Matcher m = limits.matcher(p.getPattern());
                if (m.matches()) {
                    // The groups hold only digits, but a run too long for a long makes parseLong
                    // throw NumberFormatException, and that exception escapes the constructor.
                    this.setIpStart(Long.parseLong(m.group(1)));
                    this.setIpEnd(Long.parseLong(m.group(2)));
                }
            }
        }
    }

    public String getDesktopPolicyId() {
        return desktopPolicyId;
    }

    public void setDesktopPolicyId(final String desktopPolicyId) {
        this.desktopPolicyId = desktopPolicyId;
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(final String poolId) {
        this.poolId = poolId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(final String templateId) {
        this.templateId = templateId;
    }

    public Long getFirstOperationWhen() {
        return firstOperationWhen;
    }

    public void setFirstOperationWhen(final Long firstOperationWhen) {
        this.firstOperationWhen = firstOperationWhen;
    }

    public Long getSecondOperationWhen() {
        return secondOperationWhen;
    }

    public void setSecondOperationWhen(final Long secondOperationWhen) {
        this.secondOperationWhen = secondOperationWhen;
    }

    public Long getThirdOperationWhen() {
        return thirdOperationWhen;
    }

    public void setThirdOperationWhen(final Long thirdOperationWhen) {
        this.thirdOperationWhen = thirdOperationWhen;
    }

    public DesktopPolicyAction getFirstOperationWhat() {
        return firstOperationWhat;
    }

    public void setFirstOperationWhat(final DesktopPolicyAction firstOperationWhat) {
        this.firstOperationWhat = firstOperationWhat;
    }

    public DesktopPolicyAction getSecondOperationWhat() {
        return secondOperationWhat;
    }

    public void setSecondOperationWhat(final DesktopPolicyAction secondOperationWhat) {
        this.secondOperationWhat = secondOperationWhat;
    }

    public DesktopPolicyAction getThirdOperationWhat() {
        return thirdOperationWhat;
    }

    public void setThirdOperationWhat(final DesktopPolicyAction thirdOperationWhat) {
        this.thirdOperationWhat = thirdOperationWhat;
    }

    public DesktopPolicyDesktopProtocol getDesktop_protocol() {
        return desktop_protocol;
    }

    public void setDesktop_protocol(final DesktopPolicyDesktopProtocol desktop_protocol) {
        this.desktop_protocol = desktop_protocol;
    }

    public String getWindows_domain() {
        return windows_domain;
    }

    public void setWindows_domain(final String windows_domain) {
        this.windows_domain = windows_domain;
    }

    public Long getPrecreation_guest_number() {
        return precreation_guest_number;
    }

    public void setPrecreation_guest_number(final Long precreation_guest_number) {
        this.precreation_guest_number = precreation_guest_number;
    }

    public Long getPrecreation_disable_at() {
        return precreation_disable_at;
    }

    public void setPrecreation_disable_at(final Long precreation_disable_at) {
        this.precreation_disable_at = precreation_disable_at;
    }

    public String getImage_storage_id() {
        return image_storage_id;
    }

    public void setImage_storage_id(final String image_storage_id) {
        this.image_storage_id = image_storage_id;
    }

    public String getVolume_id() {
        return volume_id;
    }

    public void setVolume_id(final String volume_id) {
        this.volume_id = volume_id;
    }

    public String getSysprep_name() {
        return sysprep_name;
    }

    public void setSysprep_name(final String sysprep_name) {
        this.sysprep_name = sysprep_name;
    }

    /**
     * Created with true, which agrees with the constructor's rule that any value other than
     * "false" means on. The other option accessors below follow the same pattern.
     */
    public BooleanProperty enable_usb_redir() {
        if (enable_usb_redir == null) {
            enable_usb_redir = new SimpleBooleanProperty(true);
        }
        return enable_usb_redir;
    }

    public BooleanProperty enable_copy_paste_h2g() {
        if (enable_copy_paste_h2g == null) {
            enable_copy_paste_h2g = new SimpleBooleanProperty(true);
        }
        return enable_copy_paste_h2g;
    }

    public BooleanProperty enable_copy_paste_g2h() {
        if (enable_copy_paste_g2h == null) {
            enable_copy_paste_g2h = new SimpleBooleanProperty(true);
        }
        return enable_copy_paste_g2h;
    }

    public BooleanProperty enable_power_actions() {
        if (enable_power_actions == null) {
            enable_power_actions = new SimpleBooleanProperty(true);
        }
        return enable_power_actions;
    }

    public BooleanProperty enable_printing() {
        if (enable_printing == null) {
            enable_printing = new SimpleBooleanProperty(true);
        }
        return enable_printing;
    }

    public BooleanProperty enable_audio_playback() {
        if (enable_audio_playback == null) {
            enable_audio_playback = new SimpleBooleanProperty(true);
        }
        return enable_audio_playback;
    }

    public BooleanProperty enable_audio_record() {
        if (enable_audio_record == null) {
            enable_audio_record = new SimpleBooleanProperty(true);
        }
        return enable_audio_record;
    }

    public BooleanProperty enable_video_streaming() {
        if (enable_video_streaming == null) {
            enable_video_streaming = new SimpleBooleanProperty(true);
        }
        return enable_video_streaming;
    }

    public Long getInactivity_timeout() {
        return inactivity_timeout;
    }

    public void setInactivity_timeout(final Long inactivity_timeout) {
        this.inactivity_timeout = inactivity_timeout;
    }

    /**
     * Returned boxed. ModifyDPolicyWizard unboxes it when it compares the range bounds.
     */
    public Long getIpStart() {
        return ip_start;
    }

    public void setIpStart(final Long ip_start) {
        this.ip_start = ip_start;
    }

    public Long getIpEnd() {
        return ip_end;
    }

    public void setIpEnd(final Long ip_end) {
        this.ip_end = ip_end;
    }

    /**
     * Created with false, in line with the constructor's rule that only "true" means on.
     */
    public BooleanProperty enable_multiple_clients() {
        if (enable_multiple_clients == null) {
            enable_multiple_clients= new SimpleBooleanProperty(false);
        }
        return enable_multiple_clients;
    }

    public String getRdp_server_ip() {
        return rdp_server_ip;
    }

    public void setRdp_server_ip(final String rdp_server_ip) {
        this.rdp_server_ip = rdp_server_ip;
    }

    /**
     * Like enable_multiple_clients, this flag defaults to false.
     */
    public BooleanProperty disableLegacySSOProperty() {
        // Read back by ModifyDPolicyWizard and sent as the disable_legacy_sso string "true" or
        // "false".
        if (disableLegacySSO == null) {
            disableLegacySSO = new SimpleBooleanProperty(false);
        }
        return disableLegacySSO;
    }

}
