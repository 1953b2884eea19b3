/*
 * Drives the create and modify desktop policy wizards through their real pages and checks both the
 * task each one posts and the rules that turn Next and Finish on and off. Each test opens a wizard
 * and sets controls found by id through node() or by position in the lists that nodes returns. It
 * fires the buttons as a user would and reads the posted task back as the last entry of the task
 * controller's list. The expected policies, pools, templates and volumes are ones the tests expect
 * DataWarehouse to hold after signIn, and times are checked in minutes.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import static es.sellenex.dashboard.FxSupport.fx;
import static es.sellenex.dashboard.FxSupport.nodes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.nologin.javafx.components.IdTextField;
import es.nologin.javafx.components.LongTextField;
import es.sellenex.dashboard.FxSupport;
import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.enumType.DesktopPolicyAction;
import es.sellenex.dashboard.enumType.DesktopPolicyDesktopProtocol;
import es.sellenex.dashboard.util.I18n;
import es.sellenex.dashboard.wizard.WizardDialog;
import es.seldenor.dashboard.beans.DesktopPolicyInfo;
import es.seldenor.dashboard.controller.TaskControllerSeldenor;

import java.util.List;
import java.util.Map;

import javafx.scene.Parent;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The create and modify desktop policy jobs, driven through the real wizard pages against the
 * manager stand-in, and the rules of their pages.
 */
class DesktopPolicyWizardTest {

	@BeforeEach
	void signIn() throws Exception {
		FxSupport.signIn();
	}

	@AfterEach
	void close() throws Exception {
		FxSupport.closeWindows();
	}

	/**
	 * Showing the dialog runs its onShowing handler, which moves the wizard to its first page and
	 * builds that page, so lookups work once this returns.
	 */
	private static <T extends WizardDialog> T open(T wizard) {
		wizard.show();
		return wizard;
	}

	/**
	 * get() throws NoSuchElementException when DataWarehouse holds no policy with that id.
	 */
	private static DesktopPolicyInfo stored(String id) {
		return DataWarehouse.getInstance().getDesktopPolicies().stream()
				.filter(p -> p.getDesktop_policy_id().equals(id)).findFirst().get();
	}

	@SuppressWarnings("unchecked")
	private static <T> T node(WizardDialog wizard, String fxId) {
		// Only the current page is in the scene, since Wizard replaces its child on each move, so
		// an id on another page gives null; the cast is unchecked and a wrong type fails only
		// where the result is used.
		return (T) wizard.getScene().lookup("#" + fxId);
	}

	/**
	 * Whether the page shows that message in its check label.
	 */
	private static boolean shows(WizardDialog wizard, String key) {
		// Only visible labels count, and the key goes through I18n.tr, so a key missing from the
		// bundle throws instead of giving false.
		return nodes(wizard.getScene().getRoot(), Label.class).stream()
				.anyMatch(l -> l.isVisible() && l.getText().equals(I18n.tr(key)));
	}

	/**
	 * Chooses the first item of each select page that has no choice, and goes on to the attributes
	 * page.
	 */
	private static void nextToAttributes(WizardDialog wizard) {
		// From the id page, presses one to three reach the pool, template and volume lists and
		// press four the attributes page.
		for (int page = 0; page < 4; page++) {
			wizard.getNextButton().fire();
			// An empty selection gets the first item, while one already made, as on a modify
			// wizard, is left as it is.
			if (page < 3) {
				ListView<?> list = nodes(wizard.getScene().getRoot(), ListView.class).get(0);
				if (list.getSelectionModel().isEmpty()) {
					list.getSelectionModel().select(0);
				}
			}
		}
	}

	private static Map<String, Object> lastTask() {
		List<Map<String, Object>> tasks = TaskControllerSeldenor.getInstance().getTasks();
		// The task must be one this session registered, as sendTask does with the id the manager
		// returns.
		Map<String, Object> task = tasks.get(tasks.size() - 1);
		assertTrue(TaskControllerSeldenor.getInstance().isSessionTask((String) task.get("id")));
		return task;
	}

