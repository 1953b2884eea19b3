/*
 * Checks sign-in against the in-process manager server. It confirms that the lists load, that a
 * wrong password is refused with the manager's message, and that a forged session cookie gets a
 * 401. Each test calls FxSupport.signIn itself, so the LoginController and DataWarehouse
 * singletons hold a live session before each check, whatever order the tests run in.
 */
package es.sellenex.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.data.DataWarehouse;
import es.seldenor.dashboard.beans.Guest;
import es.seldenor.dashboard.data.SeldenorException;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SignInTest {

	@Test
	void signsInAndLoadsTheManagersLists() throws Exception {
		FxSupport.signIn();
		DataWarehouse data = DataWarehouse.getInstance();
		// List.copyOf keeps the key set's iteration order, so this also checks that the host map
		// yields host-1 before host-2.
		assertEquals(List.of("host-1", "host-2"), List.copyOf(data.getHostObjects().keySet()));
		assertEquals(List.of("guest-1", "guest-2", "guest-3"), data.getGuests().stream().map(Guest::getId).collect(Collectors.toList()));
		assertEquals(List.of("office-vdi", "terminal-rdp"),
				data.getDesktopPolicies().stream().map(p -> p.getDesktop_policy_id()).collect(Collectors.toList()));
		assertEquals(2, data.getPools().size());
		assertEquals(2, data.getTemplates().size());
		assertEquals(2, data.getVolumes().size());
	}

	@Test
	void aWrongPasswordIsRefusedWithTheManagersAnswer() throws Exception {
		FxSupport.signIn();
		SeldenorException refused = assertThrows(SeldenorException.class,
				() -> LoginController.getInstance().login(FxSupport.server(), "admin", "wrong"));
		assertTrue(refused.getMessage().contains("Wrong user or password"), refused.getMessage());
	}

	@Test
	void aCallWithoutTheSessionIsRefused() throws Exception {
		FxSupport.signIn();
		// "session=forged" is not among the ids the server handed out, so the list calls are
		// answered with status 401, and load turns that into a SeldenorException.
		SeldenorException refused = assertThrows(SeldenorException.class, () -> DataWarehouse.getInstance().load("session=forged"));
		assertTrue(refused.getMessage().contains("401"), refused.getMessage());
	}
}
