package app.core.mail.model;

import com.melletix.k9.mail.Body;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A body kept in a file (an attachment picked from the device).
 */
public class FileBackedBody implements Body {
    private final File file;

    public FileBackedBody(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        Files.copy(file.toPath(), out);
    }
}