	@Test
	void createsAVdiPolicyWithEveryValueEntered() throws Exception {
		Map<String, Object> task = fx(() -> {
			CreateDPolicyWizard wizard = open(new CreateDPolicyWizard(null, null));
			Parent root = wizard.getScene().getRoot();
			// Controls are picked by their index among those of a type, so adding or reordering
			// fields on the id page changes which one a test sets.
			nodes(root, IdTextField.class).get(0).setText("new-vdi");
			List<TextField> texts = nodes(root, TextField.class);
			texts.get(1).setText("corp.example");
			texts.get(2).setText("sysprep-new");
			List<LongTextField> precreation = nodes(root, LongTextField.class);
			precreation.get(0).setText("5");
			precreation.get(1).setText("10");
			nodes(root, CheckBox.class).get(0).setSelected(true);
			assertFalse(wizard.getNextButton().isDisabled());
			nextToAttributes(wizard);

			// Two hours is posted as 120 minutes and three days as 3 × 1440 = 4320; the third
			// operation, left empty, is posted as 0.
			this.<LongTextField>node(wizard, "textFieldFirstOpWhen").setText("2");
			this.<RadioButton>node(wizard, "hourFirstRB").setSelected(true);
			this.<ComboBox<DesktopPolicyAction>>node(wizard, "cmbFirstOpWhat").getSelectionModel().select(DesktopPolicyAction.suspend);
			this.<LongTextField>node(wizard, "textFieldSecondOpWhen").setText("3");
			this.<RadioButton>node(wizard, "daySecondRB").setSelected(true);
			this.<ComboBox<DesktopPolicyAction>>node(wizard, "cmbSecondOpWhat").getSelectionModel().select(DesktopPolicyAction.poweroff);
			this.<CheckBox>node(wizard, "cb_enable_printing").setSelected(false);
			this.<CheckBox>node(wizard, "cb_enable_multiple_clients").setSelected(true);
			this.<LongTextField>node(wizard, "tf_inactivity_timeout").setText("15");
			// The range 10 to 20 is posted as one ip parameter whose pattern holds both numbers,
			// the form DPolicyWizardDataTest reads back.
			this.<LongTextField>node(wizard, "tf_ip_start").setText("10");
			this.<LongTextField>node(wizard, "tf_ip_end").setText("20");
			// Finish closes the window only when finish() returns true, so a hidden window means
			// the task was sent.
			wizard.getFinishButton().fire();
			assertFalse(wizard.isShowing());
			return lastTask();
		});
		assertEquals("dpolicy_create", task.get("type"));
		assertEquals("new-vdi", task.get("desktop_policy_id"));
		assertEquals("vdi", task.get("desktop_protocol"));
		assertEquals("corp.example", task.get("windows_domain"));
		assertEquals("sysprep-new", task.get("sysprep_name"));
		assertEquals(5, task.get("precreation_guest_number"));
		assertEquals(10, task.get("precreation_disable_at"));
		assertEquals("true", task.get("disable_legacy_sso"));
		// A vdi policy posts an empty RDP server; pool, template, storage and volume are the first
		// list items nextToAttributes chose.
		assertEquals("", task.get("rdp_server_ip"));
		assertEquals("pool-1", task.get("pool_id"));
		assertEquals("win10-base", task.get("template_id"));
		assertEquals("storage-1", task.get("image_storage_id"));
		assertEquals("volume-1", task.get("volume_id"));
		assertEquals(120, task.get("first_operation_when"));
		assertEquals("suspend", task.get("first_operation_what"));
		assertEquals(4320, task.get("second_operation_when"));
		assertEquals("poweroff", task.get("second_operation_what"));
		assertEquals(0, task.get("third_operation_when"));
		assertEquals("false", task.get("enable_printing"));
		// usb redirection was never touched, so this is the page's default.
		assertEquals("true", task.get("enable_usb_redir"));
		assertEquals("true", task.get("enable_multiple_clients"));
		assertEquals(15, task.get("inactivity_timeout"));
		assertEquals(List.of(Map.of("name", "ip", "pattern", "\\n{10,20}", "globally_unique", true)), task.get("parameters"));
		assertEquals("0", task.get("retries"));
		assertEquals("never", task.get("repeat"));
	}

