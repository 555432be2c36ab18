/*
 * Master card preference page with a single combo for the device address. The combo lists
 * addresses 0 to 9 that could be opened when the page was built.
 */
package cn.edu.zentevel.tidems.control.ui.preferences;

import cn.edu.zentevel.tidems.control.devices.mastercard.MasterCard;
import cn.edu.zentevel.tidems.control.ui.Activator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.support.ui.preferences.fieldeditors.SpacerFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class PreferencePageMasterCard extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private static final Logger logger = Logger.getLogger(PreferencePageMasterCard.class);

	public PreferencePageMasterCard() {

		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Master Card");
	}

	@Override
	public void init(IWorkbench workbench) {

	}

	@Override
	protected void createFieldEditors() {

		/* Spacer */
		addField(new SpacerFieldEditor(getFieldEditorParent()));
		/* Select address. */
		addField(new ComboFieldEditor("selectedAddress", "Selected Address:", getAvailableAddress(), getFieldEditorParent()));
	}

	/**
	 * Opens a master card on each address from 0 to 9 and closes it again if it opened. Only the
	 * addresses that opened go into the combo, so the list is empty when none respond.
	 */
	private String[][] getAvailableAddress() {

		List<Integer> addresses = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			MasterCard mbcard = new MasterCard(String.valueOf(i));
			if (mbcard.open()) {
				addresses.add(i);
				mbcard.close();
			}
		}
		int size = addresses.size();
		String[][] mbcardList = new String[size][2];
		for (int i = 0; i < size; i++) {
			// Each row uses the address as both label and value, for example {"2", "2"}.
			mbcardList[i] = new String[]{addresses.get(i).toString(), addresses.get(i).toString()};
		}
		return mbcardList;
	}
}
