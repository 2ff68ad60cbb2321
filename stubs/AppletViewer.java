// Stands in for the browser's Java plug-in and the page around the applet: a frame holding new Start(),
// the AppletStub and AppletContext (parameters from the command line, code base, images and sounds (the sounds played printed),
// showDocument and the page's JavaScript requests printed), init/start, stop/destroy when the frame
// closes, and the page's JavaScript calls into the applet, given as options:
//   java AppletViewer [name=value ...] [--channel c] [--login nick pw] [--login-nojoin nick pw]
//                     [--advert contentID feedID] [--resource tag file] [--has-groups]
// name=value are the applet parameters (host, port, channel, debug, width, height, codebase).

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class AppletViewer implements AppletStub, AppletContext {
	private final Hashtable params = new Hashtable();
	private final Hashtable streams = new Hashtable();
	private final Start applet = new Start();
	private URL codeBase;
	private Frame frame;

	public static void main(String[] args) throws Exception {
		AppletViewer viewer = new AppletViewer();
		Vector calls = new Vector();
		for (int i = 0; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			if (args[i].startsWith("--")) {
				int n = args[i].equals("--login") || args[i].equals("--login-nojoin") || args[i].equals("--advert") || args[i].equals("--resource") ? 2 : args[i].equals("--channel") ? 1 : 0;
				String[] call = new String[n + 1];
				for (int k = 0; k <= n; k++)
					call[k] = args[i + k];
				i += n;
				calls.addElement(call);
			} else if (eq > 0) viewer.params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		viewer.open();
		for (int i = 0; i < calls.size(); i++)
			viewer.call((String[]) calls.elementAt(i));
	}

	private void open() throws Exception {
		String base = getParameter("codebase");
		codeBase = base != null ? new URL(base) : new File("src/main/resources/").getAbsoluteFile().toURI().toURL();
		ServiceManagerStub.install();
		applet.setStub(this);
		frame = new Frame(getClass().getName());
		frame.add(applet);
		frame.setSize(AppletHost.parseIntOrDefault(getParameter("width"), 400), AppletHost.parseIntOrDefault(getParameter("height"), 300));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		applet.init();
		frame.setVisible(true);
		applet.start();
	}

	/** The page's JavaScript calling the applet. */
	private void call(String[] call) throws Exception {
		System.out.println("page: " + String.join(" ", call));
		if (call[0].equals("--channel")) System.out.println("setSuggestedChannel: " + applet.setSuggestedChannel(call[1]));
		else if (call[0].equals("--login")) applet.tryAutoLogin(call[1], call[2]);
		else if (call[0].equals("--login-nojoin")) applet.tryAutoLoginWithoutJoin(call[1], call[2]);
		else if (call[0].equals("--advert")) applet.receiveAdvertAsync(call[1], call[2]);
		else if (call[0].equals("--resource")) applet.resourceLoaded(call[1], java.nio.file.Files.readAllBytes(new File(call[2]).toPath()));
		else if (call[0].equals("--has-groups")) System.out.println("hasActiveGroups: " + applet.hasActiveGroups());
	}

	private void close() {
		System.out.println("page unload, hasActiveGroups: " + applet.hasActiveGroups());
		applet.stop();
		applet.destroy();
		frame.dispose();
		System.exit(0);
	}

	// ---- AppletStub

	public boolean isActive() {
		return frame != null && frame.isDisplayable();
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return (String) params.get(name.toLowerCase());
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		frame.setSize(width, height);
	}

	// ---- AppletContext

	public AudioClip getAudioClip(final URL url) {
		final AudioClip clip = Applet.newAudioClip(url);
		return new AudioClip() { // prints the sounds it plays
			public void play() {
				System.out.println("play: " + url);
				clip.play();
			}

			public void loop() {
				clip.loop();
			}

			public void stop() {
				clip.stop();
			}
		};
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return applet;
	}

	public Enumeration getApplets() {
		Vector v = new Vector();
		v.addElement(applet);
		return v.elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		if ("javascript".equals(url.getProtocol())) System.out.println("javascript: " + url.toString().substring(11));
		else System.out.println("showDocument: " + url + " (" + target + ")");
	}

	public void showStatus(String status) {
		frame.setTitle(status);
	}

	public void setStream(String key, InputStream stream) {
		if (stream == null) streams.remove(key);
		else streams.put(key, stream);
	}

	public InputStream getStream(String key) {
		return (InputStream) streams.get(key);
	}

	public Iterator getStreamKeys() {
		return streams.keySet().iterator();
	}
}
