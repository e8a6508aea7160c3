/*
 * Runs one browser action for a chosen name: a name ending in '/' or equal to ".." changes
 * directory, and any other name is opened as a file.
 */
package unnamed;

final class FileOpenTask
implements Runnable {
    private final String fileName;
    private final FileBrowserScreen browser;

    FileOpenTask(FileBrowserScreen browser, String fileName) {
        this.browser = browser;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        if (this.fileName.endsWith("/") || this.fileName.equals("..")) {
            this.browser.changeDirectory(this.fileName);
        } else {
            this.browser.openFile(this.fileName);
        }
    }
}
