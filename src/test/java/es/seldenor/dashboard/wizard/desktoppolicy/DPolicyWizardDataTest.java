/*
 * Checks how DPolicyWizardData reads a policy parsed from the manager's JSON: which string values
 * turn its flags on or off, and how the IP range comes from the parameters list.
 */
package es.seldenor.dashboard.wizard.desktoppolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import es.seldenor.dashboard.beans.DesktopPolicyInfo;

import org.junit.jupiter.api.Test;

/**
 * How DPolicyWizardData reads a policy as the manager lists it.
 */
class DPolicyWizardDataTest {

	private static DPolicyWizardData read(String json) throws Exception {
		return new DPolicyWizardData(new ObjectMapper().readValue(json, DesktopPolicyInfo.class));
	}

	@Test
	void onlyTheExactWordsTurnTheFlags() throws Exception {
		// The upper-case values show that only the exact lowercase words count, while fields left
		// out take their defaults.
		DPolicyWizardData data = read("{\"enable_printing\":\"false\",\"enable_usb_redir\":\"FALSE\","
				+ "\"enable_multiple_clients\":\"TRUE\",\"disable_legacy_sso\":\"true\"}");
		assertFalse(data.enable_printing().get());
		assertTrue(data.enable_usb_redir().get(), "only \"false\" turns an enable flag off");
		assertTrue(data.enable_audio_record().get(), "an absent enable flag is on");
		assertFalse(data.enable_multiple_clients().get(), "only \"true\" turns multiple clients on");
		assertTrue(data.disableLegacySSOProperty().get());
		assertFalse(read("{}").disableLegacySSOProperty().get(), "an absent SSO flag is off");
	}

	@Test
	void theIpRangeComesFromTheIpParameterPattern() throws Exception {
		// Only the parameter named ip gives the range: its two numbers in braces become start 10
		// and end 20, and the mac entry's 30 and 40 are not used.
		DPolicyWizardData data = read("{\"parameters\":[{\"name\":\"ip\",\"pattern\":\"\\\\n{10,20}\"},"
				+ "{\"name\":\"mac\",\"pattern\":\"\\\\n{30,40}\"}]}");
		assertEquals(10L, data.getIpStart());
		assertEquals(20L, data.getIpEnd());
		DPolicyWizardData other = read("{\"parameters\":[{\"name\":\"ip\",\"pattern\":\"10-20\"}]}");
		assertEquals(0L, other.getIpStart(), "a pattern of another form gives no range");
	}
}
