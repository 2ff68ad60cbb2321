import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A typed message or configuration tree: a node has a type name and named fields holding strings,
 * numbers, booleans, enum constants, child nodes or repeated values. All nodes made by enter() share
 * the schema of their root, which numbers the constants of each enum type (an enum field's type is
 * named like the field). On the wire a node is its DataOutput form (BufferDataOutput), prefix coded
 * (TextEncoder / TextDecoder) and written as one line of printable chars (ByteCodec).
 */
public class ObjectTree implements ValueSource {
	private final String name;
	private final Hashtable schema;
	private final Hashtable fields = new Hashtable();
	private final Hashtable enums = new Hashtable();

	private static TextEncoder encoder;
	private static TextDecoder decoder;

	public ObjectTree(String name) {
		this(name, new Hashtable());
	}

	private ObjectTree(String name, Hashtable schema) {
		this.name = name;
		this.schema = schema;
	}

	public ObjectTree enter(String typeName) {
		return new ObjectTree(typeName, schema);
	}

	public String getName() {
		return name;
	}

	public Object getEventKey() {
		return name;
	}

	public boolean matchesName(String typeName) {
		return name.equals(typeName);
	}

	// ---- writing

	public ObjectTree putValue(String field, Object value) {
		if (value == null) fields.remove(field);
		else fields.put(field, value);
		return this;
	}

	public ObjectTree setString(String field, String value) {
		return putValue(field, value);
	}

	public ObjectTree setInt(String field, int value) {
		return putValue(field, new Integer(value));
	}

	public ObjectTree setShort(String field, int value) {
		return putValue(field, new Short((short) value));
	}

	public ObjectTree setBoolean(String field, boolean value) {
		return putValue(field, Boolean.valueOf(value));
	}

	public ObjectTree setChild(String field, ObjectTree child) {
		return putValue(field, child);
	}

	public ObjectTree setEnum(String field, String constant) {
		ordinal(field, constant, true);
		enums.put(field, constant);
		return this;
	}

	public void addValue(String field, Object value) {
		getValues(field).addElement(value);
	}

	public void addValue(String field, String value) {
		addValue(field, (Object) value);
	}

	// ---- reading

	public boolean hasKey(String field) {
		return fields.containsKey(field) || enums.containsKey(field);
	}

	public boolean containsKey(Object field) {
		return hasKey((String) field);
	}

	public ObjectTree getChild(String field) {
		return (ObjectTree) fields.get(field);
	}

	public ObjectTree getChild(Object field) {
		return getChild((String) field);
	}

	public Vector getValues(String field) {
		Vector values = (Vector) fields.get(field);
		if (values == null) {
			values = new Vector();
			fields.put(field, values);
		}
		return values;
	}

	public String getString(String field) {
		Object value = fields.get(field);
		return value == null ? null : value.toString();
	}

