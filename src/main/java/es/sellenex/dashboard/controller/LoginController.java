package es.sellenex.dashboard.controller;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.sellenex.dashboard.net.NetClientPost;
import es.sellenex.dashboard.tasks.TaskResult;
import es.seldenor.dashboard.data.SeldenorException;

/**
 * Signs in to the manager and keeps its address and the session cookie for every later call.
 */
public class LoginController {

	private static final LoginController instance = new LoginController();

	private String server;
	private String cookie;

	public static LoginController getInstance() {
		return instance;
	}

	/**
	 * Calls the manager's login. The manager answers with the session id, which later calls send
	 * as the cookie "session". A refusal throws SeldenorException with the manager's answer.
	 */
	public void login(String server, String user, String password) throws SeldenorException {
		String json = new ObjectMapper().createObjectNode().put("user", user).put("password", password).toString();
		TaskResult result = NetClientPost.callUrlResult(server, "login", json, new TypeReference<TaskResult>() {}, null);
		this.server = server;
		this.cookie = "session=" + result.getMessage();
	}

	public String getServer() {
		return server;
	}

	public String getCookie() {
		return cookie;
	}
}
