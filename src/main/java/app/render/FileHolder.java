/*
 * Abstract base class that gives subclasses one mutable, possibly null File field.
 */
package app.render;

import java.io.File;

public abstract class FileHolder {
    public File file;
}
