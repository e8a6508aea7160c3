/*
 * Collects a phone number in a form and hands it back to the screen that opened it. The form
 * listens to its own two commands: OK goes back to full-screen mode and passes the typed text to
 * the parent's onEvent, tagged with MessageBox.mode6. Back only goes back to full-screen mode.
 */
package vn.com.garvador.bigone;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// Form dùng để nhập số điện thoại
public final class PhoneNumberForm extends Form implements CommandListener {
	
	private BaseScreen parent;
	private TextField phoneField;
	private Command okCommand;
	private Command backCommand;
	
	public PhoneNumberForm(BaseScreen parent, String title) {
		super(title);
		this.parent = parent;
                // Constraint 3 is TextField.PHONENUMBER, and input is capped at 12 characters.
                phoneField = new TextField("So dien thoai", "", 12, 3);
		this.append(phoneField);
		this.append("Ban co the nhap so dien thoai tu Menu/Danh ba");
		okCommand = new Command("OK", Command.OK, 1);
		backCommand = new Command("Tro lai", Command.BACK, 2);
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			BaseScreen.enterFullScreen();
			parent.onEvent(MessageBox.mode6, phoneField.getString());
		} else if (c == backCommand) {
			BaseScreen.enterFullScreen();
		}
	}

}
