/**
 * Applet entry point built on AppletHost. The four lifecycle hooks (init, start, stop and destroy)
 * and both auto-login methods each call into the host inside a try block. Any Throwable is caught
 * and logged with a message specific to that method, so nothing propagates to the applet
 * container. destroy closes everything before removing listeners. The remaining public methods
 * forward directly to host methods without catching errors.
 */
public class Start extends AppletHost {

	public Start() {
		super(null, 0);
	}

	public boolean hasActiveGroups() {
		return super.hasPanels();
	}

	@Override
	public void resourceLoaded(String tag, Object data) {
		super.resourceLoaded(tag, data);
	}

	public void tryAutoLogin(String username, String password) {
		try {
			super.loginAndJoin(username, password);
		} catch (Throwable t) {
			logError(StringTable.lookup(66342), t, null);
		}
	}

	public void tryAutoLoginWithoutJoin(String username, String password) {
		try {
			super.loginWithoutJoin(username, password);
		} catch (Throwable t) {
			logError(StringTable.lookup(66321), t, null);
		}
	}

	@Override
	public void init() {
		try {
			initialize();
		} catch (Throwable t) {
			logError(StringTable.lookup(-21020), t, null);
		}
	}

	@Override
	public void start() {
		try {
			connect();
		} catch (Throwable t) {
			logError(StringTable.lookup(-20811), t, null);
		}
	}

	@Override
	public void stop() {
		try {
			shutdown();
		} catch (Throwable t) {
			logError(StringTable.lookup(66316), t, null);
		}
	}

	@Override
	public void destroy() {
		try {
			closeAll();
			removeListeners();
		} catch (Throwable t) {
			logError(StringTable.lookup(66308), t, null);
		}
	}

	public void receiveAdvertAsync(String contentID, String feedID) {
		setAdvert(contentID, feedID);
	}

	public boolean setSuggestedChannel(String label) {
		return suggestChannel(label);
	}

}
