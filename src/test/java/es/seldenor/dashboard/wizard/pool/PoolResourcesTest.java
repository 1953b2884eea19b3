/*
 * Drives the pool-modify wizard through its scene and checks its resource page against the data
 * loaded from the in-process manager server. Before each test, the session is signed in and the
 * shared DataWarehouse reloaded. After each test, every window is closed so no wizard carries
 * over. Each wizard action and read runs inside FxSupport.fx on the JavaFX thread, which waits for
 * it. The two tests that press Finish then read the last task held by TaskControllerSeldenor and
 * compare chosen keys of it.
 */
package es.seldenor.dashboard.wizard.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.nologin.javafx.components.LongTextField;
import es.sellenex.dashboard.FxSupport;
import es.sellenex.dashboard.data.DataWarehouse;
import es.sellenex.dashboard.util.I18n;
import es.seldenor.dashboard.beans.Host;
import es.seldenor.dashboard.beans.Pool;
import es.seldenor.dashboard.controller.TaskControllerSeldenor;

import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PoolResourcesTest {

	/**
	 * Set by open and read by every helper, so the helpers are only usable after open has run in
	 * the same test.
	 */
	private ModifyPoolWizard wizard;

	@BeforeEach
	void signIn() throws Exception {
		// FxSupport starts the toolkit and the server only on its first call, but it signs in and
		// reloads the data on every call.
		FxSupport.signIn();
	}

	@AfterEach
	void close() throws Exception {
		// The alert texts this returns are ignored, so an alert left open does not fail these
		// tests.
		FxSupport.closeWindows();
	}

	private static Pool pool1() {
		// orElseThrow raises NoSuchElementException when the loaded pools have no "pool-1", so the
		// test fails before the wizard opens.
		return DataWarehouse.getInstance().getPools().stream().filter(p -> "pool-1".equals(p.getPool_id())).findFirst().orElseThrow();
	}

	/** Opens the wizard as the program does; show() runs the page's nextLoadAction. */
	private void open(Pool pool) throws Exception {
		FxSupport.fx(() -> {
			// Building and showing inside one fx call means open returns only after show has
			// finished on the FX thread, so callers can look up the filled fields at once.
			wizard = new ModifyPoolWizard(null, null, new PoolData(pool));
			wizard.show();
		});
	}

	private LongTextField field(String id) {
		// lookup gives the first node with that id or null. A null makes text() throw
		// NullPointerException, and a node of another class fails the cast.
		return (LongTextField) wizard.getScene().lookup("#" + id);
	}

	private String text(String id) {
		return field(id).getText();
	}

	/** The page is valid: no message and Finish on. */
	private void assertValid() {
		// Only visibility is checked here, so any message at all counts as a refusal.
		assertFalse(((Label) wizard.getScene().lookup("#checkLabel")).isVisible());
		assertFalse(wizard.getFinishButton().isDisabled());
	}

	/** The page shows the message of that key and keeps Finish off. */
	private void assertRefused(String key) {
		Label label = (Label) wizard.getScene().lookup("#checkLabel");
		assertTrue(label.isVisible(), "no message shown, expected " + key);
		// Compared with I18n.tr of the key rather than a fixed text, so the check holds in
		// whatever language is loaded.
		assertEquals(I18n.tr(key), label.getText());
		assertTrue(wizard.getFinishButton().isDisabled());
	}

	@Test
	void editingTheFactorAndFinishingSendsThePoolModifyTask() throws Exception {
		open(pool1());
		FxSupport.fx(() -> {
			// Blocks of 2 vCPUs and 4 vRAM, factor 4, required 2x4 = 8 and 4x4 = 16, priority 3.
			assertEquals(List.of("2", "4", "4", "8", "16", "3"),
					List.of(text("textFieldGranularityVcpus"), text("textFieldGranularityVram"), text("textFieldMultiplyFactor"),
							text("textFieldRequiredVcpus"), text("textFieldRequiredVram"), text("textFieldPriority")));
			assertValid();
			// With the factor at 3, the required values become 2x3 = 6 and 4x3 = 12, read within
			// the same fx call.
			field("textFieldMultiplyFactor").setText("3");
			assertEquals("6", text("textFieldRequiredVcpus"));
			assertEquals("12", text("textFieldRequiredVram"));
			wizard.getFinishButton().fire();
		});
		// Read after fx has returned, so this relies on Finish having recorded the task during
		// fire(). The last entry is taken as the one just sent.
		List<Map<String, Object>> tasks = TaskControllerSeldenor.getInstance().getTasks();
		Map<String, Object> task = tasks.get(tasks.size() - 1);
		// The numbers are Integer and retries is the string "0". assertEquals would fail on a Long
		// or a number, so the value types are checked too. Keys not listed, such as id, are not
		// compared.
		Map<String, Object> expected = Map.of("type", "pool_modify", "pool_id", "pool-1", "required_vcpus", 6, "required_vram", 12,
				"granularity_vcpus", 2, "granularity_vram", 4, "priority", 3, "retries", "0", "repeat", "never");
		expected.forEach((key, value) -> assertEquals(value, task.get(key), key));
		assertTrue(TaskControllerSeldenor.getInstance().isSessionTask((String) task.get("id")));
		// isShowing is read on the FX thread after Finish. False means the wizard closed itself.
		assertFalse(FxSupport.fx(() -> wizard.isShowing()));
	}

	@Test
	void aPoolWithRequiredValuesEnteredByHandOpensInManualModeAndKeepsThem() throws Exception {
		// A pool built by hand with blocks of 1. The required values 6 and 20 would need factors 6
		// and 20, which differ, and no multiply factor is set.
		Pool pool = new Pool();
		pool.setPool_id("pool-1");
		pool.setHosts(List.of("host-1", "host-2"));
		pool.setGranularity_vcpus(1L);
		pool.setGranularity_vram(1L);
		pool.setRequired_vcpus(6L);
		pool.setRequired_vram(20L);
		pool.setPriority(2L);
		open(pool);
		FxSupport.fx(() -> {
			assertTrue(((CheckBox) wizard.getScene().lookup("#checkBoxManualValues")).isSelected());
			assertEquals("6", text("textFieldRequiredVcpus"));
			assertEquals("20", text("textFieldRequiredVram"));
			assertValid();
			wizard.getFinishButton().fire();
		});
		List<Map<String, Object>> tasks = TaskControllerSeldenor.getInstance().getTasks();
		// The 20 entered by hand reaches the task unchanged.
		assertEquals(20, tasks.get(tasks.size() - 1).get("required_vram"));
	}

	@Test
	void blocksAreBoundByTheSmallestHostAndRequiredValuesByTheHostsTotal() throws Exception {
		open(pool1());
		FxSupport.fx(() -> {
			// A factor of 1 makes each required value equal its block, so only the block limits
			// are in play.
			field("textFieldMultiplyFactor").setText("1");
			// host-2 has 8 vCPUs: a block of 9 can't fit on it, a block of 8 can
			field("textFieldGranularityVcpus").setText("9");
			assertRefused("Vcpus_block_reservation_value_exceeds_maximum_available_from_hosts");
			// While the block is refused, the required vCPUs field is left empty rather than
			// showing 9.
			assertEquals("", text("textFieldRequiredVcpus"));
			field("textFieldGranularityVcpus").setText("8");
			assertEquals("8", text("textFieldRequiredVcpus"));
			assertValid();
			// host-1 and host-2 together have 16 + 8 = 24 vCPUs
			((CheckBox) wizard.getScene().lookup("#checkBoxManualValues")).setSelected(true);
			field("textFieldRequiredVcpus").setText("24");
			assertValid();
			field("textFieldRequiredVcpus").setText("25");
			// 25 is one more than the 24 the two hosts hold, so it is refused.
			assertRefused("Required_vcpus_exceeds_maximum_available_from_hosts");
		});
	}

	@Test
	void manualModeFreesTheRequiredValuesAndAutomaticModeDerivesThemFromTheBlocks() throws Exception {
		open(pool1());
		FxSupport.fx(() -> {
			((CheckBox) wizard.getScene().lookup("#checkBoxManualValues")).setSelected(true);
			for (String id : List.of("textFieldGranularityVcpus", "textFieldGranularityVram")) {
				assertEquals("1", text(id), id);
				assertTrue(field(id).isDisabled(), id);
			}
			assertTrue(field("textFieldMultiplyFactor").isDisabled());
			assertFalse(field("textFieldRequiredVcpus").isDisabled());
			assertFalse(field("textFieldRequiredVram").isDisabled());
			// the required values are kept and any value fits a block of 1
			assertEquals("8", text("textFieldRequiredVcpus"));
			field("textFieldRequiredVcpus").setText("7");
			field("textFieldRequiredVram").setText("13");
			assertValid();

			((CheckBox) wizard.getScene().lookup("#checkBoxManualValues")).setSelected(false);
			assertTrue(field("textFieldRequiredVcpus").isDisabled());
			assertFalse(field("textFieldGranularityVcpus").isDisabled());
			field("textFieldGranularityVcpus").setText("3");
			field("textFieldGranularityVram").setText("5");
			// factor 4 was kept: required = block x factor
			assertEquals("12", text("textFieldRequiredVcpus"));
			assertEquals("20", text("textFieldRequiredVram"));
			assertValid();
		});
	}

	@Test
	void priorityMustBeGivenAndAtMostFive() throws Exception {
		open(pool1());
		FxSupport.fx(() -> {
			field("textFieldPriority").setText("5");
			assertValid();
			field("textFieldPriority").setText("6");
			assertRefused("Priority_maximum_value_is_5");
			// An empty field gets a message of its own, not the maximum one.
			field("textFieldPriority").setText("");
			assertRefused("Introduce_priority_value");
		});
	}

	@Test
	void aHostTheManagerDoesNotKnowFallsBackToTheFixedLimits() throws Exception {
		// host-9 is added to the shared warehouse with only an id, and the finally block removes
		// it even when an assertion fails.
		Host unknown = new Host();
		unknown.setId("host-9");
		DataWarehouse.getInstance().getHostObjects().put("host-9", unknown);
		try {
			// The resource values are copied from pool-1, but host-2 is swapped for host-9.
			Pool source = pool1();
			Pool pool = new Pool();
			pool.setPool_id("pool-1");
			pool.setHosts(List.of("host-1", "host-9"));
			pool.setGranularity_vcpus(source.getGranularity_vcpus());
			pool.setGranularity_vram(source.getGranularity_vram());
			pool.setRequired_vcpus(source.getRequired_vcpus());
			pool.setRequired_vram(source.getRequired_vram());
			pool.setPriority(source.getPriority());
			open(pool);
			FxSupport.fx(() -> {
				field("textFieldMultiplyFactor").setText("1");
				// host-1 alone (16 vCPUs, 64 vRAM) would refuse these; the fallback 50 / 200 takes them
				field("textFieldGranularityVcpus").setText("20");
				field("textFieldGranularityVram").setText("100");
				assertEquals("20", text("textFieldRequiredVcpus"));
				assertEquals("100", text("textFieldRequiredVram"));
				assertValid();
				// 51 exceeds the fallback of 50 vCPUs, so the block is refused.
				field("textFieldGranularityVcpus").setText("51");
				assertRefused("Vcpus_block_reservation_value_exceeds_maximum_available_from_hosts");
			});
		} finally {
			DataWarehouse.getInstance().getHostObjects().remove("host-9");
		}
	}
}
