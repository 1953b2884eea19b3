package es.sellenex.dashboard.net;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import es.seldenor.dashboard.data.SeldenorException;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Posts JSON to the manager and reads its JSON answer.
 */
public class NetClientPost {

	private static final HttpClient client = HttpClient.newHttpClient();
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * POSTs json to server + path with the session cookie, when there is one, and reads the
	 * answer with typeRef. A call that can't be made, an answer that isn't 2xx or an answer of
	 * another shape throws SeldenorException, whose message holds the manager's answer.
	 */
	public static <T> T callUrlResult(String server, String path, String json, TypeReference<T> typeRef, String cookie) throws SeldenorException {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server + path))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(json));
		if (cookie != null) {
			request.header("Cookie", cookie);
		}
		HttpResponse<String> response;
		try {
			response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException | IllegalArgumentException ex) {
			throw new SeldenorException("Could not call " + server + path, ex);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new SeldenorException("Interrupted calling " + server + path, ex);
		}
		if (response.statusCode() / 100 != 2) {
			throw new SeldenorException(path + " answered " + response.statusCode() + ": " + response.body());
		}
		try {
			return mapper.readValue(response.body(), typeRef);
		} catch (JsonProcessingException ex) {
			throw new SeldenorException("Unexpected answer from " + path, ex);
		}
	}
}
