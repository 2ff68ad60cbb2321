// Stands in for the chat server: listens on a port of this machine and speaks the client's protocol
// (one ObjectTree a line, see AppletHost). Logs clients in (refusing an empty nick or one already
// present) and sends its labels and settings, keeps channels and their users, relays chat lines to the
// channel, whispers ("/p a;b:text") only to the users they name, sends the user list as users come and
// go, joins channels on request (JOIN) and logs the other messages it gets. From the lines typed it
// builds what the client shows: info pages and hover cards from the users' profiles, dialogs (forms,
// message boxes, the markup editor, points), polls, effects, the window's buttons and their themes,
// the feature button's events; each is described at its part below.
//   java ChatServer [port] [default channel] [labels file: id<TAB>text lines]

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ChatServer extends Thread {
	private final ServerSocket server;
	private final String lobby;
	private final Hashtable users = new Hashtable(); // lower-case nick -> Client
	private final Hashtable channels = new Hashtable(); // name -> Vector of Client
	private final Vector labels = new Vector();
	private final ObjectTree root = new ObjectTree("");
	private final Vector effects = new Vector(); // running effects started by typed commands ("wave nick", "fire #channel")

	public ChatServer(int port, String lobby, String labelFile) throws Exception {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.lobby = lobby;
		if (labelFile != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(labelFile), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				int tab = line.indexOf('\t');
				if (tab > 0 && !line.startsWith("#"))
					labels.addElement(root.enter(AppletHost.LABEL).setInt(AppletHost.ID, Integer.parseInt(line.substring(0, tab))).setString(AppletHost.TEXT, line.substring(tab + 1)));
			}
			in.close();
		}
		setDaemon(true);
	}

	public static void main(String[] args) throws Exception {
		ChatServer s = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : AppletHost.DEFAULT_PORT, args.length > 1 ? args[1] : "Lobby", args.length > 2 ? args[2] : null);
		System.out.println("listening on " + s.getPort());
		s.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws Exception {
		server.close();
	}

	public void run() {
		try {
			while (true)
				new Client(server.accept()).start();
		} catch (Exception e) {
			if (!server.isClosed()) e.printStackTrace();
		}
	}

	private synchronized void handle(Client c, ObjectTree m) {
		String channel = m.getString(AppletHost.CHANNEL);
		if (m.matchesName(AppletHost.LOGIN)) {
			String nick = m.getString(AppletHost.NICK) == null ? "" : m.getString(AppletHost.NICK).trim();
			if (c.nick != null) return;
			if (nick.length() == 0 || users.containsKey(nick.toLowerCase())) {
				c.send(root.enter(AppletHost.REFUSED).setString(AppletHost.NICK, nick).setString(AppletHost.TEXT, nick.length() == 0 ? "Nick?" : nick + "?"));
				return;
			}
			c.nick = nick;
			users.put(nick.toLowerCase(), c);
			ObjectTree welcome = root.enter(AppletHost.WELCOME).setString(AppletHost.NICK, nick);
			for (int i = 0; i < labels.size(); i++)
				welcome.addValue(AppletHost.LABEL, labels.elementAt(i));
			c.send(welcome);
			sendSettings(c);
			if (channel != null) join(c, channel.length() == 0 ? lobby : channel);
		} else if (c.nick == null) {
			System.out.println("before log-in: " + m.getName());
		} else if (m.matchesName(AppletHost.JOIN)) {
			join(c, channel);
		} else if (m.matchesName(AppletHost.LEAVE)) {
			part(c, channel);
		} else if (m.matchesName(AppletHost.INPUT)) {
			input(c, channel, m.getString(AppletHost.TEXT));
		} else if (m.matchesName(AppletHost.REPORT)) { // the transcript asked for with "/bericht"
			Vector chunks = m.getValues(AppletHost.CHUNK);
			System.out.println(c.nick + ": report " + channel + " [" + m.getString(AppletHost.TEXT) + "] in view [" + m.getString(AppletHost.VIEW) + "] " + chunks.size() + " chunk(s) " + chunks);
		} else if (m.matchesName(AppletHost.WINDOW)) {
			windowState(c, m);
		} else if (m.matchesName(StringTable.lookup(22655))) { // the feature button clicked: its action is done
			System.out.println(c.nick + ": " + m.getName() + (m.getString(StringTable.lookup(22667)) == null ? "" : " " + m.getString(StringTable.lookup(22667))));
			c.send(root.enter(StringTable.lookup(145)));
		} else if (m.matchesName(StringTable.lookup(22685))) { // the client saw it done: the button may start again
			c.send(root.enter(StringTable.lookup(22624)).setShort(StringTable.lookup(22735), 0));
		} else if (m.matchesName(StringTable.lookup(3655))) {
			c.send(page(m));
		} else if (m.matchesName(StringTable.lookup(7279))) {
			c.send(card(m));
		} else if (m.matchesName(AppletHost.DIALOG) || m.matchesName(AppletHost.SELECT) || m.matchesName(StringTable.lookup(16641)) || m.matchesName(StringTable.lookup(16939)) || m.matchesName(StringTable.lookup(16724))) {
			dialogReply(c, m);
		} else {
			System.out.println(c.nick + ": " + m.getName() + (channel == null ? "" : " " + channel) + (m.getString(AppletHost.TEXT) == null ? "" : " " + m.getString(AppletHost.TEXT)));
		}
	}

	// the server's settings (ConfigLoader): hover card delays in ms (timeout, deadline, deadlineLate, timeoutShort,
	// timeoutLong) and how often a shown card is asked for again (duration)
	private static final int[][] SETTINGS = {{721, 400}, {749, 600}, {785, 300}, {815, 800}, {840, 500}, {890, 30000}};

	private void sendSettings(Client c) {
		ObjectTree cfg = root.enter(AppletHost.CONFIG);
		for (int i = 0; i < SETTINGS.length; i++)
			cfg.addValue(StringTable.lookup(944), root.enter("entry").setEnum(StringTable.lookup(312), StringTable.lookup(SETTINGS[i][0])).setInt(StringTable.lookup(348), SETTINGS[i][1]));
		c.send(cfg);
	}

	private void input(Client c, String channel, String text) {
		Vector members = (Vector) channels.get(channel);
		if (text == null || members == null || !members.contains(c)) return;
		String whisper = StringTable.lookup(7430), colon = StringTable.lookup(1966);
		if (text.startsWith(whisper) && text.indexOf(colon) > 0) {
			String names = text.substring(whisper.length(), text.indexOf(colon));
			String line = c.nick + " > " + names + colon + " " + text.substring(text.indexOf(colon) + colon.length()).trim();
			StringTokenizer st = new StringTokenizer(names, StringTable.lookup(371));
			Vector to = new Vector();
			to.addElement(c);
			while (st.hasMoreTokens()) {
				Client target = (Client) users.get(st.nextToken().trim().toLowerCase());
				if (target != null && members.contains(target) && !to.contains(target)) to.addElement(target);
			}
			for (int i = 0; i < to.size(); i++)
				((Client) to.elementAt(i)).send(root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, line).setBoolean(AppletHost.FLAG, i > 0).setString(AppletHost.NICK, c.nick));
		} else if (text.equals(REPORT)) {
			c.send(root.enter(AppletHost.REPORT).setString(AppletHost.CHANNEL, channel));
		} else if (text.startsWith(StringTable.lookup(1645) + AppletHost.PROFILE + " ")) {
			setProfile(c, text.substring(AppletHost.PROFILE.length() + 2).trim());
		} else if (text.startsWith(FEATURE)) {
			feature(c, channel, text.substring(FEATURE.length()).trim());
		} else if (text.startsWith(StringTable.lookup(1645)) && dialogCommand(c, channel, text)) {
			c.channel = channel;
		} else if (text.startsWith(StringTable.lookup(1645)) && effectCommand(c, channel, text)) {
			System.out.println(c.nick + " in " + channel + ": " + text);
		} else if (text.startsWith(StringTable.lookup(1645)) && chatCommand(c, channel, text)) {
			System.out.println(c.nick + " in " + channel + ": " + text);
		} else if (text.startsWith(StringTable.lookup(1645))) {
			System.out.println(c.nick + " in " + channel + ": " + text);
		} else {
			broadcast(channel, root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, c.nick + colon + " " + text));
			said.put(channel, new Integer(said(channel) + 1));
		}
	}

	// ---- info pages (3655) and hover cards (7279), made per nick from the profile text the user set ("/profile text")
	// and the channels the user is in; a part's revision is its text's hash, and only parts whose revision differs
	// from the request's are sent

	private final Hashtable profiles = new Hashtable(); // lower-case nick -> profile text

	private void setProfile(Client c, String text) {
		profiles.put(c.nick.toLowerCase(), text);
		for (Enumeration e = users.elements(); e.hasMoreElements();)
			((Client) e.nextElement()).send(root.enter(StringTable.lookup(3827)).setString(StringTable.lookup(3666), c.nick));
	}

	private ObjectTree page(ObjectTree m) {
		String nick = m.getString(StringTable.lookup(3666));
		String profile = (String) profiles.get(nick.toLowerCase());
		String where = "", with = "";
		System.out.println("page " + nick + " asked");
		for (Enumeration e = channels.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			Vector members = (Vector) channels.get(name);
			if (!members.contains(users.get(nick.toLowerCase()))) continue;
			where += name + "\u00b0#\u00b0";
			for (int i = 0; i < members.size(); i++)
				if (!nick.equalsIgnoreCase(((Client) members.elementAt(i)).nick)) with += "\u00b0>" + ((Client) members.elementAt(i)).nick + "|" + StringTable.lookup(9176) + "\"<\u00b0\u00b0#\u00b0";
		}
		String[] parts = {"", "_" + nick + "_", (where.length() == 0 ? "offline" : "_Online in:_\u00b0#\u00b0" + where) + (with.length() == 0 ? "" : "\u00b0#\u00b0_Mit im Channel:_\u00b0#\u00b0" + with), "", profile == null ? "(kein Profiltext)" : profile};
		int[] size = {0, 18, 12, 0, 13};
		int[] keys = {3176, 3189, 3204, 3223, 3244}, panes = {3312, 3359, 3383, 3398, 3415};
		ObjectTree asked = m.getChild(StringTable.lookup(3146)), nav = root.enter(StringTable.lookup(3146)).setBoolean(StringTable.lookup(3159), true);
		ObjectTree data = root.enter(StringTable.lookup(3165)).setChild(StringTable.lookup(3264), m.getChild(StringTable.lookup(3264)));
		for (int i = 0; i < parts.length; i++) {
			int rev = parts[i].length() == 0 ? 0 : parts[i].hashCode() | 1;
			ObjectTree pane = root.enter(StringTable.lookup(panes[i]));
			if (rev != 0 && rev != asked.getInt(StringTable.lookup(keys[i]))) {
				pane.addValue(StringTable.lookup(3369), root.enter(StringTable.lookup(3369)).setChild(StringTable.lookup(2767), root.enter(StringTable.lookup(2767)).setInt(StringTable.lookup(2784), size[i])).setString(StringTable.lookup(1106), i == 1 ? parts[i] : "").setString(StringTable.lookup(1329), i == 1 ? "" : parts[i]));
				System.out.println("page " + nick + ": " + StringTable.lookup(panes[i]) + " sent");
			}
			nav.setInt(StringTable.lookup(keys[i]), rev);
			data.setChild(StringTable.lookup(panes[i]), pane);
		}
		return root.enter(StringTable.lookup(3655)).setString(StringTable.lookup(3666), nick).setInt(StringTable.lookup(3635), m.getInt(StringTable.lookup(3635))).setChild(StringTable.lookup(3146), nav).setChild(StringTable.lookup(3165), data);
	}

	private ObjectTree card(ObjectTree m) {
		String nick = m.getString(StringTable.lookup(3666));
		String profile = (String) profiles.get(nick.toLowerCase());
		String markup = "\u00b0>paint:bgcolor=255,255,230<\u00b0_" + nick + "_ " + (users.containsKey(nick.toLowerCase()) ? "(online)" : "(offline)") + "\u00b0#\u00b0" + (profile == null ? "" : profile);
		ObjectTree content = root.enter(StringTable.lookup(7153)).setInt(StringTable.lookup(6999), markup.hashCode() | 1);
		if (content.getInt(StringTable.lookup(6999)) != m.getInt(StringTable.lookup(6999))) {
			ObjectTree rgb = root.enter(StringTable.lookup(32787)).setInt(StringTable.lookup(32793), 0).setInt(StringTable.lookup(32797), 0).setInt(StringTable.lookup(32803), 96);
			content.setChild(StringTable.lookup(7008), root.enter(StringTable.lookup(7008)).setShort(StringTable.lookup(7023), 60).setShort(StringTable.lookup(7049), 220));
			content.setChild(StringTable.lookup(3369), root.enter(StringTable.lookup(3369)).setChild(StringTable.lookup(2753), root.enter(StringTable.lookup(2753)).setChild(StringTable.lookup(32787), rgb))
					.setChild(StringTable.lookup(2767), root.enter(StringTable.lookup(2767)).setInt(StringTable.lookup(2784), 12)).setString(StringTable.lookup(1106), markup));
			System.out.println("card " + nick + " sent");
		}
		return root.enter(StringTable.lookup(7126)).setInt(StringTable.lookup(7146), m.getInt(StringTable.lookup(7146))).setChild(StringTable.lookup(7153), content);
	}

	// the feature button's events, typed: "/feature <status code>" (0 or 1 enables the button), "/feature banner <code> <label>"
	// (the info banner in this channel's window, code two characters, "00" active), "/feature reset" (banners off)
	private static final String FEATURE = "/feature ";
	private static final String REPORT = "/bericht"; // asks the typing user's client for the channel's transcript

	private void feature(Client c, String channel, String args) {
		StringTokenizer st = new StringTokenizer(args);
		String word = st.hasMoreTokens() ? st.nextToken() : "";
		if (word.equals("banner") && st.hasMoreTokens())
			c.send(root.enter(AppletHost.BANNER).setString(AppletHost.CHANNEL, channel).setString(StringTable.lookup(22735), st.nextToken()).setString(AppletHost.TEXT, st.hasMoreTokens() ? st.nextToken("").trim() : null));
		else if (word.equals("reset"))
			c.send(root.enter(StringTable.lookup(22638)));
		else
			c.send(root.enter(StringTable.lookup(22624)).setShort(StringTable.lookup(22735), AppletHost.parseIntOrDefault(word, -1)));
	}

	// ---- dialogs (DialogWindow, SelectionDialog), one command each, named as the message it sends:
	// "/form Title: Name, *Passwort, ?Merken, #Text, Farbe=rot|grün" a form with those fields (* password, ? checkbox,
	// # text area, = a choice), "/reloadform Title: fields" builds the open form Title anew, "/box Title: text",
	// "/refresh page_Title: markup" the form's head, "/setvalue page_Title: n", "/closetitle Title",
	// "/updatetitle Title: name:set:text", "/closefor Title: fields" (the form is then built in the window of an open one),
	// "/saveforms", "/editor", "/points Title limit minus maxPlus maxMinus: name=description, name, ..."

	private static final String DIALOGS = " " + AppletHost.FORM + " " + AppletHost.RELOAD_FORM + " " + AppletHost.BOX + " " + AppletHost.REFRESH + " " + AppletHost.SET_VALUE + " " + AppletHost.CLOSE_TITLE + " "
			+ AppletHost.UPDATE_TITLE + " " + AppletHost.CLOSE_FOR + " " + AppletHost.SAVE_FORMS + " " + AppletHost.EDITOR + " " + AppletHost.POINTS + " ";

	private boolean dialogCommand(Client c, String channel, String text) {
		int sp = text.indexOf(' ') < 0 ? text.length() : text.indexOf(' '), colon = text.indexOf(':', sp);
		String cmd = text.substring(1, sp), title = text.substring(sp, colon < 0 ? text.length() : colon).trim(), rest = colon < 0 ? "" : text.substring(colon + 1).trim();
		if (cmd.equals(StringTable.lookup(16703).substring(1)) && c.form != null) return dialogCommand(c, channel, StringTable.lookup(1645) + AppletHost.FORM + " " + c.form);
		if (DIALOGS.indexOf(" " + cmd + " ") < 0) return false;
		boolean guarded = title.startsWith("!"); // "/form !Title: ...": a protected form
		if (guarded) title = title.substring(1).trim();
		ObjectTree m = root.enter(cmd).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TITLE, title).setString(AppletHost.TEXT, rest);
		if (cmd.equals(AppletHost.FORM)) m.setString(AppletHost.TEXT, form(title, rest, guarded));
		else if (cmd.equals(AppletHost.RELOAD_FORM)) m.setBoolean(StringTable.lookup(16708), true).setString(StringTable.lookup(16671), title).setString(StringTable.lookup(16714), form(title, rest, guarded));
		else if (cmd.equals(AppletHost.REFRESH)) {
			ObjectTree panels = root.enter(StringTable.lookup(16746));
			panels.addValue(StringTable.lookup(16757), root.enter(StringTable.lookup(16757)).setString(StringTable.lookup(16774), title).setString(StringTable.lookup(931), rest));
			m.setBoolean(StringTable.lookup(16708), true).setChild(StringTable.lookup(16746), panels);
		} else if (cmd.equals(AppletHost.SET_VALUE)) m.setString(StringTable.lookup(16684), title).setInt(StringTable.lookup(11173), AppletHost.parseIntOrDefault(rest, 0));
		else if (cmd.equals(AppletHost.CLOSE_FOR)) c.form = text.substring(sp).trim();
		else if (cmd.equals(AppletHost.POINTS)) {
			String[] n = (title + " 0 0 0 0").split(" +");
			m.setString(AppletHost.TITLE, n[0]).setInt(AppletHost.LIMIT, AppletHost.parseIntOrDefault(n[1], 0)).setInt(AppletHost.MINUS, AppletHost.parseIntOrDefault(n[2], 0));
			m.setInt(AppletHost.MAX_PLUS, AppletHost.parseIntOrDefault(n[3], 0)).setInt(AppletHost.MAX_MINUS, AppletHost.parseIntOrDefault(n[4], 0));
			String[] entries = AppletHost.splitString(rest, ',');
			for (int i = 0; i < entries.length; i++) {
				if (entries[i].trim().length() == 0) continue; // no name
				String[] e = AppletHost.splitString(entries[i].trim() + "=" + entries[i].trim(), '=');
				m.addValue(AppletHost.NICK, e[0]);
				m.addValue(AppletHost.DESC, e[1]);
			}
		}
		c.send(m);
		return true;
	}

	/** A form's spec: the title in a rich text head (page_Title), a label and a widget a field, OK (sends name=value of each) and Cancel;
	 * guarded, the option a (a cover card while the form is not active, the reply marked after PrintScreen). */
	static String form(String title, String fields, boolean guarded) {
		String[] f = fields.length() == 0 ? new String[0] : AppletHost.splitString(fields, ',');
		String rows = "";
		for (int i = 0; i < f.length; i++) {
			String name = f[i].trim(), items = "";
			char kind = name.length() > 0 && "*?#".indexOf(name.charAt(0)) >= 0 ? name.charAt(0) : ' ';
			name = name.substring(kind == ' ' ? 0 : 1);
			if (name.indexOf('=') > 0) {
				items = name.substring(name.indexOf('=') + 1).replace('|', '\u00f5') + "\u00f5";
				name = name.substring(0, name.indexOf('='));
				kind = '=';
			}
			rows += kind == '#' ? "pBNl" + name + "õãSlõ~" + name + "#õãã" : "l" + name + "õã";
			if (kind == '*') rows += "fõU~" + name + "õc*ã";
			else if (kind == '?') rows += "x~" + name + "õã";
			else if (kind == '#') rows += "tõEU~" + name + "õec" + name + "#õ\0dã";
			else if (kind == '=') rows += "o~" + name + "õã" + items + "ã";
			else rows += "fõU~" + name + "õã";
		}
		return title + "õs" + AppletHost.FORM + "õ" + title + "õxq" + title + "õ" + (guarded ? "a" : "") + "ãBNc_" + title + "_õ~page_" + title + "õs\1\124\0\50ã"
				+ "CpG" + (char) ('A' + f.length) + "CFF" + rows + "ãSpFbOKõ~okõsdãbAbbrechenõ~cancelõdããã";
	}

	// the dialogs' messages: a form's reply is answered with a message box of its values, the others with a line in the channel
	private void dialogReply(Client c, ObjectTree m) {
		if (m.matchesName(AppletHost.DIALOG)) {
			String[] v = AppletHost.splitString(m.getString(AppletHost.TEXT), AppletHost.fieldSeparator.charAt(0));
			String body = "";
			for (int i = 2; i < v.length; i++)
				body += v[i] + "\n";
			c.send(root.enter(AppletHost.BOX).setString(AppletHost.TITLE, v[1]).setString(AppletHost.TEXT, body.trim()));
		} else {
			String line = m.getName() + ": " + (m.matchesName(AppletHost.SELECT) ? m.getString(AppletHost.TEXT) + " " + m.getValues(AppletHost.NICK) + " " + m.getValues(AppletHost.COUNT) : m.getString(StringTable.lookup(16671)));
			c.send(root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, c.channel).setString(AppletHost.TEXT, line));
		}
	}

	private void join(Client c, String channel) {
		if (channel == null || channel.length() == 0) return;
		Vector members = (Vector) channels.get(channel);
		if (members == null) channels.put(channel, members = new Vector());
		if (!members.contains(c)) members.addElement(c);
		c.send(opened(c, channel));
		sendUsers(channel);
		sendLayout(c, channel);
		sendButtons(c, channel);
	}

	private void part(Client c, String channel) {
		Vector members = (Vector) channels.get(channel);
		if (members == null || !members.removeElement(c)) return;
		if (members.isEmpty()) channels.remove(channel);
		else sendUsers(channel);
	}

	private void sendUsers(String channel) {
		ObjectTree list = root.enter(AppletHost.USERS).setString(AppletHost.CHANNEL, channel);
		Vector members = (Vector) channels.get(channel);
		for (int i = 0; i < members.size(); i++)
			list.addValue(AppletHost.USER, ((Client) members.elementAt(i)).nick);
		broadcast(channel, list);
	}

	private void broadcast(String channel, ObjectTree m) {
		Vector members = (Vector) channels.get(channel);
		for (int i = 0; members != null && i < members.size(); i++)
			((Client) members.elementAt(i)).send(m);
	}

	// ---- the chat window (CommandDialog): on joining its buttons and chooser (the count button shows the lines said in the
	// channel, the chooser the channel's users, then the channels) and the server's buttons; "/h" sends the count anew;
	// "/hinweis text" (a client's notice, label 69) comes back as a line in the window it was sent from;
	// "/umfrage Frage: a, b, c" starts a poll (a click on a bar votes "/stimme a"; it ends when everyone voted, its
	// time is up or its starter types "/umfrage" again, which without a poll closes the panel); "/applaus n" (the
	// repeat button's count) and "/quit" (the window ends with a result); a closed window's geometry comes back at
	// its next opening

	private final Hashtable said = new Hashtable(); // channel -> Integer lines said
	private final Hashtable polls = new Hashtable(); // channel -> Poll
	private final Hashtable windows = new Hashtable(); // nick/channel -> the window message it sent

	private int said(String channel) {
		return said.get(channel) == null ? 0 : ((Integer) said.get(channel)).intValue();
	}

	private ObjectTree opened(Client c, String channel) {
		ObjectTree open = root.enter(AppletHost.OPEN).setString(AppletHost.CHANNEL, channel), w = (ObjectTree) windows.get(c.nick + "/" + channel);
		open.setInt(AppletHost.WIDTH, 980).setInt(AppletHost.HEIGHT, 560).setInt(AppletHost.X, 100 * (users.size() - 1)).setInt(AppletHost.Y, 100 * (users.size() - 1));
		String[] keys = {AppletHost.MODE, AppletHost.WIDTH, AppletHost.HEIGHT, AppletHost.X, AppletHost.Y};
		for (int i = 0; w != null && i < keys.length; i++)
			open.setInt(keys[i], w.getInt(keys[i]));
		return open;
	}

	private void windowState(Client c, ObjectTree m) {
		System.out.println(c.nick + ": window " + m.getString(AppletHost.CHANNEL) + " mode " + m.getInt(AppletHost.MODE) + " " + m.getInt(AppletHost.WIDTH) + "x" + m.getInt(AppletHost.HEIGHT) + " at " + m.getInt(AppletHost.X) + "," + m.getInt(AppletHost.Y));
		ObjectTree w = (ObjectTree) windows.get(c.nick + "/" + m.getString(AppletHost.CHANNEL));
		if (m.getInt(AppletHost.MODE) == -0x1000) return;
		if (w == null) windows.put(c.nick + "/" + m.getString(AppletHost.CHANNEL), w = root.enter(AppletHost.WINDOW));
		String[] keys = {AppletHost.MODE, AppletHost.WIDTH, AppletHost.HEIGHT, AppletHost.X, AppletHost.Y};
		for (int i = 0; i < keys.length; i++)
			if (m.getInt(keys[i]) != -100) w.setInt(keys[i], m.getInt(keys[i]));
	}

	private void sendLayout(Client c, String channel) {
		ObjectTree m = root.enter(AppletHost.LAYOUT).setString(AppletHost.CHANNEL, channel).setBoolean(AppletHost.OK, true).setBoolean(AppletHost.CANCEL, true);
		m.setBoolean(AppletHost.BACK, true).setBoolean(AppletHost.TITLE, true).setInt(AppletHost.COUNT, said(channel));
		Vector members = (Vector) channels.get(channel);
		for (int i = 0; i < members.size(); i++)
			m.addValue(AppletHost.CHOICE, ((Client) members.elementAt(i)).nick);
		m.setInt(AppletHost.HOSTS, members.size()).addValue(AppletHost.CHOICE, StringTable.lookup(11575));
		for (Enumeration e = channels.keys(); e.hasMoreElements();)
			m.addValue(AppletHost.CHOICE, e.nextElement());
		c.send(m);
	}

	private ObjectTree node(String label, String image, String command, boolean right) {
		ObjectTree n = root.enter(AppletHost.NODE).setString(StringTable.lookup(1106), label).setString(StringTable.lookup(1329), image).setString(StringTable.lookup(2157), command);
		return right ? n.setEnum(StringTable.lookup(7555), StringTable.lookup(7568)) : n;
	}

	private void sendButtons(Client c, String channel) {
		ObjectTree m = root.enter(AppletHost.BUTTONS).setString(AppletHost.CHANNEL, channel), theme = root.enter(AppletHost.THEME);
		// the buttons' colours, their row's and their meters'
		theme.setChild(StringTable.lookup(1180), colors(StringTable.lookup(1180), 11741, new int[] {0x5a8cdc, 0x2850aa, 0x14286e}));
		theme.setChild(StringTable.lookup(1193), colors(StringTable.lookup(1193), 11741, new int[] {0xebf0fa, 0xc8d2eb, 0xaab9dc}));
		theme.setChild(StringTable.lookup(1203), colors(StringTable.lookup(1203), 11741, new int[] {0x96dc6e, 0x3c9628, 0x1e6414}));
		m.setChild(AppletHost.THEME, theme);
		m.addValue(AppletHost.NODE, node("Umfrage", "umfrage.gif", "/umfrage Kaffee oder Tee?: Kaffee, Tee, Wasser", false));
		m.addValue(AppletHost.NODE, node("Zeilen", "zeilen.gif", StringTable.lookup(11308), true));
		m.addValue(AppletHost.REPEAT, root.enter(AppletHost.REPEAT).setChild(StringTable.lookup(2150), node("Applaus", "applaus.gif", "/applaus", false))
				.setInt(StringTable.lookup(7574), 0).setInt(StringTable.lookup(7593), 5).setInt(StringTable.lookup(7614), 5000));
		c.send(m);
	}

	// "/pulse nick": a spotlight on nick's row in the channel (nick's own client is told when it gets there);
	// "/wave nick", "/fire nick": nick's name waves or burns in every user list; "/fire": sparks in the channel.
	// Typed again, /wave and /fire stop what they started.
	private boolean effectCommand(Client c, String channel, String text) {
		String[] words = AppletHost.splitString(text.substring(1).trim(), ' ');
		Client named = words.length > 1 ? (Client) users.get(words[1].toLowerCase()) : null;
		String nick = named != null ? named.nick : words.length > 1 ? words[1] : null;
		Vector members = (Vector) channels.get(channel);
		if (words[0].equals(AppletHost.PULSE) && nick != null) {
			for (int i = 0; i < members.size(); i++)
				((Client) members.elementAt(i)).send(root.enter(AppletHost.PULSE).setString(AppletHost.CHANNEL, channel).setString(AppletHost.NICK, nick).setBoolean(AppletHost.FLAG, members.elementAt(i) == named));
		} else if ((words[0].equals(AppletHost.WAVE) || words[0].equals(AppletHost.FIRE)) && nick != null) {
			ObjectTree m = root.enter(words[0]).setString(AppletHost.NICK, nick).setBoolean(AppletHost.FLAG, toggle(words[0] + " " + nick));
			for (Enumeration e = users.elements(); e.hasMoreElements();)
				((Client) e.nextElement()).send(m);
		} else if (words[0].equals(AppletHost.FIRE)) {
			broadcast(channel, root.enter(AppletHost.FIRE).setString(AppletHost.CHANNEL, channel).setBoolean(AppletHost.FLAG, toggle(AppletHost.FIRE + " #" + channel)));
		} else return false;
		return true;
	}

	private boolean toggle(String effect) {
		if (effects.removeElement(effect)) return false;
		effects.addElement(effect);
		return true;
	}

	private ObjectTree color(String name, int rgb) {
		return root.enter(name).setChild(StringTable.lookup(32787), root.enter(StringTable.lookup(32787)).setInt(StringTable.lookup(32793), rgb >> 16 & 0xff).setInt(StringTable.lookup(32797), rgb >> 8 & 0xff).setInt(StringTable.lookup(32803), rgb & 0xff));
	}

	/** Colours under name: a gradient (11741: top, middle, bottom) or a bar's block (1216: first to fourth). */
	private ObjectTree colors(String name, int kind, int[] rgb) {
		int[] keys = kind == 11741 ? new int[] {11758, 11772, 11787} : new int[] {1231, 1245, 1255, 1265};
		ObjectTree set = root.enter(StringTable.lookup(kind));
		for (int i = 0; i < keys.length; i++)
			set.setChild(StringTable.lookup(keys[i]), color(StringTable.lookup(keys[i]), rgb[i]));
		return root.enter(name).setChild(StringTable.lookup(kind), set);
	}

	/** The poll panel's colours: the bars (leader, tied leaders, still able to catch up, not), the panel, its header and timer. */
	private ObjectTree pollTheme() {
		ObjectTree bars = root.enter(StringTable.lookup(1298)).setChild(StringTable.lookup(1316), root.enter(StringTable.lookup(1316)).setString(StringTable.lookup(1329), "krone.gif"));
		int[][] schemes = {{0xe6b901, 0xfeffed, 0xe9cf00, 0xbe8a00}, {0xcd6e02, 0xffffff, 0xffb703, 0xe27800}, {0x2060c0, 0xffffff, 0xa0c0f0, 0x3070d0}, {0x808080, 0xffffff, 0xc0c0c0, 0x909090}};
		int[] names = {1335, 1350, 1370, 1383};
		for (int i = 0; i < names.length; i++)
			bars.setChild(StringTable.lookup(names[i]), colors(StringTable.lookup(names[i]), 1216, schemes[i]));
		ObjectTree panel = root.enter(StringTable.lookup(1397)).setChild(StringTable.lookup(1417), color(StringTable.lookup(1417), 0x202040)).setChild(StringTable.lookup(1428), color(StringTable.lookup(1428), 0xf4f6ff));
		panel.setChild(StringTable.lookup(1445), color(StringTable.lookup(1445), 0x283c78)).setChild(StringTable.lookup(1470), color(StringTable.lookup(1470), 0xffffff)).setBoolean(StringTable.lookup(1517), true);
		panel.setChild(StringTable.lookup(1489), root.enter(StringTable.lookup(1489)).setString(StringTable.lookup(1329), "umfrage_bg.gif"));
		ObjectTree list = colors(StringTable.lookup(1591), 11741, new int[] {0x5a8cdc, 0x2850aa, 0x14286e}).setChild(StringTable.lookup(1417), color(StringTable.lookup(1417), 0xffffff)).setChild(StringTable.lookup(1559), color(StringTable.lookup(1559), 0xffffff));
		ObjectTree inactive = root.enter(StringTable.lookup(1614)).setChild(StringTable.lookup(1428), color(StringTable.lookup(1428), 0xffffff)).setChild(StringTable.lookup(1633), colors(StringTable.lookup(1633), 11741, new int[] {0xa0c0f0, 0x3070d0, 0x2060c0}));
		return root.enter(AppletHost.THEME).setChild(StringTable.lookup(1298), bars).setChild(StringTable.lookup(1397), panel).setChild(StringTable.lookup(1559), color(StringTable.lookup(1559), 0x283c78)).setChild(StringTable.lookup(1591), list).setChild(StringTable.lookup(1614), inactive);
	}

	private boolean chatCommand(Client c, String channel, String text) {
		String[] words = AppletHost.splitString(text.substring(1), ' ');
		Poll poll = (Poll) polls.get(channel);
		if (words[0].equals(StringTable.lookup(11308).substring(1))) sendLayout(c, channel);
		else if (words[0].equals("applaus") && words.length > 1) broadcast(channel, root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, c.nick + " applaudiert (" + words[1] + ")"));
		else if (words[0].equals("hinweis")) c.send(root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, text.substring(text.indexOf(' ') + 1).trim()));
		else if (words[0].equals("quit")) {
			part(c, channel);
			c.send(root.enter(AppletHost.RESULT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, "Du hast " + channel + " verlassen."));
		} else if (words[0].equals("umfrage") && poll != null && poll.starter == c) poll.end();
		else if (words[0].equals("umfrage") && poll == null && text.indexOf(':') < 0) c.send(root.enter(AppletHost.POLL_END).setString(AppletHost.CHANNEL, channel).setBoolean(AppletHost.FLAG, true));
		else if (words[0].equals("umfrage") && poll == null) polls.put(channel, new Poll(c, channel, text.substring(text.indexOf(' ') + 1)));
		else if (words[0].equals("stimme") && poll != null && words.length > 1) poll.vote(c, text.substring(text.indexOf(' ') + 1).trim());
		else return false;
		return true;
	}

	private class Poll extends java.util.TimerTask {
		final Client starter;
		final String channel;
		final Vector options = new Vector();
		final Hashtable votes = new Hashtable(); // Client -> option
		final java.util.Timer timer = new java.util.Timer(true);

		Poll(Client starter, String channel, String spec) {
			this.starter = starter;
			this.channel = channel;
			String[] o = AppletHost.splitString(spec.substring(spec.lastIndexOf(':') + 1), ',');
			ObjectTree m = root.enter(AppletHost.POLL).setString(AppletHost.CHANNEL, channel).setString(StringTable.lookup(2144), spec.substring(0, spec.lastIndexOf(':')).trim());
			m.setInt(StringTable.lookup(2066), 30).setInt(StringTable.lookup(2082), 30).setInt(StringTable.lookup(2104), 10).setBoolean(StringTable.lookup(2129), true);
			m.setInt(StringTable.lookup(2171), ((Vector) channels.get(channel)).size()).setInt(StringTable.lookup(2181), o.length).setInt(StringTable.lookup(2202), 3).setInt(StringTable.lookup(2224), 1);
			m.setString(StringTable.lookup(1538), "stimme " + StringTable.lookup(1647)).setChild(StringTable.lookup(2150), node("Ende", "ende.gif", "/umfrage", false));
			for (int i = 0; i < o.length; i++) {
				options.addElement(o[i].trim());
				m.addValue(StringTable.lookup(2240), root.enter(StringTable.lookup(2240)).setString(StringTable.lookup(1106), o[i].trim()).setInt(StringTable.lookup(2251), 0));
			}
			m.addValue(StringTable.lookup(2262), starter.nick + " fragt.");
			m.setChild(AppletHost.THEME, pollTheme());
			broadcast(channel, m.setString(StringTable.lookup(2271), status()));
			timer.schedule(this, 30000);
		}

		String status() {
			return votes.size() + " von " + ((Vector) channels.get(channel)).size() + " haben gestimmt";
		}

		int count(Object option) {
			int n = 0;
			for (Enumeration e = votes.elements(); e.hasMoreElements();)
				if (e.nextElement().equals(option)) n++;
			return n;
		}

		void vote(Client c, String option) {
			if (!options.contains(option)) return;
			Object before = votes.put(c, option);
			ObjectTree line = root.enter(StringTable.lookup(2240)).setString(StringTable.lookup(1106), option).setInt(StringTable.lookup(2251), count(option));
			broadcast(channel, root.enter(AppletHost.VOTE).setString(AppletHost.CHANNEL, channel).setString(StringTable.lookup(2262), c.nick + ": " + option).setString(StringTable.lookup(2271), status()).setChild(StringTable.lookup(2240), line));
			if (before != null && !before.equals(option))
				broadcast(channel, root.enter(AppletHost.VOTE).setString(AppletHost.CHANNEL, channel).setString(StringTable.lookup(2271), status()).setChild(StringTable.lookup(2240), root.enter(StringTable.lookup(2240)).setString(StringTable.lookup(1106), (String) before).setInt(StringTable.lookup(2251), count(before))));
			if (votes.size() >= ((Vector) channels.get(channel)).size()) end();
		}

		void end() {
			timer.cancel();
			polls.remove(channel);
			String result = "Umfrage beendet:";
			for (int i = 0; i < options.size(); i++)
				result += " " + options.elementAt(i) + " " + count(options.elementAt(i));
			broadcast(channel, root.enter(AppletHost.POLL_END).setString(AppletHost.CHANNEL, channel));
			broadcast(channel, root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, result));
		}

		public void run() {
			synchronized (ChatServer.this) {
				if (polls.get(channel) == this) end();
			}
		}
	}

	private synchronized void logout(Client c) {
		for (Enumeration e = new Vector(channels.keySet()).elements(); e.hasMoreElements();)
			part(c, (String) e.nextElement());
		if (c.nick != null && users.get(c.nick.toLowerCase()) == c) users.remove(c.nick.toLowerCase());
	}

	private class Client extends Thread {
		private final Socket socket;
		private final PrintWriter out;
		String nick;
		String channel, form; // where the last dialog command was typed; the form of the last "/closefor"

		Client(Socket socket) throws Exception {
			this.socket = socket;
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
			setDaemon(true);
		}

		void send(ObjectTree m) {
			out.println(m.write());
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				for (String line; (line = in.readLine()) != null;)
					handle(this, root.read(line));
			} catch (Exception e) {
				System.out.println(nick + ": " + e);
			}
			logout(this);
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
