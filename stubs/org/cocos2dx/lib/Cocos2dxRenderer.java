package org.cocos2dx.lib;

import org.json.JSONObject;

/**
 * Stand-in for the cocos2d-x engine's renderer (a host program, not rebuilt): it keeps the env
 * JSON that the native game reads at start and draws nothing.
 */
public class Cocos2dxRenderer {

	private final JSONObject envJson;

	public Cocos2dxRenderer(JSONObject envJson) {
		this.envJson = envJson;
	}

	public JSONObject getEnvJson() {
		return envJson;
	}
}
