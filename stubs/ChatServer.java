// Stands in for the chat server: listens on a port of this machine and speaks the client's protocol
// (one ObjectTree a line, see AppletHost). Logs clients in (refusing an empty nick or one already
// present), keeps channels and their users, relays chat lines to the channel, whispers ("/p a;b:text")
// only to the users they name, sends the user list as users come and go, joins channels on request
// (JOIN) and logs the other messages it gets.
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
		} else {
			System.out.println(c.nick + ": " + m.getName() + (channel == null ? "" : " " + channel) + (m.getString(AppletHost.TEXT) == null ? "" : " " + m.getString(AppletHost.TEXT)));
		}
	}

	// the server's settings (ConfigLoader): hover card delays in ms (timeout, deadline, deadlineLate, timeoutShort,
	// timeoutLong), card lifetime (duration) and the options flag (enabled)
	private static final int[][] SETTINGS = {{721, 400}, {749, 600}, {785, 300}, {815, 800}, {840, 500}, {890, 30000}, {382, 1}};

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
			String line = c.nick + " > " + names + colon + text.substring(text.indexOf(colon) + colon.length());
			StringTokenizer st = new StringTokenizer(names, StringTable.lookup(371));
			Vector to = new Vector();
			to.addElement(c);
			while (st.hasMoreTokens()) {
				Client target = (Client) users.get(st.nextToken().trim().toLowerCase());
				if (target != null && members.contains(target) && !to.contains(target)) to.addElement(target);
			}
			for (int i = 0; i < to.size(); i++)
				((Client) to.elementAt(i)).send(root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, line));
		} else if (text.startsWith(StringTable.lookup(1645))) {
			System.out.println(c.nick + " in " + channel + ": " + text);
		} else {
			broadcast(channel, root.enter(AppletHost.TEXT).setString(AppletHost.CHANNEL, channel).setString(AppletHost.TEXT, c.nick + colon + text));
		}
	}

	private void join(Client c, String channel) {
		if (channel == null || channel.length() == 0) return;
		Vector members = (Vector) channels.get(channel);
		if (members == null) channels.put(channel, members = new Vector());
		if (!members.contains(c)) members.addElement(c);
		c.send(root.enter(AppletHost.OPEN).setString(AppletHost.CHANNEL, channel));
		sendUsers(channel);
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

	private synchronized void logout(Client c) {
		for (Enumeration e = new Vector(channels.keySet()).elements(); e.hasMoreElements();)
			part(c, (String) e.nextElement());
		if (c.nick != null && users.get(c.nick.toLowerCase()) == c) users.remove(c.nick.toLowerCase());
	}

	private class Client extends Thread {
		private final Socket socket;
		private final PrintWriter out;
		String nick;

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
