// Stands in for the Java Web Start host's javax.jnlp services (ServiceManager's stub), which the applet
// can't reach outside Web Start. It offers the ClipboardService only, on the system clipboard.
// The applet plug-in stand-in installs it once: ServiceManagerStub.install().

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

import javax.jnlp.ClipboardService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class ServiceManagerStub implements javax.jnlp.ServiceManagerStub {
    public static void install() {
        ServiceManager.setServiceManagerStub(new ServiceManagerStub());
    }

    public Object lookup(String name) throws UnavailableServiceException {
        if (ClipboardService.class.getName().equals(name)) {
            return new Clipboard();
        }
        throw new UnavailableServiceException(name);
    }

    public String[] getServiceNames() {
        return new String[] { ClipboardService.class.getName() };
    }

    static class Clipboard implements ClipboardService {
        public Transferable getContents() {
            return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        }

        public void setContents(Transferable contents) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
        }
    }
}
