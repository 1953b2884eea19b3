/*
 * Builds the wizard page where a desktop policy's three timed operations and its session options
 * are entered, and keeps them in step with the dialog's DPolicyWizardData. The controls come from
 * an FXML layout whose controller hands them over. Listeners attached in loadFxmlFile write each
 * edit straight into the wizard data, so the page has no separate save step. Each operation has a
 * number field, a unit radio group and an action combo box, and the updateXWhen helpers convert
 * the typed number so the stored time is kept in minutes. When the page is shown inside
 * ModifyDPolicyWizard, nextLoadAction works the other way, splitting the stored minutes into a
 * number and a unit with getMinTimeValue.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import es.sellenex.dashboard.enumType.DesktopPolicyAction;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.sellenex.dashboard.wizard.WizardPage;
import es.nologin.javafx.components.LongTextField;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class DPolicyAttributesPage extends WizardPage {

	String id = "";

	/**
	 * Per-operation controls: the When field holds the number as typed, the matching radio group
	 * picks its unit (min, hour or day), and the What combo box picks the action.
	 */
	private LongTextField textFieldFirstOpWhen;
	private LongTextField textFieldSecondOpWhen;
	private LongTextField textFieldThirdOpWhen;
	private ComboBox<DesktopPolicyAction> cmbFirstOpWhat;
	private ComboBox<DesktopPolicyAction> cmbSecondOpWhat;
	private ComboBox<DesktopPolicyAction> cmbThirdOpWhat;
	private RadioButton minFirstRB;
	private RadioButton hourFirstRB;
	private RadioButton dayFirstRB;
	private RadioButton minSecondRB;
	private RadioButton hourSecondRB;
	private RadioButton daySecondRB;
	private RadioButton minThirdRB;
	private RadioButton hourThirdRB;
	private RadioButton dayThirdRB;
	private ToggleGroup groupFirst;
	private ToggleGroup groupSecond;
	private ToggleGroup groupThird;

	/**
	 * Session options: the check boxes are bound to properties of the wizard data, while the three
	 * text fields are parsed into it on every edit.
	 */
	private CheckBox enable_usb_redir;
	private CheckBox enable_copy_paste_h2g;
	private CheckBox enable_copy_paste_g2h;
	private CheckBox enable_power_actions;
	private CheckBox enable_printing;
	private CheckBox enable_audio_playback;
	private CheckBox enable_audio_record;
	private CheckBox enable_video_streaming;
	private CheckBox enable_multiple_clients;
	private LongTextField inactivity_timeout;
	private LongTextField ip_start;
	private LongTextField ip_end;

	/*
	 * Constructor function
	 */
	public DPolicyAttributesPage(WizardDialog dialog) {
		// The title is looked up through I18n by key, so it follows the bundle's language.
		super(dialog, I18n.tr("Enter_attributes"));
	}

	/*
	 * Load FXML file on the content container
	 */
	@Override
	protected Parent getContent() {
		// All control fields and listeners are set up as a side effect of this call, and
		// nextLoadAction uses those fields, so this must run first.
		return loadFxmlFile();
	}

	/*
	 * Load and setup controller
	 */
	private Parent loadFxmlFile() {
		String fxmlFile = "/fxml/DPolicyAttrs.fxml";
		FXMLLoader loader = new FXMLLoader();
		// The bundle lets the layout's %key texts be translated.
		loader.setResources(I18n.getBundle());
		// The loader reads the FXML from this location, which also resolves relative references
		// inside it, and the bundle supplies its %key texts through I18n.
		loader.setLocation(getClass().getResource(fxmlFile));

		Parent rootNode = null;
		try {
			rootNode = loader.load();
		} catch (IOException ex) {
			log.error("Error", ex);
		}

		// The loader's controller holds the @FXML-injected controls; it is kept in the inherited
		// fxmlData field, and its references are copied into this page's fields so the listeners
		// below can reach them.
		fxmlData = loader.getController();
		final DPolicyAttrsFxmlData fxml = (DPolicyAttrsFxmlData) fxmlData;
		// The wizard data is fetched once and captured by every listener below, so all of them
		// write into this same instance.
		final DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		textFieldFirstOpWhen = fxml.getTextFieldFirstOpWhen();
		textFieldSecondOpWhen = fxml.getTextFieldSecondOpWhen();
		textFieldThirdOpWhen = fxml.getTextFieldThirdOpWhen();

		cmbFirstOpWhat = fxml.getCmbFirstOpWhat();
		cmbSecondOpWhat = fxml.getCmbSecondOpWhat();
		cmbThirdOpWhat = fxml.getCmbThirdOpWhat();

		minFirstRB = fxml.getMinFirstRB();
		hourFirstRB = fxml.getHourFirstRB();
		dayFirstRB = fxml.getDayFirstRB();
		minSecondRB = fxml.getMinSecondRB();
		hourSecondRB = fxml.getHourSecondRB();
		daySecondRB = fxml.getDaySecondRB();
		minThirdRB = fxml.getMinThirdRB();
		hourThirdRB = fxml.getHourThirdRB();
		dayThirdRB = fxml.getDayThirdRB();

		groupFirst = fxml.getGroupFirst();
		groupSecond = fxml.getGroupSecond();
		groupThird = fxml.getGroupThird();

		enable_usb_redir = fxml.getCb_enable_usb_redir();
		enable_copy_paste_h2g = fxml.getCb_enable_copy_paste_h2g();
		enable_copy_paste_g2h = fxml.getCb_enable_copy_paste_g2h();
		enable_power_actions = fxml.getCb_enable_power_actions();
		enable_printing = fxml.getCb_enable_printing();
		enable_audio_playback = fxml.getCb_enable_audio_playback();
		enable_audio_record = fxml.getCb_enable_audio_record();
		enable_video_streaming = fxml.getCb_enable_video_streaming();
		inactivity_timeout = fxml.getTf_inactivity_timeout();
		ip_start = fxml.getTf_ip_start();
		ip_end = fxml.getTf_ip_end();
		enable_multiple_clients = fxml.getCb_enable_multiple_clients();

		// Changing the unit re-reads the typed number and converts it with the new unit; for
		// example text 2 with hour newly selected stores 2*60 = 120. A stored 0 is left alone,
		// because zero minutes is zero in any unit.
		groupFirst.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
				if (data.getFirstOperationWhen().longValue() != 0) {
					if (textFieldFirstOpWhen.getText().isEmpty()) {
						data.setFirstOperationWhen(0L);
					} else {
						data.setFirstOperationWhen(Long.parseLong(textFieldFirstOpWhen.getText()));
						updateFirstWhen(newToggle);
					}
				}
			}
		});
		// Same unit handling as the first group, for the second operation.
		groupSecond.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
				if (data.getSecondOperationWhen().longValue() != 0) {
					if (textFieldSecondOpWhen.getText().isEmpty()) {
						data.setSecondOperationWhen(0L);
					} else {
						data.setSecondOperationWhen(Long.parseLong(textFieldSecondOpWhen.getText()));
						updateSecondWhen(newToggle);
					}
				}
			}
		});
		// Same unit handling as the first group, for the third operation.
		groupThird.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldToggle, Toggle newToggle) {
				if (data.getThirdOperationWhen().longValue() != 0) {
					if (textFieldThirdOpWhen.getText().isEmpty()) {
						data.setThirdOperationWhen(0L);
					} else {
						data.setThirdOperationWhen(Long.parseLong(textFieldThirdOpWhen.getText()));
						updateThirdWhen(newToggle);
					}
				}
			}
		});
		// Each text change stores the parsed number, then updateFirstWhen scales it in place by
		// the selected unit; for example 3 with day selected becomes 3*60*24 = 4320. Empty text
		// stores 0 and skips the scaling.
		textFieldFirstOpWhen.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue.isEmpty()) {
					data.setFirstOperationWhen(0L);
				} else {
					data.setFirstOperationWhen(Long.parseLong(newValue));
					updateFirstWhen(groupFirst.getSelectedToggle());
				}
				// Every listener ends by refreshing the Finish button from checkData, so the
				// button's state follows each edit.
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});
		textFieldSecondOpWhen.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue.isEmpty()) {
					data.setSecondOperationWhen(0L);
				} else {
					data.setSecondOperationWhen(Long.parseLong(newValue));
					updateSecondWhen(groupSecond.getSelectedToggle());
				}
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});
		textFieldThirdOpWhen.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue.isEmpty()) {
					data.setThirdOperationWhen(0L);
				} else {
					data.setThirdOperationWhen(Long.parseLong(newValue));
					updateThirdWhen(groupThird.getSelectedToggle());
				}
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});
		// The combo box offers every DesktopPolicyAction constant, in declaration order.
		cmbFirstOpWhat.getItems().addAll(DesktopPolicyAction.values());
		cmbFirstOpWhat.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DesktopPolicyAction>() {
			@Override
			public void changed(ObservableValue<? extends DesktopPolicyAction> selected,
					DesktopPolicyAction oldValue, DesktopPolicyAction newValue) {
				// The selected action is stored as chosen; a cleared selection stores null.
				data.setFirstOperationWhat(newValue);
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});

		cmbSecondOpWhat.getItems().addAll(DesktopPolicyAction.values());
		cmbSecondOpWhat.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DesktopPolicyAction>() {
			@Override
			public void changed(ObservableValue<? extends DesktopPolicyAction> selected,
					DesktopPolicyAction oldValue, DesktopPolicyAction newValue) {
				data.setSecondOperationWhat(newValue);
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});
		cmbThirdOpWhat.getItems().addAll(DesktopPolicyAction.values());
		cmbThirdOpWhat.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<DesktopPolicyAction>() {
			@Override
			public void changed(ObservableValue<? extends DesktopPolicyAction> selected,
					DesktopPolicyAction oldValue, DesktopPolicyAction newValue) {
				data.setThirdOperationWhat(newValue);
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});

		// bindBidirectional first copies the data property's value into the check box, so the
		// boxes show the stored options without any code in nextLoadAction, and later clicks flow
		// back into the data.
		enable_usb_redir.selectedProperty().bindBidirectional(data.enable_usb_redir());
		enable_copy_paste_h2g.selectedProperty()
				.bindBidirectional(data.enable_copy_paste_h2g());
		enable_copy_paste_g2h.selectedProperty()
				.bindBidirectional(data.enable_copy_paste_g2h());
		enable_power_actions.selectedProperty()
				.bindBidirectional(data.enable_power_actions());
		enable_printing.selectedProperty().bindBidirectional(data.enable_printing());
		enable_audio_playback.selectedProperty()
				.bindBidirectional(data.enable_audio_playback());
		enable_audio_record.selectedProperty()
				.bindBidirectional(data.enable_audio_record());
		enable_video_streaming.selectedProperty()
				.bindBidirectional(data.enable_video_streaming());
		enable_multiple_clients.selectedProperty()
		.bindBidirectional(data.enable_multiple_clients());

		// The timeout and IP bounds are stored as typed, with no unit conversion; empty text
		// stores 0.
		inactivity_timeout.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				if (newValue.isEmpty()) {
					data.setInactivity_timeout(0L);
				} else {
					data.setInactivity_timeout(Long.parseLong(newValue));
				}
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});
		ip_start.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				if (newValue.isEmpty()) {
					data.setIpStart(0L);
				} else {
					data.setIpStart(Long.parseLong(newValue));
				}
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});
		ip_end.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue.isEmpty()) {
					data.setIpEnd(0L);
				} else {
					data.setIpEnd(Long.parseLong(newValue));
				}
				wizardDialog.getFinishButton().setDisable(!checkData());
			}
		});
		return rootNode;
	}

	/*
	 * Method that performs necessary actions before showing the new page.
	 * 
	 * @see es.sellenex.dashboard.wizard.WizardPage#nextLoadAction()
	 */
	@Override
	public void nextLoadAction() {

		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		// Fields are filled from stored data only for the modify wizard; in any other dialog they
		// keep the values the layout gives them.
		if (wizardDialog instanceof ModifyDPolicyWizard) {
			Long firstTime = data.getFirstOperationWhen();
			Long secondTime = data.getSecondOperationWhen();
			Long thirdTime = data.getThirdOperationWhen();
			
			// Setting the text fires the text listener, which stores the reduced number and scales
			// it by whichever unit is selected at that moment. Selecting the radio button below
			// then fires the group listener, which rescales to the right unit. Trace for 120: the
			// text becomes 2, then selecting hour stores 2*60 = 120 again.
			textFieldFirstOpWhen.setText("" + getMinTimeValue(data.getFirstOperationWhen()));
			textFieldSecondOpWhen.setText("" + getMinTimeValue(data.getSecondOperationWhen()));
			textFieldThirdOpWhen.setText("" + getMinTimeValue(data.getThirdOperationWhen()));
			
			cmbFirstOpWhat.getSelectionModel().select(data.getFirstOperationWhat());
			cmbSecondOpWhat.getSelectionModel().select(data.getSecondOperationWhat());
			cmbThirdOpWhat.getSelectionModel().select(data.getThirdOperationWhat());
			// The unit chosen is the largest one that divides the time exactly, and day is only
			// tried from 1440 up, matching getMinTimeValue so the field and the unit agree: 45
			// gives min, 120 gives hour, 90 gives min, 2880 gives day, 1500 gives hour.
			if (firstTime < 60) {
				
				minFirstRB.setSelected(true);
				
			} else if ((firstTime >= 60) && (firstTime < 1440)) {
					if (firstTime % 60 == 0) {
						hourFirstRB.setSelected(true);
					} else {
						minFirstRB.setSelected(true);					
					}
				} else {
					if (firstTime % 1440 == 0) {
						dayFirstRB.setSelected(true);
					} else {
						if (firstTime % 60 == 0) {
							hourFirstRB.setSelected(true);					
						} else {
							minFirstRB.setSelected(true);					
						}
					}
					
				}
			// Same unit selection as for the first operation.
			if (secondTime < 60) {
				
				minSecondRB.setSelected(true);
				
			} else if ((secondTime >= 60) && (secondTime < 1440)) {
					if (secondTime % 60 == 0) {
						hourSecondRB.setSelected(true);
					} else {
						minSecondRB.setSelected(true);					
					}
				} else {
					if (secondTime % 1440 == 0) {
						daySecondRB.setSelected(true);
					} else {
						if (secondTime % 60 == 0) {
							hourSecondRB.setSelected(true);					
						} else {
							minSecondRB.setSelected(true);					
						}
					}
					
				}	
			// Same unit selection as for the first operation.
			if (thirdTime < 60) {
				
				minThirdRB.setSelected(true);
				
			} else if ((thirdTime >= 60) && (thirdTime < 1440)) {
					if (thirdTime % 60 == 0) {
						hourThirdRB.setSelected(true);
					} else {
						minThirdRB.setSelected(true);					
					}
				} else {
					if (thirdTime % 1440 == 0) {
						dayThirdRB.setSelected(true);
					} else {
						if (thirdTime % 60 == 0) {
							hourThirdRB.setSelected(true);					
						} else {
							minThirdRB.setSelected(true);					
						}
					}
					
				}			
				
			// Setting these texts fires their listeners, which store the same values back
			// unchanged.
			inactivity_timeout.setText(data.getInactivity_timeout().toString());
			ip_start.setText(data.getIpStart().toString());
			ip_end.setText(data.getIpEnd().toString());
		}
		// The Finish button is refreshed each time the page is shown, not only after edits.
		wizardDialog.getFinishButton().setDisable(!checkData());

	}
	
	/**
	 * Scales the value already stored for the first operation in place, so the caller must have
	 * just stored the raw typed number; a second call would multiply again. min keeps the value as
	 * it is, hour multiplies by 60, day by 1440, and a toggle matching none of the three leaves it
	 * unchanged.
	 */
	private void updateFirstWhen(Toggle toggle) {
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		Long time = data.getFirstOperationWhen();
		if (toggle.equals(minFirstRB)) {
			data.setFirstOperationWhen(time);
		} else {
			if (toggle.equals(hourFirstRB)) {
				time = time * 60;
				data.setFirstOperationWhen(time);
			} else if (toggle.equals(dayFirstRB)) {
				time = time * 60 * 24;
				data.setFirstOperationWhen(time);
			}
		}
	}
	
	/**
	 * Same in-place scaling as updateFirstWhen, for the second operation's value and radio
	 * buttons.
	 */
	private void updateSecondWhen(Toggle toggle) {
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		Long time = data.getSecondOperationWhen();
		if (toggle.equals(minSecondRB)) {
			data.setSecondOperationWhen(time);
		} else {
			if (toggle.equals(hourSecondRB)) {
				time = time * 60;
				data.setSecondOperationWhen(time);
			} else if (toggle.equals(daySecondRB)) {
				time = time * 60 * 24;
				data.setSecondOperationWhen(time);
			}
		}
	}
	/**
	 * Same in-place scaling as updateFirstWhen, for the third operation's value and radio buttons.
	 */
	private void updateThirdWhen(Toggle toggle) {
		DPolicyWizardData data = (DPolicyWizardData) wizardDialog.getWizardData();
		Long time = data.getThirdOperationWhen();
		if (toggle.equals(minThirdRB)) {
			data.setThirdOperationWhen(time);
		} else {
			if (toggle.equals(hourThirdRB)) {
				time = time * 60;
				data.setThirdOperationWhen(time);
			} else if (toggle.equals(dayThirdRB)) {
				time = time * 60 * 24;
				data.setThirdOperationWhen(time);
			}
		}
	}

	private boolean checkData() {
		return true;
	}
	
	/**
	 * Reduces a time in minutes to the number shown in the field, using the largest unit that
	 * divides it exactly: 45 returns 45, 120 returns 2 hours, 90 returns 90, 2880 returns 2 days,
	 * and 1500 returns 25, since 1500 is not a whole number of days but is 25 hours. Days are only
	 * tried from 1440 up.
	 */
	public Long getMinTimeValue(Long time) {
		if (time < 60) {
			return time;
		} else if ((time >= 60) && (time < 1440)) {
				if (time % 60 == 0) {
					return time / 60;
				} else {
					return time;
				}
			} else {
				if (time % 1440 == 0) {
					return time / 1440;
				} else {
					if (time % 60 == 0) {
						return time / 60;
					} else {
						return time;
					}
				}
				
			}
			
	}

}
