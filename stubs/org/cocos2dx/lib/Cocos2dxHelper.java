package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's helper (a host program, not rebuilt): only the listener
 * that the game's activity implements.
 */
public class Cocos2dxHelper {

	public interface Cocos2dxHelperListener {
		void runOnGLThread(Runnable runnable);
	}
}