	public int getInt(String field) {
		Object value = fields.get(field);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public short getShort(String field) {
		return (short) getInt(field);
	}

	public byte getByte(String field) {
		return (byte) getInt(field);
	}

	public boolean getBoolean(String field) {
		return Boolean.TRUE.equals(fields.get(field));
	}

	public String getEnum(String field) {
		return (String) enums.get(field);
	}

	public byte getEnumByte(String field) {
		String constant = getEnum(field);
		return constant == null ? -1 : ordinal(field, constant, true).byteValue();
	}

	public Byte getEnumOrdinal(String enumType, String constant) {
		return ordinal(enumType, constant, false);
	}

	public boolean matches(String field, String constant) {
		return constant.equals(getEnum(field));
	}

	private Byte ordinal(String enumType, String constant, boolean add) {
		synchronized (schema) {
			Vector constants = (Vector) schema.get(enumType);
			if (constants == null) {
				if (!add) return null;
				schema.put(enumType, constants = new Vector());
			}
			int i = constants.indexOf(constant);
			if (i < 0) {
				if (!add) return null;
				i = constants.size();
				constants.addElement(constant);
			}
			return new Byte((byte) i);
		}
	}

	// ---- wire form

	public String write() {
		StringBuffer out = new StringBuffer();
		try {
			writeTo(new BufferDataOutput(out));
		} catch (IOException e) {
			throw new IllegalStateException(e.toString());
		}
		String data = out.toString();
		loadCodec();
		return ByteCodec.encode(encoder.encode(data, data.length() * 2 + 16));
	}

	// reads one line made by write(); the new node shares this node's schema
	public ObjectTree read(String line) throws IOException {
		loadCodec();
		String data = decoder.decode(ByteCodec.decode(line));
		byte[] bytes = new byte[data.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) data.charAt(i);
		return readFrom(new DataInputStream(new ByteArrayInputStream(bytes)));
	}

	private void writeTo(BufferDataOutput out) throws IOException {
		out.writeUTF(name);
		out.writeShort(fields.size() + enums.size());
		for (Enumeration e = enums.keys(); e.hasMoreElements();) {
			String field = (String) e.nextElement();
			out.writeUTF(field);
			out.writeByte('E');
			out.writeUTF((String) enums.get(field));
		}
		for (Enumeration e = fields.keys(); e.hasMoreElements();) {
			String field = (String) e.nextElement();
			out.writeUTF(field);
			writeValue(out, fields.get(field));
		}
	}

	private static void writeValue(BufferDataOutput out, Object value) throws IOException {
		if (value instanceof ObjectTree) {
			out.writeByte('T');
			((ObjectTree) value).writeTo(out);
		} else if (value instanceof Vector) {
			Vector values = (Vector) value;
			out.writeByte('V');
			out.writeShort(values.size());
			for (int i = 0; i < values.size(); i++)
				writeValue(out, values.elementAt(i));
		} else if (value instanceof Integer) {
			out.writeByte('I');
			out.writeInt(((Integer) value).intValue());
		} else if (value instanceof Short) {
			out.writeByte('H');
			out.writeShort(((Short) value).intValue());
		} else if (value instanceof Byte) {
			out.writeByte('B');
			out.writeByte(((Byte) value).intValue());
		} else if (value instanceof Boolean) {
			out.writeByte('Z');
			out.writeBoolean(((Boolean) value).booleanValue());
		} else {
			out.writeByte('S');
			out.writeUTF(value.toString());
		}
	}

	private ObjectTree readFrom(DataInputStream in) throws IOException {
		ObjectTree node = enter(in.readUTF());
		for (int n = in.readShort(); n > 0; n--) {
			String field = in.readUTF();
			byte kind = in.readByte();
			if (kind == 'E') node.setEnum(field, in.readUTF());
			else node.fields.put(field, node.readValue(in, kind));
		}
		return node;
	}

	private Object readValue(DataInputStream in, byte kind) throws IOException {
		switch (kind) {
		case 'T':
			return readFrom(in);
		case 'V':
			Vector values = new Vector();
			for (int n = in.readShort(); n > 0; n--)
				values.addElement(readValue(in, in.readByte()));
			return values;
		case 'I':
			return new Integer(in.readInt());
		case 'H':
			return new Short(in.readShort());
		case 'B':
			return new Byte(in.readByte());
		case 'Z':
			return Boolean.valueOf(in.readBoolean());
		default:
			return in.readUTF();
		}
	}

	/**
	 * The prefix code model shared by both ends: 85 common bytes in 7 bits, the other bytes and the
	 * escape symbol (StringTable 21909) in 9 bits.
	 */
	private static synchronized void loadCodec() {
		if (encoder == null) {
			String common = "\0\1\2\3\4\5\6\7\10\11\12\13\14\15\16\17 .,!?-_";
			for (char c = 'a'; c <= 'z'; c++)
				common += c;
			for (char c = 'A'; c <= 'Z'; c++)
				common += c;
			for (char c = '0'; c <= '9'; c++)
				common += c;
			StringBuffer model = new StringBuffer();
			for (int i = 0; i < common.length(); i++)
				model.append((char) 7).append(common.charAt(i));
			for (char c = 0; c < 256; c++)
				if (common.indexOf(c) < 0) model.append((char) 9).append(c);
			model.append((char) (2 * 21 + 9)).append(StringTable.lookup(21909));
			encoder = new TextEncoder(model.toString());
			decoder = new TextDecoder(model.toString());
		}
	}
}
