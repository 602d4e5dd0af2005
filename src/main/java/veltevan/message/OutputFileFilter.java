package veltevan.message;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and the files with one extension, e.g. ("txt", "Text Files").
 */
public class OutputFileFilter extends FileFilter {
    private String extension;
    private String description;

    public OutputFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        return f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    public String getDescription() {
        return description + " (*." + extension + ")";
    }
}
