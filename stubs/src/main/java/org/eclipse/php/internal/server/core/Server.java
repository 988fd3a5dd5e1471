/*
 * Stand-in for PDT's Server: a PHP server with a name, a base URL and
 * attributes.
 */
package org.eclipse.php.internal.server.core;

import java.util.HashMap;
import java.util.Map;

public class Server {

	private final String name;
	private final String baseURL;
	private final Map<String, String> attributes = new HashMap<String, String>();

	public Server(String name, String baseURL) {
		this.name = name;
		this.baseURL = baseURL;
	}

	public String getName() {
		return name;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public String getAttribute(String key, String defaultValue) {
		String value = attributes.get(key);
		return value != null ? value : defaultValue;
	}
}
