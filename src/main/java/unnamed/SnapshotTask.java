/*
 * Background thread that takes one camera snapshot from the parent canvas's video control and
 * passes the bytes to deliverPhoto. A MediaException disables capture support, shows a popup on
 * the parent's screen and returns to full-screen mode. When there is no player, run does nothing.
 */
package unnamed;

import javax.microedition.media.MediaException;

import vn.com.garvador.bigone.BaseScreen;
import vn.com.garvador.bigone.GameApp;

final class SnapshotTask extends Thread 
{
	private final VideoCaptureCanvas parent;

	SnapshotTask(VideoCaptureCanvas parent) 
	{
		this.parent = parent;
	}

	public void run() 
	{
		if (VideoCaptureCanvas.getPlayer(parent) != null) 
		{
			try 
			{
				byte[] image = VideoCaptureCanvas.getVideoControl(parent).getSnapshot(null);
				parent.deliverPhoto(image);
			} 
			catch (MediaException e) 
			{
				VideoCaptureCanvas.disableSupport(false);
				GameApp.showPopup(-1, 
						"\u0110i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng \u0111\u1ee7 b\u1ed9 nh\u1edb \u0111\u1ec3 th\u1ef1c hi\u1ec7n thao t\u00e1c n\u00e0y",
						parent.parent);
				BaseScreen.enterFullScreen();
				return;
			}
		}
	}

}