	@Test
	void modifiesAStoredPolicyKeepingWhatWasNotEdited() throws Exception {
		Map<String, Object> task = fx(() -> {
			// The data is built from the stored office-vdi policy, so every page starts filled
			// with its values and the id can't be edited.
			ModifyDPolicyWizard wizard = open(new ModifyDPolicyWizard(null, null, new DPolicyWizardData(stored("office-vdi"))));
			Parent root = wizard.getScene().getRoot();
			IdTextField id = nodes(root, IdTextField.class).get(0);
			assertEquals("office-vdi", id.getText());
			assertTrue(id.isDisabled());
			assertEquals("corp.example", nodes(root, TextField.class).get(1).getText());
			assertEquals("2", nodes(root, LongTextField.class).get(0).getText());
			assertTrue(nodes(root, CheckBox.class).get(0).isSelected());
			// Each list page must preselect the stored item, which is the first row; the string
			// only labels a failing check.
			for (String stored : List.of("pool-1", "win10-base", "storage-1 / volume-1")) {
				wizard.getNextButton().fire();
				ListView<?> list = nodes(wizard.getScene().getRoot(), ListView.class).get(0);
				assertEquals(0, list.getSelectionModel().getSelectedIndex(), stored);
			}
			wizard.getNextButton().fire();

			// Stored times show in their largest whole unit: 120 minutes as 2 hours, 2880 as 2
			// days, and 1500 as 25 hours, since 1500 is not a whole number of days.
			assertEquals("2", this.<LongTextField>node(wizard, "textFieldFirstOpWhen").getText());
			assertTrue(this.<RadioButton>node(wizard, "hourFirstRB").isSelected());
			assertEquals("2", this.<LongTextField>node(wizard, "textFieldSecondOpWhen").getText());
			assertTrue(this.<RadioButton>node(wizard, "daySecondRB").isSelected());
			assertEquals("25", this.<LongTextField>node(wizard, "textFieldThirdOpWhen").getText());
			assertTrue(this.<RadioButton>node(wizard, "hourThirdRB").isSelected());
			assertEquals(DesktopPolicyAction.destroy, this.<ComboBox<DesktopPolicyAction>>node(wizard, "cmbThirdOpWhat").getValue());
			assertFalse(this.<CheckBox>node(wizard, "cb_enable_printing").isSelected());
			assertEquals("10", this.<LongTextField>node(wizard, "tf_ip_start").getText());
			assertEquals("20", this.<LongTextField>node(wizard, "tf_ip_end").getText());

			// Only these two change, with 3 days giving 4320; audio recording off and the timeout
			// of 30 must be posted as stored.
			this.<LongTextField>node(wizard, "textFieldSecondOpWhen").setText("3");
			this.<CheckBox>node(wizard, "cb_enable_printing").setSelected(true);
			wizard.getFinishButton().fire();
			return lastTask();
		});
		assertEquals("dpolicy_modify", task.get("type"));
		assertEquals("office-vdi", task.get("desktop_policy_id"));
		assertEquals("pool-1", task.get("pool_id"));
		assertEquals("volume-1", task.get("volume_id"));
		assertEquals(120, task.get("first_operation_when"));
		assertEquals(4320, task.get("second_operation_when"));
		assertEquals(1500, task.get("third_operation_when"));
		assertEquals("destroy", task.get("third_operation_what"));
		assertEquals("true", task.get("enable_printing"));
		assertEquals("false", task.get("enable_audio_record"));
		assertEquals("true", task.get("enable_multiple_clients"));
		assertEquals("true", task.get("disable_legacy_sso"));
		assertEquals(30, task.get("inactivity_timeout"));
		assertEquals(List.of(Map.of("name", "ip", "pattern", "\\n{10,20}", "globally_unique", true)), task.get("parameters"));
	}

	@Test
	void theIdPageKeepsNextOffForAUsedNameOrTooFewDesktops() throws Exception {
		fx(() -> {
			CreateDPolicyWizard wizard = open(new CreateDPolicyWizard(null, null));
			Parent root = wizard.getScene().getRoot();
			IdTextField id = nodes(root, IdTextField.class).get(0);
			// office-vdi is a stored policy's id, so the name check shows its message and holds
			// Next off until the name is free.
			id.setText("office-vdi");
			assertTrue(shows(wizard, "Name_in_use_by_another_policy"));
			assertTrue(wizard.getNextButton().isDisabled());
			id.setText("office-vdi-2");
			assertFalse(shows(wizard, "Name_in_use_by_another_policy"));
			assertFalse(wizard.getNextButton().isDisabled());

			List<LongTextField> precreation = nodes(root, LongTextField.class);
			// A limit of 3, below the 5 desktops to precreate, is refused; clearing the limit lets
			// Next on again.
			precreation.get(0).setText("5");
			precreation.get(1).setText("3");
			assertTrue(shows(wizard, "alert.precreated"));
			assertTrue(wizard.getNextButton().isDisabled());
			precreation.get(1).setText("");
			assertFalse(wizard.getNextButton().isDisabled(), "no limit");
		});
	}

