/*
 * Callback contract for a list driven by typed text, selection and state.
 */
package unnamed;

public interface ListCallback {

	void onTextInput(String text);

	String getInputText();

	int getSelectedIndex();

	int getCount();

	boolean isActive();

	void setState(int state);
}
