package es.sellenex.dashboard.eventHandlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import es.sellenex.dashboard.FxSupport;
import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.data.DataWarehouse;
import es.seldenor.dashboard.beans.Guest;
import es.seldenor.dashboard.beans.GuestInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javafx.event.ActionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OpenConsoleHandlerTest {

	/** Where the Spice client stand-in, copied to target/spicy/spicy by the build, logs its arguments. */
	private static final Path LOG = Path.of("target/spicy/spicy.log");

	@BeforeEach
	void signInAndClearTheLog() throws Exception {
		FxSupport.signIn();
		Files.deleteIfExists(LOG);
	}

	@AfterEach
	void closeWindows() throws Exception {
		FxSupport.closeWindows();
	}

	@Test
	void oneGuestOpensItsConsoleWithTheManagersAddress() throws Exception {
		Guest guest = guest("guest-1");
		FxSupport.fx(() -> new OpenConsoleHandler(guest).handle(new ActionEvent()));

		assertEquals(List.of("-h 127.0.0.1 -p 5901 -w pw-one --title guest-1"), waitForLines(1));
		assertEquals(List.of(), FxSupport.closeWindows());
	}

	@Test
	void severalGuestsOpenOneConsoleEach() throws Exception {
		Map<String, GuestInfo> infos = new TreeMap<String, GuestInfo>();
		for (String id : List.of("guest-2", "guest-3")) {
			infos.put(id, DataWarehouse.getInstance().getGuestInfoFromManager(guest(id), LoginController.getInstance().getCookie()));
		}
		FxSupport.fx(() -> new OpenConsoleHandler(infos).handle(new ActionEvent()));

		List<String> lines = waitForLines(2);
		assertEquals(2, lines.size(), lines.toString());
		assertEquals(Set.of("-h 127.0.0.1 -p 5902 -w pw-two --title guest-2", "-h 127.0.0.1 -p 5903 -w pw-three --title guest-3"),
				Set.copyOf(lines));
		assertEquals(List.of(), FxSupport.closeWindows());
	}

	@Test
	void aGuestTheManagerDoesNotKnowShowsAnAlertAndOpensNothing() throws Exception {
		Guest unknown = new Guest();
		unknown.setId("guest-9");
		FxSupport.fx(() -> new OpenConsoleHandler(unknown).handle(new ActionEvent()));

		assertEquals(List.of("Could not execute openConsole"), FxSupport.closeWindows());
		Thread.sleep(1000); // time enough for a console that was wrongly started to write its line
		assertFalse(Files.exists(LOG), () -> "a console was started: " + read());
	}

	private static Guest guest(String id) {
		return DataWarehouse.getInstance().getGuests().stream().filter(g -> id.equals(g.getId())).findFirst().orElseThrow();
	}

	/** The log's complete lines once it holds at least count of them, or what it holds after ~10 s. */
	private static List<String> waitForLines(int count) throws Exception {
		long end = System.currentTimeMillis() + 10_000;
		List<String> lines = read();
		while (lines.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			lines = read();
		}
		Thread.sleep(200); // let a wrongly started extra console show up too
		return read();
	}

	private static List<String> read() {
		try {
			if (!Files.exists(LOG)) {
				return List.of();
			}
			// only whole lines: a line still being written is left for the next poll
			String text = Files.readString(LOG);
			String whole = text.substring(0, text.lastIndexOf('\n') + 1);
			return whole.isEmpty() ? List.of() : List.of(whole.split("\n"));
		} catch (java.io.IOException ex) {
			throw new java.io.UncheckedIOException(ex);
		}
	}
}
