import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The client's core: applet lifecycle, the connection to the chat server, the dispatch of the
 * server's messages to the windows, the window registry, resources and shared helpers.
 *
 * Wire protocol: a TCP connection to the applet parameters "host" and "port"; every message in
 * either direction is an ObjectTree written as one line (ObjectTree.write / read).
 */
public class AppletHost extends Applet implements ClientContext, Localizer {

	// ---- protocol names (the server stand-in uses the same)
	public static final String LOGIN = "login", JOIN = "join", LEAVE = "leave", INPUT = "input", RAW = "raw";
	public static final String DIALOG = "dialog", WINDOW = "window", SELECT = "select", CLICK = "click";
	public static final String WELCOME = "welcome", REFUSED = "refused", OPEN = "open", CLOSE = "close";
	public static final String TEXT = "text", USERS = "users", RESULT = "result", CONFIG = "config";
	public static final String NICK = "nick", PASSWORD = "password", CHANNEL = "channel", USER = "user";
	public static final String LABEL = "label", ID = "id", MODE = "mode", FLAG = "flag", COUNT = "count";
	public static final String RELOAD = "reload", SAVE = "save", PROFILE = "profile";
	public static final String FORM = "form", BOX = "box", REFRESH = "refresh", RELOAD_FORM = "reloadform", SET_VALUE = "setvalue", CLOSE_TITLE = "closetitle";
	public static final String UPDATE_TITLE = "updatetitle", CLOSE_FOR = "closefor", SAVE_FORMS = "saveforms", EDITOR = "editor", POINTS = "points", TITLE = "title";
	public static final String LIMIT = "limit", MINUS = "minus", MAX_PLUS = "maxplus", MAX_MINUS = "maxminus", DESC = "desc";
	public static final String WIDTH = "width", HEIGHT = "height", X = "x", Y = "y", PATH = "path";
	public static final String BANNER = "banner";
	public static final String PULSE = "pulse", WAVE = "wave", FIRE = "fire";
	public static final String LAYOUT = "layout", OK = "ok", CANCEL = "cancel", BACK = "back", CHOICE = "choice", HOSTS = "hosts";
	public static final String BUTTONS = "buttons", NODE = "node", REPEAT = "repeat", POLL = "poll", VOTE = "vote", POLL_END = "pollend", THEME = "theme";
	public static final String REPORT = "report", CHUNK = "chunk", VIEW = "view";
	public static final int DEFAULT_PORT = 2710;

