/**
 * What the client's parts (info bars, animations, display panels, page windows) need from the
 * client: its images, the browser and arrival notices. Implemented by AppletHost.
 */
public interface ClientContext {
	CachedImage getImage(String name);

	CachedImage loadImage(String name);

	void showDocument(String url);

	void notifyArrival(String name);
}
