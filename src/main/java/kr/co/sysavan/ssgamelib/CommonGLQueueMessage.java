package kr.co.sysavan.ssgamelib;

/**
 * Hands a callback to the thread the native game runs on (the GL thread). Each bridge keeps one,
 * given by GameActivity, and runs its native callbacks through it.
 */
public interface CommonGLQueueMessage {
	/**
	 * Callers here pass runnables that call native methods and never wait for them to finish.
	 */
	void run(Runnable runnable);
}
