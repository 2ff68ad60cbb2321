import java.util.Hashtable;

/**
 * Interface representing a message handler in the client.
 */
public interface MessageHandler
{
	/**
	 * Handles a message command.
	 * 
	 * @param command Command string to process.
	 * @param context Client context for handling.
	 * @param panelHost panel host reference.
	 * @param message Object tree encoding message data.
	 * @param params additional parameters.
	 */
	boolean handle(String command, ClientContext context, PanelHost panelHost, ObjectTree message, Hashtable params);
	
	/**
	 * Processes the incoming message.
	 * 
	 * @param message object containing message details.
	 */
	void process(ObjectTree message);
	
	void reset();
	
	/**
	 * Returns the name of this message handler.
	 * 
	 * @return handler name string.
	 */
	String getName();
}
