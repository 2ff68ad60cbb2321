// Stands in for the Java Web Start host's javax.jnlp services (ServiceManager's stub), which the applet
// can't reach outside Web Start. ClipboardService uses the system clipboard; FileOpenService and
// FileSaveService ask with a file dialog, or use the path set in `answer` (for runs without a user).
// The applet plug-in stand-in installs it once: ServiceManagerStub.install().

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jnlp.ClipboardService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;
import javax.jnlp.JNLPRandomAccessFile;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class ServiceManagerStub implements javax.jnlp.ServiceManagerStub {
    /** When set, the file dialogs are not shown and this file is chosen. */
    public static volatile File answer;

    public static void install() {
        ServiceManager.setServiceManagerStub(new ServiceManagerStub());
    }

    public Object lookup(String name) throws UnavailableServiceException {
        if (ClipboardService.class.getName().equals(name)) {
            return new Clipboard();
        } else if (FileOpenService.class.getName().equals(name)) {
            return new Files();
        } else if (FileSaveService.class.getName().equals(name)) {
            return new Files();
        }
        throw new UnavailableServiceException(name);
    }

    public String[] getServiceNames() {
        return new String[] { ClipboardService.class.getName(), FileOpenService.class.getName(),
            FileSaveService.class.getName() };
    }

    static class Clipboard implements ClipboardService {
        public Transferable getContents() {
            return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        }

        public void setContents(Transferable contents) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, null);
        }
    }

    static class Files implements FileOpenService, FileSaveService {
        private static File choose(String pathHint, String name, int mode) {
            if (answer != null) {
                return answer;
            }
            FileDialog dialog = new FileDialog((Frame) null, "", mode);
            if (pathHint != null) {
                dialog.setDirectory(pathHint);
            }
            dialog.setFile(name);
            dialog.setVisible(true);
            if (dialog.getFile() == null) {
                return null;
            }
            return new File(dialog.getDirectory(), dialog.getFile());
        }

        public FileContents openFileDialog(String pathHint, String[] extensions) throws IOException {
            File file = choose(pathHint, null, FileDialog.LOAD);
            return (file == null) ? null : new Contents(file);
        }

        public FileContents[] openMultiFileDialog(String pathHint, String[] extensions) throws IOException {
            FileContents contents = openFileDialog(pathHint, extensions);
            return (contents == null) ? null : new FileContents[] { contents };
        }

        public FileContents saveFileDialog(String pathHint, String[] extensions, InputStream stream, String name)
                throws IOException {
            File file = choose(pathHint, name, FileDialog.SAVE);
            if (file == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                stream.transferTo(out);
            } finally {
                out.close();
            }
            return new Contents(file);
        }

        public FileContents saveAsFileDialog(String pathHint, String[] extensions, FileContents contents)
                throws IOException {
            return saveFileDialog(pathHint, extensions, contents.getInputStream(), contents.getName());
        }
    }

    static class Contents implements FileContents {
        private final File file;

        Contents(File file) {
            this.file = file;
        }

        public String getName() {
            return file.getName();
        }

        public InputStream getInputStream() throws IOException {
            return new FileInputStream(file);
        }

        public OutputStream getOutputStream(boolean overwrite) throws IOException {
            return new FileOutputStream(file, !overwrite);
        }

        public long getLength() {
            return file.length();
        }

        public boolean canRead() {
            return file.canRead();
        }

        public boolean canWrite() {
            return file.canWrite();
        }

        public JNLPRandomAccessFile getRandomAccessFile(String mode) throws IOException {
            throw new IOException("random access is not offered");
        }

        public long getMaxLength() {
            return Long.MAX_VALUE;
        }

        public long setMaxLength(long maxLength) {
            return Long.MAX_VALUE;
        }
    }
}
