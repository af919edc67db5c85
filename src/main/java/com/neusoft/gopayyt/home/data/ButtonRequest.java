/*
 * Serializable wrapper that carries a list of MainEntryModel entries under the field buttons.
 */
package com.neusoft.gopayyt.home.data;

import java.io.Serializable;
import java.util.List;

public class ButtonRequest implements Serializable {
	private static final long serialVersionUID = -9169820794168709218L;

	private List<MainEntryModel> buttons;

	public List<MainEntryModel> getButtons() {
		return buttons;
	}

	public void setButtons(List<MainEntryModel> buttons) {
		this.buttons = buttons;
	}
}