	// ---- shared state
	public static boolean debugEnabled, debugMode2, debugPanelShown, embedded, mirrorEnabled = true, connected3;
	public static String fieldSeparator = "\u0001";
	public static String separator = fieldSeparator;
	public static CachedImage defaultComponent = new CachedImage(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
	public static PropertyChangeSupport changeSupport = new PropertyChangeSupport(new Object());
	public static int imageCounter;
	public static final Object collapsedGroupRow = new Object(), expandedGroupRow = new Object(), groupMemberRow = new Object();
	public static HoverTracker hoverTracker = new HoverTracker();

	private static final long START_NANOS = System.nanoTime(); // nanoTime() counts from class load, so 0 is "now"
	private static final Scheduler tasks = new Scheduler();
	private static final Hashtable images = new Hashtable();
	private static final Hashtable fonts = new Hashtable();
	private static final Vector frames = new Vector();
	private static AppletHost current;
	private static int alive;

	public ObjectTree rootNode = new ObjectTree("");
	public EventBus eventBus = new EventBus();
	public Hashtable panels = new Hashtable();
	public ConfigLoader settings = new ConfigLoader();
	public Tooltips appListener, tooltips;
	public TabManager tabs;
	public Scheduler commandQueue = tasks, timers = tasks;
	public String userNick = "";
	public boolean dirty;
	public int itemCount;
	public Hashtable bandedNames = new Hashtable(), checkedNames = new Hashtable(), wavingNames = new Hashtable();
	public Hashtable pulsingNames = new Hashtable(), burningNames = new Hashtable(), shadowedNames = new Hashtable();

	private String serverHost = "localhost";
	private int serverPort = DEFAULT_PORT;
	private Socket socket;
	private PrintWriter out;
	private final Vector pending = new Vector();
	private PollingThread poller;
	private CommandDialog currentPage;
	private String suggestedChannel;
	private boolean loginSent; // the server takes a JOIN after the LOGIN, so a channel suggested meanwhile is joined
	private String advert, advertLink;
	private final Hashtable labels = new Hashtable();
	private final Hashtable sounds = new Hashtable();
	private final Vector playing = new Vector();
	private final Vector highlights = new Vector();
	private final Vector observers = new Vector();
	private final Hashtable repaints = new Hashtable();

	public AppletHost(Object owner, int mode) {
		current = this;
		countApplets(1);
	}

	/** The applets on the page: the shared schedulers run while there are any. */
	private static synchronized void countApplets(int delta) {
		alive += delta;
		if (alive == 0) Scheduler.stopShared();
		else if (alive == delta) Scheduler.startShared();
	}

	// ---- lifecycle

	public void initialize() {
		current = this;
		serverHost = param("host", serverHost);
		serverPort = parseIntOrDefault(param("port", null), DEFAULT_PORT);
		suggestedChannel = param(CHANNEL, null);
		debugEnabled = "true".equals(param("debug", null));
		appListener = tooltips = new Tooltips(this);
		changeSupport.addPropertyChangeListener(appListener);
		tabs = new TabManager(this, null);
		JnlpServices.install(this);
		new ActionPanelController(this, this);
	}

	public void connect() throws Exception {
		if (socket != null) return;
		if (poller == null) poller = new PollingThread(this, this);
		Socket s = new Socket();
		s.connect(new InetSocketAddress(serverHost, serverPort), 5000);
		socket = s;
		out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
		final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		Thread reader = new Thread() {
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null;) {
						final ObjectTree message = rootNode.read(line);
						EventQueue.invokeLater(new Runnable() {
							public void run() {
								receive(message);
							}
						});
					}
				} catch (Exception e) {
					if (socket != null) logError("connection", e, serverHost);
				}
				try {
					s.close();
				} catch (Exception e) {
				}
				disconnected();
			}
		};
		reader.setDaemon(true);
		reader.start();
		synchronized (pending) {
			for (int i = 0; i < pending.size(); i++)
				out.println(pending.elementAt(i));
			pending.removeAllElements();
		}
	}

	public void shutdown() throws Exception {
		Socket s = socket;
		socket = null;
		if (s != null) s.close();
		if (poller != null) poller.stopRequested = true;
		poller = null;
		stopAllAudio();
	}

	public void closeAll() {
		Object[] pages = panels.values().toArray();
		for (int i = 0; i < pages.length; i++)
			((CommandDialog) pages[i]).dispose();
		Vector open = new Vector(frames);
		open.addAll(tabs.getProfiles()); // the info pages
		for (int i = 0; i < open.size(); i++)
			if (open.elementAt(i) instanceof Frame && ownedBy((Frame) open.elementAt(i))) ((Frame) open.elementAt(i)).dispose();
		appListener.queue.shutdown(); // the hover cards' scheduler
		countApplets(-1);
	}

	public void removeListeners() {
		if (appListener != null) changeSupport.removePropertyChangeListener(appListener);
		eventBus.unsubscribe(null, null);
	}

	private boolean ownedBy(Frame f) {
		return !(f instanceof DialogWindow) || ((DialogWindow) f).getApp() == this;
	}

	private String param(String name, String dflt) {
		String value = null;
		try {
			value = getParameter(name);
		} catch (Exception e) {
		}
		return isEmptyString(value) ? dflt : value;
	}

	private void disconnected() {
		socket = null;
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Object[] pages = panels.values().toArray();
				for (int i = 0; i < pages.length; i++)
					((CommandDialog) pages[i]).showResult("");
			}
		});
	}

	// ---- the page's calls

	public void resourceLoaded(String tag, Object data) {
		if (data instanceof byte[]) data = Toolkit.getDefaultToolkit().createImage((byte[]) data);
		if (data instanceof Image) images.put(tag, new CachedImage((Image) data));
		else if (data instanceof String) labels.put(tag, data);
		Object[] pages = panels.values().toArray();
		for (int i = 0; i < pages.length; i++)
			((CommandDialog) pages[i]).repaint();
	}

	public void loginAndJoin(String nick, String password) {
		login(nick, password, suggestedChannel == null ? "" : suggestedChannel);
	}

	public void loginWithoutJoin(String nick, String password) {
		login(nick, password, null);
	}

	private void login(String nick, String password, String join) {
		ObjectTree m = rootNode.enter(LOGIN).setString(NICK, nick).setString(PASSWORD, password);
		loginSent = true;
		if (join != null) m.setString(CHANNEL, join);
		send(m);
	}

	public boolean suggestChannel(String channel) {
		if (isEmptyString(channel)) return false;
		suggestedChannel = channel;
		if (loginSent) send(rootNode.enter(JOIN).setString(CHANNEL, channel));
		return true;
	}

	public void setAdvert(String contentID, String feedID) {
		advert = contentID;
		advertLink = feedID;
		Object[] pages = panels.values().toArray();
		for (int i = 0; i < pages.length; i++)
			showAdvert((CommandDialog) pages[i]);
	}

	private void showAdvert(CommandDialog page) {
		if (page.preview == null || advert == null) return;
		page.preview.clearLog();
		page.preview.setText(advert);
		page.preview.linkUrl = advertLink; // a click on the banner opens it
	}

	public boolean hasPanels() {
		return !panels.isEmpty();
	}

	// ---- sending

	public void send(ObjectTree message) {
		String line = message.write();
		synchronized (pending) {
			if (out == null || socket == null) pending.addElement(line);
			else out.println(line);
		}
	}

	public void sendInput(String page, String command) {
		send(rootNode.enter(INPUT).setString(CHANNEL, page).setString(TEXT, command));
	}

	public boolean sendEncoded(String payload, boolean flag, int flags) {
		send(rootNode.enter(DIALOG).setString(TEXT, payload).setBoolean(FLAG, flag).setInt(MODE, flags));
		return socket != null;
	}

	public void sendMessage(String text) {
		sendRaw(text, true);
	}

	public void sendMessage(String page, String text) {
		send(rootNode.enter(RAW).setString(CHANNEL, page).setString(TEXT, text));
	}

	public void sendRaw(String line, boolean flush) {
		send(rootNode.enter(RAW).setString(TEXT, line));
	}

	public void sendCommandWithArgs(String title, String[] names, int[] counts) {
		ObjectTree m = rootNode.enter(SELECT).setString(TEXT, title);
		for (int i = 0; i < names.length; i++) {
			m.addValue(NICK, names[i]);
			m.addValue(COUNT, new Integer(counts[i]));
		}
		send(m);
	}

	public void sendWindowState(String page, int mode, int w, int h, int x, int y) {
		send(rootNode.enter(WINDOW).setString(CHANNEL, page).setInt(MODE, mode).setInt(WIDTH, w).setInt(HEIGHT, h).setInt(X, x).setInt(Y, y));
	}

	// ---- receiving

	/** Hands one message from the server to the class that handles it. */
	public void receive(ObjectTree m) {
		String name = m.getString(CHANNEL);
		CommandDialog page = name == null ? null : getPanel(name);
		if (m.matchesName(WELCOME)) {
			userNick = m.getString(NICK);
			Vector texts = m.getValues(LABEL);
			for (int i = 0; i < texts.size(); i++) {
				ObjectTree label = (ObjectTree) texts.elementAt(i);
				labels.put(String.valueOf(label.getInt(ID)), label.getString(TEXT));
			}
		} else if (m.matchesName(REFUSED)) {
			log(m.getString(TEXT));
			showStatus(m.getString(TEXT));
			if (getCurrentPage() != null) getCurrentPage().sendText(m.getString(TEXT));
		} else if (m.matchesName(OPEN)) {
			if (page == null) page = openPage(name, m);
			activate(page);
			page.toFront();
		} else if (m.matchesName(CLOSE)) {
			if (page != null) page.dispose();
		} else if (m.matchesName(TEXT)) {
			if (page == null) page = getCurrentPage();
			if (page != null) page.submit(m.getString(TEXT), "", "", false, true, false); // kept in the transcript (unless °>hold<°)
		} else if (m.matchesName(USERS)) {
			if (page != null) {
				page.lists[0].clearItems();
				Vector users = m.getValues(USER);
				for (int i = 0; i < users.size(); i++)
					page.lists[0].addItem((String) users.elementAt(i), null, userNick.equals(users.elementAt(i)) ? page.boldFont : page.smallFont, null);
			}
		} else if (m.matchesName(RESULT)) {
			if (page != null) page.showResult(m.getString(TEXT));
		} else if (m.matchesName(CONFIG)) {
			settings.loadAll(m);
		} else if (m.matchesName(StringTable.lookup(7086)) || m.matchesName(StringTable.lookup(7126)) || m.matchesName(StringTable.lookup(7175))
				|| m.matchesName(StringTable.lookup(7230))) {
			appListener.queueMessage(m);
		} else if (m.matchesName(BANNER)) {
			if (page != null) eventBus.publish(new EncodedRef(page, m.getString(TEXT), m.getString(StringTable.lookup(22735))));
		} else if (m.matchesName(StringTable.lookup(3655)) || m.matchesName(StringTable.lookup(3827))) {
			tabs.addRecord(m);
		}
		if (m.matchesName(REPORT) && page != null) sendReport(page, m.getBoolean(FLAG));
		receiveDialog(m, page);
		if (page != null) receiveChat(m, page);
		receiveEffect(m, page);
		eventBus.publish(m);
	}

	/** The server asks for a window's transcript (a report): the report text (FLAG: title and text only), the whole text in chunks, the text in view. */
	private void sendReport(CommandDialog page, boolean light) {
		ObjectTree r = rootNode.enter(REPORT).setString(CHANNEL, page.name).setString(TEXT, page.display.getReportText(light)).setString(VIEW, page.display.getBufferedText());
		String[] chunks = page.display.getLogChunks();
		for (int i = 0; i < chunks.length; i++)
			r.addValue(CHUNK, chunks[i]);
		send(r);
	}

	/** Effects the server starts: a spotlight on a user row, a name waving (WAVE) or burning (FIRE) in the user lists, sparks in a window (FIRE with a channel). */
	private void receiveEffect(ObjectTree m, CommandDialog page) {
		String nick = m.getString(NICK);
		if (m.matchesName(PULSE) && page != null) PulseOverlay.start(page, nick, m.getBoolean(FLAG));
		else if (m.matchesName(FIRE) && page != null) page.display.setEffectState(m.getBoolean(FLAG), false);
		else if ((m.matchesName(WAVE) || m.matchesName(FIRE)) && nick != null) {
			Hashtable names = m.matchesName(WAVE) ? wavingNames : burningNames;
			if (m.getBoolean(FLAG)) names.put(nick, nick);
			else names.remove(nick);
			for (Enumeration e = panels.elements(); e.hasMoreElements();)
				((CommandDialog) e.nextElement()).lists[0].canvas.repaint();
		}
	}

	/** The server's dialogs: forms from specs, message boxes, the upkeep of open forms, the markup editor, point allocation. */
	private void receiveDialog(ObjectTree m, CommandDialog page) {
		if (m.matchesName(FORM)) showWindow(DialogWindow.openWindow(m.getString(TEXT), this), true);
		else if (m.matchesName(BOX)) DialogWindow.showDialog(m.getString(TITLE), m.getString(TEXT), this);
		else if (m.matchesName(REFRESH)) DialogWindow.refreshWindows(m, this);
		else if (m.matchesName(RELOAD_FORM)) DialogWindow.reloadWindow(m, this);
		else if (m.matchesName(SET_VALUE)) DialogWindow.setValue(m, this);
		else if (m.matchesName(CLOSE_TITLE)) DialogWindow.closeByTitle(m.getString(TITLE));
		else if (m.matchesName(UPDATE_TITLE)) DialogWindow.updateByTitle(m.getString(TITLE), m.getInt(MODE), m.getString(TEXT));
		else if (m.matchesName(CLOSE_FOR) && page != null) DialogWindow.closeFor(page, this);
		else if (m.matchesName(SAVE_FORMS)) DialogWindow.saveWindows(this);
		else if (m.matchesName(EDITOR)) {
			activate(page); // its Send fills the input of the window where it was asked for
			DialogWindow.openNew(this);
		}
		else if (m.matchesName(POINTS)) {
			Vector names = m.getValues(NICK), descs = m.getValues(DESC);
			SelectionDialog d = new SelectionDialog(names.size(), m.getInt(LIMIT), m.getInt(MINUS), m.getInt(MAX_PLUS), m.getInt(MAX_MINUS), m.getString(TITLE), this);
			for (int i = 0; i < names.size(); i++)
				d.addEntry((String) names.elementAt(i), (String) descs.elementAt(i));
		}
	}

	/** The chat window's parts: its buttons and chooser, the server's buttons, the poll; the alerts on a private line or one naming the user. */
	private void receiveChat(ObjectTree m, CommandDialog page) {
		if (m.matchesName(LAYOUT)) {
			Vector items = m.getValues(CHOICE);
			page.choice.removeAll();
			for (int i = 0; i < items.size(); i++)
				page.choice.add((String) items.elementAt(i));
			itemCount = m.getInt(HOSTS);
			page.setLayoutFlags(m.getBoolean(OK), m.getBoolean(CANCEL), m.getBoolean(BACK), m.getBoolean(TITLE), m.hasKey(COUNT), m.getInt(COUNT));
			page.showChoicePanel();
		} else if (m.matchesName(BUTTONS)) {
			page.loadButtonTheme(m.getChild(THEME));
			page.showNodes(m.getValues(NODE), m.getValues(REPEAT));
		} else if (m.matchesName(POLL)) {
			page.loadTheme(m.getChild(THEME));
			page.showDetail(m);
		} else if (m.matchesName(VOTE)) page.applyLogConfig(m);
		else if (m.matchesName(POLL_END) && m.getBoolean(FLAG)) page.showDetail(null);
		else if (m.matchesName(POLL_END)) page.resetDetail();
		else if (m.matchesName(TEXT) && m.getBoolean(FLAG)) {
			page.moveToRecent(StringTable.lookup(7430) + m.getString(NICK) + StringTable.lookup(1966)); // Tab puts "/p sender:" before the line
			page.sendStatus(0, m.getString(TEXT));
		}
		else if (m.matchesName(TEXT) && namesUser(m.getString(TEXT))) page.sendStatus(1, m.getString(TEXT));
	}

	/** The line names the user after its start (a sender's nick), as a word: not inside another nor at the start of a longer one. */
	private boolean namesUser(String line) {
		String text = line.toLowerCase(), nick = userNick.toLowerCase();
		for (int i = text.indexOf(nick, 1); i > 0; i = text.indexOf(nick, i + 1))
			if (!Character.isLetterOrDigit(text.charAt(i - 1)) && (i + nick.length() == text.length() || !Character.isLetterOrDigit(text.charAt(i + nick.length())))) return true;
		return false;
	}

	private CommandDialog openPage(String name, ObjectTree m) {
		CommandDialog page = new CommandDialog(name, this, m.getInt(MODE), Math.max(m.getInt(WIDTH), 500), Math.max(m.getInt(HEIGHT), 400), m.getInt(X), m.getInt(Y), 0, null, advert != null);
		panels.put(name, page);
		page.setEmbedded(false, true);
		showAdvert(page);
		return page;
	}

	// ---- window registry

	public CommandDialog getPanel(String name) {
		return name == null ? null : (CommandDialog) panels.get(name);
	}

	public Enumeration listNames() {
		return panels.elements();
	}

	public CommandDialog getCurrentPage() {
		if (currentPage == null || currentPage.isDismissed()) currentPage = panels.isEmpty() ? null : (CommandDialog) panels.elements().nextElement();
		return currentPage;
	}

	public void activate(CommandDialog page) {
		if (page == null || page.isDismissed()) return;
		currentPage = page;
		showStatus(page.name);
	}

	public void showWindow(Frame f, boolean showNow) {
		registerFrame(f);
		CommandDialog page = getCurrentPage();
		if (page != null && page.isShowing()) {
			Point p = page.getLocationOnScreen();
			f.setLocation(Math.max(0, p.x + (page.getWidth() - f.getWidth()) / 2), Math.max(0, p.y + (page.getHeight() - f.getHeight()) / 2));
		}
		if (showNow) {
			f.setVisible(true);
			f.toFront();
		}
	}

	public static void registerFrame(Frame f) {
		if (!frames.contains(f)) frames.addElement(f);
	}

	public static void unregisterFrame(Frame f) {
		frames.removeElement(f);
		if (f instanceof CommandDialog) {
			CommandDialog page = (CommandDialog) f;
			AppletHost host = page.client;
			if (host != null && host.panels.get(page.name) == page) {
				host.panels.remove(page.name);
				host.send(host.rootNode.enter(LEAVE).setString(CHANNEL, page.name));
				if (host.currentPage == page) host.currentPage = null;
			}
		}
	}

	public static void bringFrameToFront(Component c) {
		Window w = c instanceof Window ? (Window) c : javax.swing.SwingUtilities.getWindowAncestor(c);
		if (w != null) w.toFront();
	}

	public static void releaseComponent(Component c) {
		frames.removeElement(c);
	}

	public void focusComponent(Component c) {
		bringFrameToFront(c);
		c.requestFocus();
	}

	public void clearPending() {
		pending.removeAllElements();
	}

	public boolean dispatchKeyEvent(CommandDialog page, int id, int key, int modifiers) {
		// Ctrl+PageUp / Ctrl+PageDown walk through the open pages
		if (id != java.awt.Event.KEY_ACTION || (modifiers & java.awt.Event.CTRL_MASK) == 0 || (key != java.awt.Event.PGUP && key != java.awt.Event.PGDN)) return false;
		Vector pages = new Vector(panels.values());
		if (pages.size() < 2) return false;
		int i = pages.indexOf(page) + (key == java.awt.Event.PGUP ? pages.size() - 1 : 1);
		CommandDialog next = (CommandDialog) pages.elementAt(i % pages.size());
		activate(next);
		next.toFront();
		next.focusInput();
		return true;
	}

	public void selectChoice(String action) {
		suggestChannel(action);
	}

	public Vector getPageListeners() {
		return highlights;
	}

	public String getUserNick() {
		return userNick;
	}

	public int getVariant() {
		return 0;
	}

	public boolean isProtected(Object item) {
		return userNick.equalsIgnoreCase(String.valueOf(item));
	}

	public boolean isInteractive() {
		return socket != null;
	}

	public void setCurrentValue(String value) {
		if (getCurrentPage() != null) getCurrentPage().insertInput(value);
	}

	public void attach(String spec, GridPanel panel, String a, String b) {
		Object embed = ClassRegistry.createInstance(splitString(spec, '|')[0]);
		if (embed instanceof Component) panel.add((Component) embed);
		else log(spec);
	}

	public void notifyArrival(String who) {
		CommandDialog page = getCurrentPage();
		if (page != null) page.sendStatus(1, who);
	}

	// ---- client-side command and link dispatch

	/** The client's own commands: "/join name" asks the server for that channel; the info page commands. */
	public static boolean handleClientCommand(AppletHost h, ManagedView v, Frame f, GridPanel p, String cmd, boolean submitted, String topic) {
		String join = StringTable.lookup(1645) + JOIN + StringTable.lookup(2299);
		if (h != null && cmd != null && pageCommand(h, cmd)) return true;
		if (h == null || cmd == null || !cmd.toLowerCase().startsWith(join)) return false;
		return h.suggestChannel(cmd.substring(join.length()).trim());
	}

	/** "/w nick" opens nick's info page (asked with the revisions cached), "/reload" forgets the cached pages, "/save" asks again for the pages shown. */
	private static boolean pageCommand(AppletHost h, String cmd) {
		String page = StringTable.lookup(9176), slash = StringTable.lookup(1645);
		if (cmd.toLowerCase().startsWith(page) && cmd.trim().length() > page.length()) h.tabs.addNamedProfile(cmd.substring(page.length()).trim(), null, 0, false, false);
		else if (cmd.equalsIgnoreCase(slash + RELOAD)) h.tabs.reload();
		else if (cmd.equalsIgnoreCase(slash + SAVE)) h.tabs.save();
		else return false;
		return true;
	}

	public static boolean dispatchCommand(AppletHost h, ManagedView v, Frame f, GridPanel p, String cmd, boolean b) {
		return dispatchCommand(h, v, f, p, cmd, b, false, false, false, null);
	}

	public static boolean handleClientCommand(AppletHost h, ManagedView v, Frame f, GridPanel p, String cmd, boolean a, boolean alt, boolean shift, boolean submit) {
		return handleClientCommand(h, v, f, p, cmd, submit, null);
	}

	/** A clicked link: commands go to the server, sound links play; anything else is left to the caller. */
	public static boolean dispatchLink(AppletHost h, ManagedView v, Frame f, GridPanel p, String url, boolean a, boolean alt, boolean shift, boolean ctrl, String target) {
		if (h == null || url == null) return false;
		if (url.startsWith(StringTable.lookup(1645))) {
			if (!handleClientCommand(h, v, f, p, url, false, target)) h.sendInput(v instanceof CommandDialog ? ((CommandDialog) v).name : v == null ? null : v.getTitle(), url);
			return true;
		}
		return false;
	}

	/** A command from a panel or dialog: local handlers first, else to the server. */
	public static boolean dispatchCommand(AppletHost h, ManagedView v, Frame f, GridPanel p, String cmd, boolean a, boolean alt, boolean shift, boolean ctrl, String path) {
		if (h == null || cmd == null) return false;
		if (handleClientCommand(h, v, f, p, cmd, a, path)) return true;
		String page = v instanceof CommandDialog ? ((CommandDialog) v).name : v != null ? v.getTitle() : f instanceof CommandDialog ? ((CommandDialog) f).name : null;
		if (path == null) h.sendInput(page, cmd);
		else h.send(h.rootNode.enter(CLICK).setString(CHANNEL, page).setString(TEXT, cmd).setString(PATH, path).setBoolean(MODE, alt).setBoolean(FLAG, shift || ctrl));
		return true;
	}

	public void handleCommand(String command, String source) {
		if (command == null) return;
		CommandDialog page = getCurrentPage();
		if (!dispatchLink(this, page, page, null, command, false, false, false, false, source)) showDocument(command);
	}

	public static void insertText(TextFieldAccess field, String text, boolean replace, boolean overLimit) {
		if (replace) {
			field.setText(text);
			field.setCaretPosition(text.length());
			return;
		}
		String s = field.getText();
		int start = Math.min(field.getSelectionStart(), field.getSelectionEnd()), end = Math.max(field.getSelectionStart(), field.getSelectionEnd());
		if (start == end) start = end = field.getCaretPosition();
		field.setText(s.substring(0, start) + text + s.substring(end));
		field.setCaretPosition(start + text.length());
	}

	/** Keeps the last 20 values of each kind, newest first, with their times. */
	public static void addToHistory(Vector[] history, Vector[] times, String value, int kind) {
		if (history[kind] == null) return;
		int old = history[kind].indexOf(value);
		if (old >= 0) {
			history[kind].removeElementAt(old);
			times[kind].removeElementAt(old);
		}
		history[kind].insertElementAt(value, 0);
		times[kind].insertElementAt(new Long(System.currentTimeMillis()), 0);
		if (history[kind].size() > 20) {
			history[kind].setSize(20);
			times[kind].setSize(20);
		}
	}

	public static String readHistory(Vector[] history, Vector[] times, int kind, long index) {
		if (history[kind] == null || index < 0 || index >= history[kind].size()) return null;
		return (String) history[kind].elementAt((int) index);
	}

	// ---- browser

	public void navigateTo(String url, String target) {
		try {
			getAppletContext().showDocument(new URL(codeBase(), url), target);
		} catch (Exception e) {
			logError(url, e, target);
		}
	}

	public void navigate(String url, String target, String referrer) {
		navigateTo(url, target);
	}

	public void openDocument(String owner, String url) {
		navigateTo(url, "_blank");
	}

	public void showDocument(String url) {
		navigateTo(url, "_blank");
	}

	/** JavaScript for the page, sent the applet way: as a javascript: document. */
	public void evalJs(String js) {
		try {
			getAppletContext().showDocument(new URL(null, "javascript:" + js, new URLStreamHandler() {
				protected URLConnection openConnection(URL u) {
					return null;
				}
			}));
		} catch (Exception e) {
			logError(js, e, null);
		}
	}

	public void showStatus(String text) {
		try {
			super.showStatus(text);
		} catch (NullPointerException e) {
			log(text);
		}
	}

	private URL codeBase() throws Exception {
		try {
			return getCodeBase();
		} catch (NullPointerException e) {
			return new File(".").toURI().toURL();
		}
	}

	// ---- labels

	public String getLabelText(int id) {
		String text = (String) labels.get(String.valueOf(id));
		return text == null ? "" : text;
	}

	// ---- images and sounds

	public static CachedImage loadImage(String name, Component requester) {
		CachedImage image = (CachedImage) images.get(name);
		if (image != null) return image;
		ImageLoadTask.request(current, name, requester);
		return defaultComponent;
	}

	public CachedImage loadImage(String name) {
		return getImage(name);
	}

	public void prefetch(String name, Component requester) {
		loadImage(name, requester);
	}

	/** Loads an image from the code base and keeps it; waits for it. */
	public CachedImage getImage(String name) {
		CachedImage image = (CachedImage) images.get(name);
		if (image != null) return image;
		image = CachedImage.EMPTY;
		try {
			InputStream in = new URL(codeBase(), name).openStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				for (int n; (n = in.read(buf)) > 0;)
					data.write(buf, 0, n);
			} finally {
				in.close();
			}
			Image img = Toolkit.getDefaultToolkit().createImage(data.toByteArray());
			MediaTracker tracker = new MediaTracker(this);
			tracker.addImage(img, 0);
			tracker.waitForAll();
			if (!tracker.isErrorAny()) image = new CachedImage(img);
		} catch (Exception e) {
			logWarning(name + ": " + e);
		}
		images.put(name, image);
		return image;
	}

	public AudioClip getSound(String name) {
		AudioClip clip = (AudioClip) sounds.get(name);
		if (clip == null) {
			try {
				clip = getAudioClip(new URL(codeBase(), name)); // through the page's plug-in
				sounds.put(name, clip);
			} catch (Exception e) {
				logWarning(name + ": " + e);
			}
		}
		return clip;
	}

	public void playSound(String name) {
		AudioClip clip = getSound(name);
		if (clip != null) {
			clip.play();
			if (!playing.contains(clip)) playing.addElement(clip);
		}
	}

	public void stopAllAudio() {
		for (int i = 0; i < playing.size(); i++)
			((AudioClip) playing.elementAt(i)).stop();
		playing.removeAllElements();
	}

	// ---- logging

	public static void log(String s) {
		System.out.println(s);
	}

	public static void logMessage(String s) {
		log(s);
	}

	public static void debugLog(String s) {
		log(s);
	}

	public static void trace(String s) {
		if (debugEnabled) log(s);
	}

	public static void logWarning(String s) {
		System.err.println(s);
	}

	public static void logException(Throwable t) {
		reportError(t);
	}

	public static void reportError(Throwable t) {
		logWarning(String.valueOf(t));
		if (debugEnabled) t.printStackTrace();
	}

	public void logError(String msg, Throwable t, String extra) {
		logWarning(msg + (extra == null || extra.length() == 0 ? "" : " (" + extra + ")") + ": " + t);
		if (debugEnabled) t.printStackTrace();
	}

	public void reportError(String msg, Throwable t, String extra) {
		logError(msg, t, extra);
	}

	// ---- time

	public static long nanoTime() {
		return System.nanoTime() - START_NANOS;
	}

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	// ---- strings

	public static boolean isEmptyString(String s) {
		return StringUtil.isEmpty(s);
	}

	public static String[] splitString(String s, char sep) {
		return splitStringEscaped(s, sep, false);
	}

	public static String[] split(String s, char sep) {
		return splitString(s, sep);
	}

	/** Splits at every separator, keeping empty fields; with honourEscapes, not at a backslash-escaped one. */
	public static String[] splitStringEscaped(String s, char sep, boolean honourEscapes) {
		Vector parts = new Vector();
		int start = 0;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) == sep && !(honourEscapes && escaped(s, i))) {
				parts.addElement(s.substring(start, i));
				start = i + 1;
			}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	private static boolean escaped(String s, int i) {
		int n = 0;
		while (i - n > 0 && s.charAt(i - n - 1) == '\\')
			n++;
		return n % 2 == 1;
	}

	public static String joinStrings(String[] parts, char sep) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) s.append(sep);
			s.append(parts[i]);
		}
		return s.toString();
	}

	/** A link (open: its 2-char style prefix) showing text that runs the command "/close text"; unless raw, the text's markup characters are escaped first. */
	public static String formatTag(String text, boolean raw, String open, String close) {
		if (!raw) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if ("\\_\"\u00a7\u00b0".indexOf(c) >= 0) s.append('\\');
				s.append(c);
			}
			text = s.toString();
		}
		return "\u00b0>" + open + text + "|" + StringTable.lookup(1645) + close + " \"<\u00b0";
	}

	public static Hashtable parseKeyValueMap(String s, char pairSep, char kvSep) {
		Hashtable map = new Hashtable();
		String[] pairs = splitStringEscaped(s, pairSep, true);
		for (int i = 0; i < pairs.length; i++) {
			int k = pairs[i].indexOf(kvSep);
			if (k > 0) map.put(pairs[i].substring(0, k), pairs[i].substring(k + 1));
		}
		return map;
	}

	/** A quoted list of key=value properties (the quotes are the first and last char); numbers become Integers. */
	public static Hashtable parseProperties(String s) {
		Hashtable map = new Hashtable();
		StringTokenizer st = new StringTokenizer(s.length() < 2 ? "" : s.substring(1, s.length() - 1), " ,;|");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int k = pair.indexOf('=');
			if (k <= 0) continue;
			String value = pair.substring(k + 1);
			try {
				map.put(pair.substring(0, k), new Integer(value));
			} catch (NumberFormatException e) {
				map.put(pair.substring(0, k), value);
			}
		}
		return map;
	}

	public static int parseIntOrDefault(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	public static Color parseHexColor(String s) {
		try {
			return new Color(Integer.parseInt(s.startsWith("#") ? s.substring(1) : s, 16));
		} catch (Exception e) {
			return null;
		}
	}

	public static String describe(Component c) {
		String path = "";
		for (; c != null; c = c.getParent())
			path = c.getName() + (path.length() == 0 ? "" : "." + path);
		return path;
	}

	/** Backticks escape the characters that the line protocol and markup reserve. */
	public String encodeBackticks(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '`' || c == fieldSeparator.charAt(0)) out.append('`').append(c == '`' ? '`' : '1');
			else out.append(c);
		}
		return out.toString();
	}

	public String decodeBackticks(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '`' && i + 1 < s.length()) out.append(s.charAt(++i) == '`' ? '`' : fieldSeparator.charAt(0));
			else out.append(c);
		}
		return out.toString();
	}

	// ---- graphics

	public static void setGraphicsAlpha(Graphics g, float alpha) {
		if (g instanceof Graphics2D) ((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, alpha))));
	}

	public static float getGraphicsAlpha(Graphics g) {
		Composite c = g instanceof Graphics2D ? ((Graphics2D) g).getComposite() : null;
		return c instanceof AlphaComposite ? ((AlphaComposite) c).getAlpha() : 1f;
	}

	public static void setGraphicsScale(Graphics g, float sx, float sy) {
		if (g instanceof Graphics2D) ((Graphics2D) g).scale(sx, sy);
	}

	public static Point getGraphicsOrigin(Graphics g) {
		if (!(g instanceof Graphics2D)) return new Point();
		AffineTransform t = ((Graphics2D) g).getTransform();
		return new Point((int) t.getTranslateX(), (int) t.getTranslateY());
	}

	public static boolean isGraphicsSupported(Graphics g) {
		return g instanceof Graphics2D && RenderingHints.VALUE_ANTIALIAS_ON.equals(((Graphics2D) g).getRenderingHint(RenderingHints.KEY_ANTIALIASING));
	}

	public static void applyGraphicsState(Graphics g, boolean on) {
		hint(g, RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
	}

	public static void setGraphicsState(Graphics g, boolean on) {
		hint(g, RenderingHints.KEY_TEXT_ANTIALIASING, on ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	}

	public static void applyGraphicsFlag(Graphics g, boolean on) {
		hint(g, RenderingHints.KEY_RENDERING, on ? RenderingHints.VALUE_RENDER_QUALITY : RenderingHints.VALUE_RENDER_DEFAULT);
	}

	private static void hint(Graphics g, RenderingHints.Key key, Object value) {
		if (g instanceof Graphics2D) ((Graphics2D) g).setRenderingHint(key, value);
	}

	/** Text aligned at (x, y) (0 = left/top, 1 = centre, 2 = right/bottom), with a shadow, shrunk to maxWidth (-1: no limit). */
	public static void drawTextWithShadow(Graphics g, int x, int y, int hAlign, int vAlign, String text, int style, int size, int maxWidth) {
		Font font = new Font("Dialog", style, size);
		FontMetrics fm = g.getFontMetrics(font);
		while (maxWidth > 0 && size > 6 && fm.stringWidth(text) > maxWidth)
			fm = g.getFontMetrics(font = new Font("Dialog", style, --size));
		x -= fm.stringWidth(text) * hAlign / 2;
		y += fm.getAscent() - fm.getHeight() * vAlign / 2;
		Color c = g.getColor();
		g.setFont(font);
		g.setColor(Color.white);
		g.drawString(text, x + 1, y + 1);
		g.setColor(c);
		g.drawString(text, x, y);
	}

	public static void drawLabel(Graphics g, int x, int y, int hAlign, int vAlign, String text, int style, int size, int maxWidth) {
		drawTextWithShadow(g, x, y, hAlign, vAlign, text, style, size, maxWidth);
	}

	public static FontFamily getFont(String name) {
		FontFamily family = (FontFamily) fonts.get(name);
		if (family == null) fonts.put(name, family = new FontFamily(name));
		return family;
	}

	// ---- components, repaint pacing, threads

	public static void validateComponent(Component c) {
		c.invalidate();
		Window w = c instanceof Window ? (Window) c : javax.swing.SwingUtilities.getWindowAncestor(c);
		(w == null ? c : w).validate();
	}

	public static void validateAndRepaint(Component c) {
		validateComponent(c);
		c.repaint();
	}

	/** Repaints the components that waited for an image; forgets a closed window; logs an exception. */
	public static void removeListener(Object o) {
		if (o instanceof Vector) {
			Vector v = (Vector) o;
			for (int i = 0; i < v.size(); i++)
				((Component) v.elementAt(i)).repaint();
		} else if (o instanceof Throwable) reportError((Throwable) o);
		else frames.removeElement(o);
	}

	public static void runOnEventThread(Runnable r) {
		EventQueue.invokeLater(r);
	}

	public static void runOnEventThread(DelayedTask task) {
		tasks.schedule(task);
	}

	/** Paints c again one frame later (at least lastPaintMs, or 40 ms) from the polling thread. */
	public void requestRepaint(Component c, float lastPaintMs) {
		long due = System.currentTimeMillis() + Math.max(40, (long) lastPaintMs);
		synchronized (repaints) {
			if (!repaints.containsKey(c)) repaints.put(c, new Long(due));
		}
	}

	public void requestTimedRepaint(Component c, float lastPaintMs) {
		requestRepaint(c, lastPaintMs);
	}

	public void scheduleRefresh(Component c, float lastPaintMs) {
		requestRepaint(c, lastPaintMs);
	}

	public void setComponentState(Component c, float lastPaintMs) {
		requestRepaint(c, lastPaintMs);
	}

	public void animate(Component c, float lastPaintMs) {
		requestRepaint(c, lastPaintMs);
	}

	public void reportPaintTime(Component c, long ms) {
		if (debugEnabled) log(describe(c) + " " + ms);
		requestRepaint(c, ms);
	}

	public void scheduleHint(GridPanel panel) {
		requestRepaint(panel, 500);
	}

	/** o.update(null, now) on the next tick of the polling thread. */
	public void scheduleTick(Observer o) {
		if (!observers.contains(o)) observers.addElement(o);
	}

	public void cancelTasks(String taskName) {
		tasks.cancelMatching(taskName);
	}

	/** The polling thread's pump: due repaints and ticks; polls faster while there is work. */
	public void tick(Object key, Object sleepHolder) {
		long time = System.currentTimeMillis();
		Vector due = new Vector();
		synchronized (repaints) {
			for (Enumeration e = repaints.keys(); e.hasMoreElements();) {
				Object c = e.nextElement();
				if (((Long) repaints.get(c)).longValue() <= time) due.addElement(c);
			}
			for (int i = 0; i < due.size(); i++)
				repaints.remove(due.elementAt(i));
		}
		removeListener(due);
		final Object[] ticks;
		synchronized (observers) { // a tick scheduled meanwhile is not cleared unseen
			ticks = observers.toArray();
			observers.removeAllElements();
		}
		final Long now = new Long(time);
		if (ticks.length > 0) runOnEventThread(new Runnable() {
			public void run() {
				for (int i = 0; i < ticks.length; i++)
					((Observer) ticks[i]).update(null, now);
			}
		});
		if (!due.isEmpty() || ticks.length > 0 || !repaints.isEmpty() || !observers.isEmpty()) ((long[]) sleepHolder)[0] = 20;
	}

	// ---- nested types

	/** Repaints every component added to it on its next tick, then forgets it. */
	public static class RepaintBatcher {
		public static final RepaintBatcher HALF_SECOND = new RepaintBatcher(500);
		private final Vector components = new Vector();
		private final long ms;

		public RepaintBatcher(long ms) {
			this.ms = ms;
			next();
		}

		/** The next tick, on the host's scheduler (commandQueue). */
		private void next() {
			tasks.schedule(new AbstractDelayedTask(nanoTime() + ms * 1000000L, null) {
				public void fire() {
					Object[] list;
					synchronized (components) {
						list = components.toArray();
						components.removeAllElements();
					}
					for (int i = 0; i < list.length; i++)
						((Component) list[i]).repaint();
					next();
				}
			});
		}

		public void addComponent(Component c) {
			synchronized (components) {
				if (!components.contains(c)) components.addElement(c);
			}
		}
	}

	/** Told of the component under the mouse (kept by no one). */
	public static class HoverTracker {
		public Monitor monitor = new Monitor();

		public class Monitor {
			public void enter(Component c) {
			}
		}
	}

	/** Delivers events (incoming messages, markers) to the matchers subscribed to their key (getEventKey()). */
	public static class EventBus {
		private final Hashtable subscribers = new Hashtable();

		public synchronized void subscribe(Object[] keys, MessageMatcher m) {
			for (int i = 0; i < keys.length; i++) {
				Vector v = (Vector) subscribers.get(keys[i]);
				if (v == null) subscribers.put(keys[i], v = new Vector());
				v.addElement(m);
			}
		}

		/** A null key: from every key; a null matcher: every matcher. */
		public synchronized void unsubscribe(Object key, MessageMatcher m) {
			for (Enumeration e = subscribers.keys(); e.hasMoreElements();) {
				Object k = e.nextElement();
				if (key != null && !key.equals(k)) continue;
				Vector v = (Vector) subscribers.get(k);
				if (m == null) v.removeAllElements();
				else v.removeElement(m);
			}
		}

		public void publish(ValueSource event) {
			Object[] list;
			synchronized (this) {
				Vector v = (Vector) subscribers.get(event.getEventKey());
				list = v == null ? new Object[0] : v.toArray();
			}
			for (int i = 0; i < list.length; i++)
				((MessageMatcher) list[i]).accepts(event);
		}
	}

	/** The hover card (tooltip) scheduler under the names its callers use. */
	public static class Tooltips extends ActionScheduler {
		public Tooltips(AppletHost host) {
			super(host);
		}

		public void showTip(String data, String id, Object owner, ComponentHolder holder, Rectangle bounds, String title) {
			queueOpen(data, id, owner, holder, bounds, title);
		}

		public void show(String data, String id, Object owner, ComponentHolder holder, Rectangle bounds, String title) {
			queueOpen(data, id, owner, holder, bounds, title);
		}

		public void showTooltipAt(String data, String id, Object owner, ComponentHolder holder, Rectangle bounds, String title) {
			queueOpen(data, id, owner, holder, bounds, title);
		}

		public void hideTip(String id) {
			queueClose(id);
		}

		public void notifyHover(String id) {
			queueClose(id);
		}
	}

	/** Fonts of one family, made once per style and size. */
	public static class FontFamily {
		private final String name;
		private final Hashtable made = new Hashtable();

		public FontFamily(String name) {
			this.name = name;
		}

		public synchronized Font create(boolean bold, boolean italic, int size) {
			int style = (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0);
			Integer key = new Integer(size * 4 + style);
			Font font = (Font) made.get(key);
			if (font == null) made.put(key, font = new Font(name, style, size));
			return font;
		}
	}
}
