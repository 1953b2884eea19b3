/*
 * Builds the first page of the desktop-policy wizard, where the user gives a policy name, picks a
 * protocol and fills in the fields for that protocol. Each control's listener copies its value
 * into the dialog's shared DPolicyWizardData and then calls checkPageData, which validates from
 * that data rather than from the controls, and its result enables or disables the dialog's Next
 * and Finish buttons. The rdp protocol shows only a server host and ends the wizard with Finish.
 * Other protocols show domain, pre-creation, SSO and sysprep fields and go on with Next.
 * getContent must build the controls before nextLoadAction runs, because nextLoadAction selects a
 * protocol in the combo box and that selection drives which fields are visible.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.enumType.DesktopPolicyDesktopProtocol;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.sellenex.dashboard.wizard.WizardPage;
import es.nologin.javafx.components.IdTextField;
import es.nologin.javafx.components.LongTextField;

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

public class DPolicyIdPage extends WizardPage{

    String id = "";
    /**
     * checkLabel is the one message line shared by every check, so the message shown is whichever
     * check ran last.
     */
    Label checkLabel, lblRdpServerIp,lblWindowsDomain;
    TextField textFieldRdpServerIp,textFieldWindowsDomain;
    ComboBox<DesktopPolicyDesktopProtocol> cmbDesktopProto;
	IdTextField textFieldId;
	Label lblPrecreationNumber,lblPrecreationDisableAt,lblSysprepName;
	LongTextField textFieldPrecreationNumber,textFieldPrecreationDisableAt;
	HBox hBoxPrecreate;
	VBox vBoxPrecreateNumber,vBoxPrecreateDisable;
    CheckBox cbDisableLegacySSO;
	TextField textFieldSysprepName;
	

    public DPolicyIdPage(WizardDialog dialog){
        super(dialog, I18n.tr("wizard.desktopPolicy.dialog"));        
    }
	
	@Override
	protected Parent getContent() {
        textFieldId = new IdTextField();
        checkLabel = new Label("");
        Label lblDesktopProto = new Label(I18n.tr("wizard.desktopPolicy.selectProto"));
        textFieldRdpServerIp = new TextField();
        cmbDesktopProto = new ComboBox<>();
        lblRdpServerIp = new Label(I18n.tr("wizard.desktopPolicy.rdpServer"));
        textFieldWindowsDomain = new TextField();
        lblWindowsDomain = new Label(I18n.tr("Windows_domain"));

        cmbDesktopProto.getItems().addAll(DesktopPolicyDesktopProtocol.values());
        StringConverter<DesktopPolicyDesktopProtocol> sc = new StringConverter<DesktopPolicyDesktopProtocol>() {
            @Override
            public String toString(DesktopPolicyDesktopProtocol t) {
            	String value = "";
				// Only rdp and vdi get a translated caption; any other constant is shown as an
				// empty string.
				switch(t){
				case rdp:
					value = I18n.tr("vdi.rdp");
					break;
				case vdi:
					value = I18n.tr("vdi.flex");
					break;
				default:
					break;
				}
                return value;
            }

            @Override
            public DesktopPolicyDesktopProtocol fromString(String string) {
               // Conversion works in one direction only: text is never turned back into a
               // protocol.
               return null;
            }
          };
        cmbDesktopProto.setConverter(sc);
        // This listener uses precreation, SSO and sysprep controls that are created further down
        // in getContent. That works only because nothing in getContent changes the selection, so
        // the listener does not fire before those controls exist.
        cmbDesktopProto.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {
                 	((DPolicyWizardData) wizardDialog.getWizardData()).setDesktop_protocol(newValue);
                    if(newValue.equals(DesktopPolicyDesktopProtocol.rdp)){
                    	lblRdpServerIp.setVisible(true);
                    	textFieldRdpServerIp.setVisible(true);
						lblWindowsDomain.setVisible(false);
						textFieldWindowsDomain.setVisible(false);
						lblPrecreationNumber.setVisible(false);
						textFieldPrecreationNumber.setVisible(false);
						lblPrecreationDisableAt.setVisible(false);
						textFieldPrecreationDisableAt.setVisible(false);
						cbDisableLegacySSO.setVisible(false);
						lblSysprepName.setVisible(false);
						textFieldSysprepName.setVisible(false);
                		// An rdp policy has no later pages, so Next stays disabled and only Finish
                		// depends on validation.
                		wizardDialog.getNextButton().setDisable(true);
                		wizardDialog.getFinishButton().setDisable(!checkPageData());
                    }else{
                    	lblRdpServerIp.setVisible(false);
                    	textFieldRdpServerIp.setVisible(false);
						lblWindowsDomain.setVisible(true);
						textFieldWindowsDomain.setVisible(true);
						lblPrecreationNumber.setVisible(true);
						textFieldPrecreationNumber.setVisible(true);
						lblPrecreationDisableAt.setVisible(true);
						textFieldPrecreationDisableAt.setVisible(true);
						cbDisableLegacySSO.setVisible(true);
						lblSysprepName.setVisible(true);
						textFieldSysprepName.setVisible(true);
                		wizardDialog.getNextButton().setDisable(!checkPageData());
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
		lblSysprepName = new Label(I18n.tr("wizard.desktopPolicy.sysprepName"));
		textFieldSysprepName = new TextField();
        
        textFieldPrecreationNumber.setMinValue(0l);
        textFieldPrecreationDisableAt.setMinValue(0l);
        
		// Every protocol-specific control starts hidden and stays hidden until a protocol is
		// selected. Hidden nodes still take up layout space in the VBox, so the page does not
		// change height when the protocol changes.
		textFieldRdpServerIp.setVisible(false);
		lblRdpServerIp.setVisible(false);
		textFieldWindowsDomain.setVisible(false);
		lblWindowsDomain.setVisible(false);
		lblPrecreationNumber.setVisible(false);
		textFieldPrecreationNumber.setVisible(false);
        lblPrecreationDisableAt.setVisible(false);
		textFieldPrecreationDisableAt.setVisible(false);
		cbDisableLegacySSO.setVisible(false);
		lblSysprepName.setVisible(false);
		textFieldSysprepName.setVisible(false);
		
        textFieldId.textProperty().addListener((observable, oldValue, newValue) ->{
        	((DPolicyWizardData) wizardDialog.getWizardData()).setDesktopPolicyId(newValue);
            // As for the protocol: rdp ends here with Finish, other protocols go on with Next.
            boolean rdp = ((DPolicyWizardData) wizardDialog.getWizardData()).getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp);
            // The data's protocol is read here, so a protocol must already be selected before the
            // id is typed or set.
            boolean valid = checkPageData();
            this.wizardDialog.getNextButton().setDisable(rdp || !valid);
            this.wizardDialog.getFinishButton().setDisable(!rdp || !valid);
        });
		
		
        textFieldRdpServerIp.textProperty().addListener((observable, oldValue, newValue) ->{
        	((DPolicyWizardData) wizardDialog.getWizardData()).setRdp_server_ip(newValue);
            // The host field exists only for rdp, so its edits can only affect Finish.
            wizardDialog.getNextButton().setDisable(true);
            wizardDialog.getFinishButton().setDisable(!checkPageData());
        });
		
		textFieldWindowsDomain.textProperty().addListener((observable, oldValue, newValue) ->{
        	((DPolicyWizardData) wizardDialog.getWizardData()).setWindows_domain(newValue);
        });
		
		checkLabel.setVisible(false);
		
		textFieldPrecreationNumber.textProperty().addListener((observable, oldValue, newValue) -> {
			// An empty field is stored as 0 instead of being parsed, so clearing the field resets
			// the value rather than failing.
			if(!newValue.isEmpty()){
        		((DPolicyWizardData) wizardDialog.getWizardData()).setPrecreation_guest_number(Long.parseLong(newValue));
        	}else{
        		((DPolicyWizardData) wizardDialog.getWizardData()).setPrecreation_guest_number(0L);
        	}
			// Pre-creation values apply only to non-rdp policies, so only Next is updated here.
			this.wizardDialog.getNextButton().setDisable(!checkPageData());
        });
		
		textFieldPrecreationDisableAt.textProperty().addListener((observable, oldValue, newValue) -> {
        	if(!newValue.isEmpty()){
        		((DPolicyWizardData) wizardDialog.getWizardData()).setPrecreation_disable_at(Long.parseLong(newValue));
        	}else{
        		((DPolicyWizardData) wizardDialog.getWizardData()).setPrecreation_disable_at(0L);
        	}
			this.wizardDialog.getNextButton().setDisable(!checkPageData());	
        });

		// The bidirectional binding keeps the checkbox and the data property in step in both
		// directions, so when the data holds a value on load, that value shows without any extra
		// code.
		cbDisableLegacySSO.selectedProperty().bindBidirectional(((DPolicyWizardData) wizardDialog.getWizardData()).disableLegacySSOProperty());
		textFieldSysprepName.textProperty().addListener((observable, oldValue, newValue) -> {
			((DPolicyWizardData) wizardDialog.getWizardData()).setSysprep_name(newValue);
		});
        
        vBoxPrecreateNumber.getChildren().addAll(lblPrecreationNumber,textFieldPrecreationNumber);
        vBoxPrecreateDisable.getChildren().addAll(lblPrecreationDisableAt,textFieldPrecreationDisableAt);

        hBoxPrecreate.setSpacing(5);
        hBoxPrecreate.getChildren().addAll(vBoxPrecreateNumber,vBoxPrecreateDisable);
        
        
        return VBoxBuilder.create()
                .spacing(5)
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
								lblSysprepName,
								textFieldSysprepName, 
                                checkLabel
                        )
                .build();

	}

	@Override
	public void nextLoadAction(){
		// Create mode starts with a blank form set to vdi and keeps Next disabled until a name
		// passes the checks. Edit mode fills the form from the existing data and locks the name.
		if(wizardDialog instanceof CreateDPolicyWizard){
			nextButton.setDisable(true);
			// Selecting vdi fires the protocol listener, which shows the vdi fields and stores vdi
			// in the data.
			cmbDesktopProto.getSelectionModel().select(DesktopPolicyDesktopProtocol.vdi);
			((CreateDPolicyWizard)wizardDialog).getDesktopPolicies();
		}else{
			DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
			// The protocol is selected before any text is set. This makes the right fields
			// visible, and it means the text listeners, which call checkPageData, already find the
			// protocol in the data.
			cmbDesktopProto.getSelectionModel().select(data.getDesktop_protocol());
			textFieldId.setText(data.getDesktopPolicyId());
			// Locking the id in edit mode is what lets checkNotUsedId accept any non-empty id
			// outside the create wizard.
			textFieldId.setDisable(true);
			if(data.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp)){
				textFieldRdpServerIp.setText(data.getRdp_server_ip());
			}else{
				textFieldWindowsDomain.setText(data.getWindows_domain());
				// These getters are dereferenced, so in edit mode the data must hold non-null
				// pre-creation numbers.
				textFieldPrecreationDisableAt.setText(data.getPrecreation_disable_at().toString());
				textFieldPrecreationNumber.setText(data.getPrecreation_guest_number().toString());
				textFieldSysprepName.setText(data.getSysprep_name());
			}
		}
	}
	
	private boolean checkPageData(){
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		if(data.getDesktop_protocol().equals(DesktopPolicyDesktopProtocol.rdp)){
			// && stops at the first check that fails, so the label shows the first failing check.
			// A passing id check hides the label before the second check runs, and that check may
			// show its own message.
			return (checkNotUsedId() && checkServerIP());
		}else{
			return (checkNotUsedId() && checkPrecreation());
		}
	}
	
	private boolean checkNotUsedId(){
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		String dpId = data.getDesktopPolicyId();
		// An empty name fails without showing a message, so a blank field is not treated as an
		// error.
		if(dpId.isEmpty()){
			checkLabel.setVisible(false);
			return false;
		}else{
			if(wizardDialog instanceof CreateDPolicyWizard){
				if(((CreateDPolicyWizard)wizardDialog).isNotUsedID(dpId)){
					checkLabel.setVisible(false);
					return true;
				}else{
					checkLabel.setText(I18n.tr("Name_in_use_by_another_policy"));
					checkLabel.setVisible(true);
					return false;
				}
			}else{
				return true;
			}
					
		}
		

	}
	
	private boolean checkPrecreation(){
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		// A limit of 0 skips this check. Otherwise the limit must be at least the pre-created
		// count: 10 pre-created with a limit of 5 fails, while a limit of 10 or 12 passes.
		if(data.getPrecreation_disable_at()>0 && data.getPrecreation_disable_at()<data.getPrecreation_guest_number()){
			checkLabel.setText(I18n.tr("alert.precreated"));
			checkLabel.setVisible(true);
			return false;
		}else{
			checkLabel.setVisible(false);
			return true;
		}
	}
	
	private boolean checkServerIP(){
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		final String validHostnameRegex = "^(([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]*[a-zA-Z0-9])\\.)*([A-Za-z0-9]|[A-Za-z0-9][A-Za-z0-9\\-]*[A-Za-z0-9])$";
		String url = data.getRdp_server_ip();
		if (!url.matches(validHostnameRegex)){
			checkLabel.setText(I18n.tr("wizard.desktopPolicy.invalidRdpServer"));
			checkLabel.setVisible(true);
			return false;
		}else{
			checkLabel.setVisible(false);
			return true;
		}
	}

}