	@Test
	void anRdpPolicyNeedsAValidServerNameAndFinishesOnTheFirstPage() throws Exception {
		Map<String, Object> task = fx(() -> {
			CreateDPolicyWizard wizard = open(new CreateDPolicyWizard(null, null));
			Parent root = wizard.getScene().getRoot();
			IdTextField id = nodes(root, IdTextField.class).get(0);
			id.setText("new-rd");
			nodes(root, ComboBox.class).get(0).getSelectionModel().select(DesktopPolicyDesktopProtocol.rdp);
			TextField server = nodes(root, TextField.class).get(0);
			// A name with a space or one starting with a hyphen is refused, while rdp.corp.example
			// passes; Next stays off because an rdp policy finishes on this page.
			server.setText("rdp server");
			assertTrue(shows(wizard, "wizard.desktopPolicy.invalidRdpServer"));
			assertTrue(wizard.getFinishButton().isDisabled());
			server.setText("-rdp.corp.example");
			assertTrue(wizard.getFinishButton().isDisabled());
			server.setText("rdp.corp.example");
			assertFalse(wizard.getFinishButton().isDisabled());
			assertTrue(wizard.getNextButton().isDisabled());
			// editing the name after the server keeps rdp on Finish
			id.setText("terminal-rdp");
			// terminal-rdp is a stored policy's id, so the name check turns Finish off even with a
			// valid server.
			assertTrue(wizard.getFinishButton().isDisabled());
			id.setText("new-rdp");
			assertFalse(wizard.getFinishButton().isDisabled());
			assertTrue(wizard.getNextButton().isDisabled());
			wizard.getFinishButton().fire();
			return lastTask();
		});
		assertEquals("new-rdp", task.get("desktop_policy_id"));
		assertEquals("rdp", task.get("desktop_protocol"));
		assertEquals("rdp.corp.example", task.get("rdp_server_ip"));
	}

	@Test
	void theAttributesPageShowsEachTimeInItsLargestWholeUnitAndRescalesOnAUnitChange() throws Exception {
		fx(() -> {
			// The stored rdp policy is switched to vdi with pool-2 and a second time of 45
			// minutes, so the wizard walks the list pages; the stored first time of 90 minutes
			// stays in minutes because 90 is not a whole number of hours.
			DPolicyWizardData data = new DPolicyWizardData(stored("terminal-rdp"));
			data.setDesktop_protocol(DesktopPolicyDesktopProtocol.vdi);
			data.setPoolId("pool-2");
			data.setSecondOperationWhen(45L);
			ModifyDPolicyWizard wizard = open(new ModifyDPolicyWizard(null, null, data));
			nextToAttributes(wizard);
			assertEquals("90", this.<LongTextField>node(wizard, "textFieldFirstOpWhen").getText());
			assertTrue(this.<RadioButton>node(wizard, "minFirstRB").isSelected());
			assertEquals("45", this.<LongTextField>node(wizard, "textFieldSecondOpWhen").getText());
			assertTrue(this.<RadioButton>node(wizard, "minSecondRB").isSelected());

			// Changing the unit keeps the text 90 and rescales the held value: 90 × 60 = 5400 for
			// hours, 90 × 1440 = 129600 for days, and 90 again for minutes.
			this.<RadioButton>node(wizard, "hourFirstRB").setSelected(true);
			assertEquals(90L * 60, data.getFirstOperationWhen());
			this.<RadioButton>node(wizard, "dayFirstRB").setSelected(true);
			assertEquals(90L * 1440, data.getFirstOperationWhen());
			this.<RadioButton>node(wizard, "minFirstRB").setSelected(true);
			assertEquals(90L, data.getFirstOperationWhen());
		});
	}
}
