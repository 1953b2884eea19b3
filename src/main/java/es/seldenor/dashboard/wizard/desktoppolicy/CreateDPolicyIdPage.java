/*
 * Builds the first wizard page for a desktop policy, where the user enters a policy name, picks a
 * protocol and fills in that protocol's settings. Every control writes straight into the shared
 * DPolicyWizardData through a listener. Most changes re-run checkData, which validates the data,
 * sets the message in checkLabel, and decides whether the Next and Finish buttons are enabled.
 * With rdp the wizard finishes from this page; other protocols continue with Next. nextLoadAction
 * must run after getContent: it selects a protocol, which shows the matching fields and puts a
 * protocol into the data before the text listeners, which compare it, can fire.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.enumType.DesktopPolicyDesktopProtocol;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.sellenex.dashboard.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;
import es.nologin.javafx.components.LongTextField;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.layout.VBoxBuilder;
import javafx.util.StringConverter;

public class CreateDPolicyIdPage extends WizardPage {

	String id = "";
	Label checkLabel;
	TextField textFieldRdpServerIp;
	Label lblRdpServerIp;
	TextField textFieldWindowsDomain;
	Label lblWindowsDomain;
	ComboBox<DesktopPolicyDesktopProtocol> cmbDesktopProto;
	IdTextField textFieldId;
	Label lblPrecreationNumber;
	Label lblPrecreationDisableAt;
	LongTextField textFieldPrecreationNumber;
	LongTextField textFieldPrecreationDisableAt;
	HBox hBoxPrecreate;
	VBox vBoxPrecreateNumber;
	VBox vBoxPrecreateDisable;
	CheckBox cbDisableLegacySSO;

	public CreateDPolicyIdPage(WizardDialog dialog) {
		super(dialog, I18n.tr("wizard.desktopPolicy.dialog"));
	}

	@Override
	protected Parent getContent() {
		textFieldId = new IdTextField();
		checkLabel = new Label("");
		Label lblDesktopProto = new Label(I18n.tr("wizard.desktopPolicy.selectProto"));
		textFieldRdpServerIp = new TextField();
		cmbDesktopProto = new ComboBox<DesktopPolicyDesktopProtocol>();
		lblRdpServerIp =  new Label(I18n.tr("wizard.desktopPolicy.rdpServer"));
		textFieldWindowsDomain = new TextField();
		lblWindowsDomain =  new Label(I18n.tr("Windows_domain"));
		// The combo lists every protocol constant; the converter below gives each one its
		// translated label.
		cmbDesktopProto.getItems().addAll(DesktopPolicyDesktopProtocol.values());
		StringConverter<DesktopPolicyDesktopProtocol> sc = new StringConverter<DesktopPolicyDesktopProtocol>() {
	        @Override
	        public String toString(DesktopPolicyDesktopProtocol t) {
	        	String value = "";
	        	// Constants other than rdp and vdi fall to the default branch and get an empty
	        	// label.
	        	switch (t) {
					case rdp:
						value = I18n.tr("vdi.rdp");
						break;
					case vdi:
						value = I18n.tr("vdi.flex");
						break;
					default:
						break;
				}
	            return  value;
	        }

	        @Override
	        public DesktopPolicyDesktopProtocol fromString(String string) {
	            // Always returns null, so no typed text maps back to a protocol.
	            return null;
	        }
	    };
	    cmbDesktopProto.setConverter(sc);
		// Stores the chosen protocol in the wizard data and swaps the visible fields. With rdp,
		// only the server address shows, Next is off and Finish follows checkData. Any other
		// protocol shows the domain, precreation and legacy SSO controls, enables Next by
		// checkData and turns Finish off. This listener uses precreation and checkbox fields that
		// are created further down. That works because nothing in getContent selects a protocol,
		// so the listener first runs after those fields exist.
		cmbDesktopProto.getSelectionModel().selectedItemProperty()
		.addListener((ObservableValue<? extends DesktopPolicyDesktopProtocol> observableValue, 
				DesktopPolicyDesktopProtocol oldValue, DesktopPolicyDesktopProtocol newValue) -> {
					((DPolicyWizardData)wizardDialog.getWizardData()).setDesktop_protocol(newValue);
					if (newValue.equals(DesktopPolicyDesktopProtocol.rdp)) {
						lblRdpServerIp.setVisible(true);
						textFieldRdpServerIp.setVisible(true);
						lblWindowsDomain.setVisible(false);
						textFieldWindowsDomain.setVisible(false);
						lblPrecreationNumber.setVisible(false);
						textFieldPrecreationNumber.setVisible(false);
						lblPrecreationDisableAt.setVisible(false);
						textFieldPrecreationDisableAt.setVisible(false);
						cbDisableLegacySSO.setVisible(false);
						wizardDialog.getNextButton().setDisable(true);
						wizardDialog.getFinishButton().setDisable(!checkData());
					} else {
						lblRdpServerIp.setVisible(false);
						textFieldRdpServerIp.setVisible(false);
						lblWindowsDomain.setVisible(true);
						textFieldWindowsDomain.setVisible(true);
						lblPrecreationNumber.setVisible(true);
						textFieldPrecreationNumber.setVisible(true);
						lblPrecreationDisableAt.setVisible(true);
						textFieldPrecreationDisableAt.setVisible(true);
						cbDisableLegacySSO.setVisible(true);
						wizardDialog.getNextButton().setDisable(!checkData());
						wizardDialog.getFinishButton().setDisable(true);
					}
		});
		hBoxPrecreate = new HBox();
		vBoxPrecreateNumber = new VBox();
		vBoxPrecreateDisable = new VBox();
		lblPrecreationNumber = new Label(I18n.tr("wizard.desktopPolicy.precreated"));
		lblPrecreationDisableAt = new Label(I18n.tr("wizard.desktopPolicy.maxDesktops"));
		textFieldPrecreationNumber = new LongTextField();
		textFieldPrecreationDisableAt = new LongTextField();
		cbDisableLegacySSO = new CheckBox(I18n.tr("wizard.desktopPolicy.disableLegacySSO"));
		
		// Both precreation numbers get a minimum of 0.
		textFieldPrecreationNumber.setMinValue(0L);
		textFieldPrecreationDisableAt.setMinValue(0L);
		// Every protocol-specific control starts hidden; the protocol listener reveals one group
		// once a protocol is selected.
		textFieldRdpServerIp.setVisible(false);
		lblRdpServerIp.setVisible(false);
		textFieldWindowsDomain.setVisible(false);
		lblWindowsDomain.setVisible(false);
		lblPrecreationNumber.setVisible(false);
		textFieldPrecreationNumber.setVisible(false);
		lblPrecreationDisableAt.setVisible(false);
		textFieldPrecreationDisableAt.setVisible(false);
		cbDisableLegacySSO.setVisible(false);

		textFieldId.textProperty().addListener(
				(ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
					((DPolicyWizardData) wizardDialog.getWizardData()).setDesktopPolicyId(newValue);
					// As for the protocol: rdp completes with Finish, the others continue with Next.
					boolean rdp = ((DPolicyWizardData) wizardDialog.getWizardData()).getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp);
					boolean valid = checkData();
					wizardDialog.getNextButton().setDisable(rdp || !valid);
					wizardDialog.getFinishButton().setDisable(!rdp || !valid);
				
				});
		// The server field is shown only for rdp, so this path keeps Next off and lets Finish
		// follow checkData.
		textFieldRdpServerIp.textProperty().addListener(
                (ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
                	((DPolicyWizardData)wizardDialog.getWizardData()).setRdp_server_ip(newValue);
					wizardDialog.getNextButton().setDisable(true);
					wizardDialog.getFinishButton().setDisable(!checkData());
				
                });
		// The domain is only copied into the data; it is not validated and does not change the
		// buttons.
		textFieldWindowsDomain.textProperty().addListener(
                (ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
                	((DPolicyWizardData)wizardDialog.getWizardData()).setWindows_domain(newValue);
                });
		checkLabel.setVisible(false);
		
		textFieldPrecreationNumber.textProperty().addListener(
                (ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
                	// An empty field is stored as 0 instead of being parsed, since Long.parseLong
                	// throws on an empty string.
                	if (!newValue.equals("")) {
                		((DPolicyWizardData)wizardDialog.getWizardData()).setPrecreation_guest_number(Long.parseLong(newValue));
                	} else {
                		((DPolicyWizardData)wizardDialog.getWizardData()).setPrecreation_guest_number(0L);
                	}
                	// Precreation belongs to the non-rdp path, so Finish stays off and only Next
                	// follows checkData.
                	wizardDialog.getNextButton().setDisable(!checkData());
                	wizardDialog.getFinishButton().setDisable(true);
                });
		textFieldPrecreationDisableAt.textProperty().addListener(
                (ObservableValue<? extends String> observableValue, String oldValue, String newValue) -> {
                	// Same empty-to-0 rule as the guest number; a stored 0 also makes
                	// checkPrecreation skip its limit comparison.
                	if (!newValue.equals("")) {
                		((DPolicyWizardData)wizardDialog.getWizardData()).setPrecreation_disable_at(Long.parseLong(newValue));
                	} else {
                		((DPolicyWizardData)wizardDialog.getWizardData()).setPrecreation_disable_at(0L);
                	}
                	wizardDialog.getNextButton().setDisable(!checkData());
                	wizardDialog.getFinishButton().setDisable(true);
                });
		// Bound both ways, so the checkbox shows whatever value the data already holds, as when
		// editing, and every click updates the data without a separate listener.
		cbDisableLegacySSO
				.selectedProperty()
				.bindBidirectional(((DPolicyWizardData) wizardDialog.getWizardData())
					.disableLegacySSOProperty());
		vBoxPrecreateNumber.getChildren().addAll(lblPrecreationNumber, textFieldPrecreationNumber);
		vBoxPrecreateDisable.getChildren().addAll(lblPrecreationDisableAt, textFieldPrecreationDisableAt);
		hBoxPrecreate.setSpacing(5);
		hBoxPrecreate.getChildren().addAll(vBoxPrecreateNumber, vBoxPrecreateDisable);
		// Children stack top to bottom in this order. Hidden controls remain managed, so they keep
		// their slot in the layout.
		return VBoxBuilder.create().spacing(5)
				.children(
						new Label(I18n.tr("Enter_policy_name")),
						textFieldId,
						lblDesktopProto,
						cmbDesktopProto,
						lblRdpServerIp,
						textFieldRdpServerIp,
						lblWindowsDomain,
						textFieldWindowsDomain,
						hBoxPrecreate,
						cbDisableLegacySSO,
						checkLabel).build();
	}

	/**
	 * Prepares the page when it is shown. In the create wizard, Next starts off and vdi is
	 * preselected, which fires the protocol listener and stores vdi in the data; the wizard's
	 * getDesktopPolicies is then called. In any other wizard the stored policy is loaded. The
	 * saved protocol is selected first so the right fields are visible, then the fields are filled
	 * from the data. Each setText fires that field's listener, which writes the value back and,
	 * for every field but the domain, re-runs checkData.
	 */
	@Override
	public void nextLoadAction() {

		if (wizardDialog instanceof CreateDPolicyWizard) {

			nextButton.setDisable(true);
			cmbDesktopProto.getSelectionModel().select(DesktopPolicyDesktopProtocol.vdi);
			((CreateDPolicyWizard) wizardDialog).getDesktopPolicies();

		} else {

			DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
			cmbDesktopProto.getSelectionModel().select(data.getDesktop_protocol());
			textFieldId.setText(data.getDesktopPolicyId());
			// The name is locked outside the create wizard. checkNotUsedId accepts any non-empty
			// name there, because the uniqueness lookup runs only in the create wizard.
			textFieldId.setDisable(true);
			if (data.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp)) {
				textFieldRdpServerIp.setText(data.getRdp_server_ip());
			} else {
				textFieldWindowsDomain.setText(data.getWindows_domain());
				// The numbers are turned back into text for the LongTextFields; their listeners
				// then parse them into the data again.
				textFieldPrecreationDisableAt.setText(data.getPrecreation_disable_at().toString());
				textFieldPrecreationNumber.setText(data.getPrecreation_guest_number().toString());
			}

		}

	}
	
	
	/**
	 * The name check runs first, and && short-circuits: when the name fails, the second check is
	 * skipped and checkLabel keeps the name message. rdp then needs a valid server address; any
	 * other protocol needs a consistent precreation pair.
	 */
	private boolean checkData() {
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		if (data.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp))
			return checkNotUsedId() && checkServerIP();
		else
			return checkNotUsedId() && checkPrecreation();
		
	}
	
	/**
	 * An empty name hides the message and fails without a lookup. In the create wizard a name
	 * passes only if isNotUsedID approves it; otherwise the name-in-use message is shown. In any
	 * other wizard, any non-empty name passes.
	 */
	private boolean checkNotUsedId() {
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		String dpId = data.getDesktopPolicyId();
		if (dpId.isEmpty()) {
			checkLabel.setVisible(false);
			return false;
		}
		else if (wizardDialog instanceof CreateDPolicyWizard) {
			if (((CreateDPolicyWizard)wizardDialog).isNotUsedID(dpId)) {
				checkLabel.setVisible(false);
				return true;
			} else {
				checkLabel.setText(I18n.tr("Name_in_use_by_another_policy"));
				checkLabel.setVisible(true);
				return false;
			}
		}
		else
			return true;
	}
	
	private boolean checkPrecreation() {
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		
		// Fails only when a positive disable-at value is below the guest number. With 5 guests,
		// disable-at 3 fails, disable-at 5 passes because equal is allowed, and disable-at 0
		// passes whatever the guest number.
		if (data.getPrecreation_disable_at() > 0 && data.getPrecreation_disable_at() < data.getPrecreation_guest_number()){
			checkLabel.setText(I18n.tr("alert.precreated"));
			checkLabel.setVisible(true);
			return false;
		} else {
			checkLabel.setVisible(false);
			return true;
		}
	}
	
	private boolean checkServerIP() {
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		String validHostnameRegex = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$"; 
		String url = data.getRdp_server_ip();
		if (!url.matches(validHostnameRegex)) {
			checkLabel.setText(I18n.tr("wizard.desktopPolicy.invalidRdpServer"));
			checkLabel.setVisible(true);
			return false;
		} else {
			checkLabel.setVisible(false);
			return true;
		}
	}

}
