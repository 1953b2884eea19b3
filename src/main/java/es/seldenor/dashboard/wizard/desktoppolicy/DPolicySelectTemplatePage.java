/*
 * Lists the templates DataWarehouse holds, shows each one by its template_id, and writes only that
 * id into DPolicyWizardData through the shared select-page logic.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.seldenor.dashboard.beans.Template;

import java.util.List;

/**
 * Desktop policy page that chooses the template the desktops are cloned from.
 */
public class DPolicySelectTemplatePage extends DPolicySelectPage<Template> {

    public DPolicySelectTemplatePage(final WizardDialog dialog) {
        super(dialog, I18n.tr("Select_the_template"));
    }

    @Override
    protected List<Template> getItems() {
        return DataWarehouse.getInstance().getTemplates();
    }

    @Override
    protected String getText(final Template template) {
        return template.getTemplate_id();
    }

    @Override
    protected boolean isStored(final Template template, final DPolicyWizardData data) {
        // The id must match exactly; a null stored id matches nothing, so the page opens with no
        // template selected and Next disabled.
        return template.getTemplate_id().equals(data.getTemplateId());
    }

    @Override
    protected void store(final Template template, final DPolicyWizardData data) {
        data.setTemplateId(template.getTemplate_id());
    }
}
