/*
 * Holds the dashboard's copy of the manager's hosts, guests, desktop policies, pools, templates
 * and volumes, and asks the manager for details of one host or guest. Every request goes through
 * call(), which posts a JSON object to the server that LoginController kept at sign-in and reads
 * the answer into the requested type, so login must have succeeded first. load() refills all six
 * collections, and the getters hand out the held collections themselves. The host map is cleared
 * and refilled in place, while each list is replaced by a new one, so a caller holding an old list
 * keeps the old data.
 */
package es.sellenex.dashboard.data;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import es.sellenex.dashboard.controller.LoginController;
import es.sellenex.dashboard.net.NetClientPost;
import es.seldenor.dashboard.beans.DesktopPolicyInfo;
import es.seldenor.dashboard.beans.Guest;
import es.seldenor.dashboard.beans.GuestInfo;
import es.seldenor.dashboard.beans.Host;
import es.seldenor.dashboard.beans.HostInfo;
import es.seldenor.dashboard.beans.Pool;
import es.seldenor.dashboard.beans.Template;
import es.seldenor.dashboard.beans.Volume;
import es.seldenor.dashboard.data.SeldenorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The dashboard's copy of the manager's data, loaded after sign-in, and the calls that ask the
 * manager about one host or guest.
 */
public class DataWarehouse {

	private static final DataWarehouse instance = new DataWarehouse();

	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Keyed by host id, so a TreeMap keeps hosts in id order, and a later host with the same id
	 * replaces the earlier one.
	 */
	private final Map<String, Host> hostObjects = new TreeMap<String, Host>();
	private List<Guest> guests = new ArrayList<Guest>();
	private List<DesktopPolicyInfo> desktopPolicies = new ArrayList<DesktopPolicyInfo>();
	private List<Pool> pools = new ArrayList<Pool>();
	private List<Template> templates = new ArrayList<Template>();
	private List<Volume> volumes = new ArrayList<Volume>();

	public static DataWarehouse getInstance() {
		return instance;
	}

	/**
	 * Loads every list from the manager, replacing what was held.
	 */
	public void load(String cookie) throws SeldenorException {
		// The map is cleared before the hosts call, so a throw there leaves it empty; a throw from
		// any later call leaves the collections before it reloaded and those after it as they
		// were.
		hostObjects.clear();
		for (Host host : call("hosts/list", mapper.createObjectNode(), new TypeReference<List<Host>>() {}, cookie)) {
			hostObjects.put(host.getId(), host);
		}
		guests = call("guests/list", mapper.createObjectNode(), new TypeReference<List<Guest>>() {}, cookie);
		loadDesktopPolicies(cookie);
		pools = call("pools/list", mapper.createObjectNode(), new TypeReference<List<Pool>>() {}, cookie);
		templates = call("templates/list", mapper.createObjectNode(), new TypeReference<List<Template>>() {}, cookie);
		volumes = call("volumes/list", mapper.createObjectNode(), new TypeReference<List<Volume>>() {}, cookie);
	}

	/**
	 * Also called on its own to refresh just the policies; it stores the new list and returns that
	 * same list.
	 */
	public List<DesktopPolicyInfo> loadDesktopPolicies(String cookie) throws SeldenorException {
		desktopPolicies = call("dpolicies/list", mapper.createObjectNode(), new TypeReference<List<DesktopPolicyInfo>>() {}, cookie);
		return desktopPolicies;
	}

	public HostInfo getHostInfoFromManager(Host host, String cookie) throws SeldenorException {
		return call("hosts/info", mapper.createObjectNode().put("host_id", host.getId()), new TypeReference<HostInfo>() {}, cookie);
	}

	public GuestInfo getGuestInfoFromManager(Guest guest, String cookie) throws SeldenorException {
		return call("guests/info", mapper.createObjectNode().put("guest_id", guest.getId()), new TypeReference<GuestInfo>() {}, cookie);
	}

	/**
	 * Every request takes the server from LoginController, while the cookie is passed in by the
	 * caller.
	 */
	private <T> T call(String path, ObjectNode request, TypeReference<T> typeRef, String cookie) throws SeldenorException {
		return NetClientPost.callUrlResult(LoginController.getInstance().getServer(), path, request.toString(), typeRef, cookie);
	}

	public Map<String, Host> getHostObjects() {
		return hostObjects;
	}

	public List<Guest> getGuests() {
		return guests;
	}

	public List<DesktopPolicyInfo> getDesktopPolicies() {
		return desktopPolicies;
	}

	public List<Pool> getPools() {
		return pools;
	}

	public List<Template> getTemplates() {
		return templates;
	}

	public List<Volume> getVolumes() {
		return volumes;
	}
}
