/*
 * Chooser modes: FILE picks a zip file, DIRECTORY picks a writable folder.
 */
package app.filechooser;

public enum  FileType {
    FILE,
    DIRECTORY
}
