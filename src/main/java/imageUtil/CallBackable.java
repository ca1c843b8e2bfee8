package imageUtil;

/**
 * Receives the result of a background job (an HTTP body, a file path, or a plain "done" mark).
 */
public interface CallBackable {
	void callback(String result);
}
