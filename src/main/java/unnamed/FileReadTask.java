/*
 * Background job that uploads the owner's selected image. It opens the image read-only, reports an
 * expected byte total, and starts screen action 113 with the transfer parameters. It then streams
 * the file body and writes a zero int, followed by the length-prefixed payload header, through the
 * game session. On any IOException it clears the owner's image URL and shows an error popup.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import vn.com.garvador.bigone.GameApp;

final class FileReadTask implements Runnable {
	FileReadTask(final GuildFormScreen owner, final String remoteDir, final String remotePath, final String filePath, final byte op, byte[] payloadHeader) {
		this.owner = owner;
		this.remoteDir = remoteDir;
		this.remotePath = remotePath;
		this.filePath = filePath;
		this.op = op;
		this.payloadHeader = payloadHeader;
	}

	public final void run() {
		try {
			// Mode 1 is Connector.READ; the URL comes from the owner's current selection.
			final FileConnection connection = (FileConnection) Connector.open(GuildFormScreen.getImageUrl(owner), 1);
			int fileSize = (int) connection.fileSize();
			InputStream stream = connection.openInputStream();
			// Sum of fixed amounts, string lengths and the file size. For example, with remoteDir
			// 4, remotePath 8, filePath 10 and a 1000-byte file, the total is maxItems + 1035.
			final int progressAdd = AppResources.maxItems + this.remoteDir.length() + this.remotePath.length() + 9 + 4 + this.filePath.length() + fileSize;
			FileBrowserScreen.getInstance().setDownloadProgress(progressAdd);
			// The last argument, 4 + header length, matches the size of the length-prefixed header
			// written after the body.
			GameApp.startScreenWithArgs(GuildFormScreen.getInstance(), 113, false, new Object[] { new Integer(owner.tag), this.remoteDir, this.remotePath, new Byte(this.op), new Integer(fileSize), new Integer(4 + this.payloadHeader.length) });
			FileBrowserScreen.getInstance();
			FileBrowserScreen.readStream(stream, fileSize);
			GameApp.gameSession.writeRaw(ByteUtils.intToBytes(0));

			// fileSize is reused here for the header length, so the 4-byte prefix written next
			// holds the header size, not the file size.
			fileSize = this.payloadHeader.length;
			byte[] headerBytes = ByteUtils.intToBytes(fileSize);
			headerBytes = ByteUtils.concat(headerBytes, this.payloadHeader);
			GameApp.gameSession.writeRaw(headerBytes);
			stream.close();
			connection.close();
			// Cleared once everything has been written, and also on a read error.
			GuildFormScreen.clearImageUrl(owner, null);
		} catch (IOException e) {
			GuildFormScreen.clearImageUrl(owner, null);
			GameApp.showPopup(-1, "Không thể đọc ảnh", GameApp.currentScreen);
		}

	}

	private final GuildFormScreen owner;

	private final String remoteDir;

	private final String remotePath;

	private final String filePath;

	private final byte op;

	private final byte[] payloadHeader;
}
