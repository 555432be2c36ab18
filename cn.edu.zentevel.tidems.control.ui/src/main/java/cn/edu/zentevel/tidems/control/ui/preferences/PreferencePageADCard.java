/*
 * Preference page for the AD card. It offers combos for the card type, taken from the registered
 * OSGi services, and for the device address, found by probing addresses 0 to 9. It also offers
 * combos for clock, clock division, trigger mode and source, a checkbox for 2G acquisition and a
 * data folder chooser. propertyChange records the card type chosen in the combo, performDefaults
 * resets it, and performOk posts that value on the change-AD-card event topic when it differs from
 * the current selection, before the field values are stored.
 */
package cn.edu.zentevel.tidems.control.ui.preferences;

import cn.edu.zentevel.tidems.control.devices.adcard.ADCard9982;
import cn.edu.zentevel.tidems.control.devices.adcard.IADCard9982;
import cn.edu.zentevel.tidems.control.preferences.PreferenceSupplier;
import cn.edu.zentevel.tidems.control.ui.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.chemclipse.logging.core.Logger;
import org.eclipse.chemclipse.support.ui.preferences.fieldeditors.SpacerFieldEditor;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class PreferencePageADCard extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	private static final Logger logger = Logger.getLogger(PreferencePageADCard.class);
	/**
	 * Kept so that propertyChange can tell card-type changes apart from changes to the other
	 * fields.
	 */
	private ComboFieldEditor adCardFieldEditor;
	/**
	 * Stays null until the card combo changes or defaults are restored, so an OK with no change
	 * posts nothing.
	 */
	private String selectedADCard;

	/**
	 * The constructor.
	 */
	public PreferencePageADCard() {

		// GRID lays out each field editor as a label and control row in a grid.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("ADCard");
	}

	@Override
	public void createFieldEditors() {

		/* Spacer */
		addField(new SpacerFieldEditor(getFieldEditorParent()));
		/* Select card. */
		adCardFieldEditor = new ComboFieldEditor("selectedAdc9982", "Selected ADCard:", getRegisteredADC9982Services(), getFieldEditorParent());
		// Stored in a field because propertyChange compares the event source to this instance.
		addField(adCardFieldEditor);
		/* Select address. */
		addField(new ComboFieldEditor("selectedAddress", "Selected Address:", getAvailableAddress(), getFieldEditorParent()));
		/* Select clock. */
		addField(new ComboFieldEditor("clockSelected", "Clock:", PreferenceSupplier.CLOCK_LIST, getFieldEditorParent()));
		/* Select clock division. */
		addField(new ComboFieldEditor("clockDivision", "Clock Division:", PreferenceSupplier.CLOCK_DIVISION_LIST, getFieldEditorParent()));
		/* Select acquisition option. */
		addField(new BooleanFieldEditor("acquisition2G", "Enable 2G Acquisiton", getFieldEditorParent()));
		/* Trigger mode. */
		addField(new ComboFieldEditor("triggerMode", "Trigger Mode:", PreferenceSupplier.TRIGGER_MODE_LIST, getFieldEditorParent()));
		/* Trigger source. */
		addField(new ComboFieldEditor("triggerSource", "Trigger Source:", PreferenceSupplier.TRIGGER_SOURCE_LIST, getFieldEditorParent()));
		/* Field editor for opening the data folder. */
		DirectoryFieldEditor dirFieldEditor = new DirectoryFieldEditor("dataFolder", "Data folder:", getFieldEditorParent());
		// Both the text field and the browse dialog's starting folder are set to the user's home
		// directory.
		String userHomeDir = System.getProperty("user.home");
		dirFieldEditor.getTextControl(getFieldEditorParent()).setText(userHomeDir);
		dirFieldEditor.setFilterPath(new File(userHomeDir));
		addField(dirFieldEditor);
	}

	private void fireADCardChange() {

		// The event is posted only when a card type has been chosen and it differs from
		// PreferenceSupplier's current value.
		if (selectedADCard != null && !selectedADCard.equals(PreferenceSupplier.getSelectedADCard())) {
			IEclipseContext eclipseCtx = EclipseContextFactory.getServiceContext(Activator.getDefault().getContext());
			IEventBroker eventBroker = eclipseCtx.get(IEventBroker.class);
			if (eventBroker != null) {
				// IEventBroker.post delivers the event asynchronously, so subscribers run after
				// performOk returns.
				eventBroker.post(IADCard9982.TOPIC_CHANGE_ADCARD, selectedADCard);
			}
		}
	}

	/**
	 * Each address from 0 to 9 is tried by opening a card on it. Each address that opens is listed
	 * and its card closed again. If no card opens, the result is an empty array.
	 */
	private String[][] getAvailableAddress() {

		List<Integer> addresses = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			IADCard9982 adcard = new ADCard9982(String.valueOf(i));
			if (adcard.open()) {
				addresses.add(i);
				adcard.close();
			}
		}
		int size = addresses.size();
		String[][] adcardList = new String[size][2];
		for (int i = 0; i < size; i++) {
			// Label and stored value are the same string, for example {"3", "3"} for address 3.
			adcardList[i] = new String[]{addresses.get(i).toString(), addresses.get(i).toString()};
		}
		return adcardList;
	}

	/**
	 * Builds one label and value row per registered card service, using the service's "type"
	 * property for both. The result is empty when no service is registered or the lookup throws.
	 */
	private String[][] getRegisteredADC9982Services() {

		String[][] list = new String[0][2];
		try {
			BundleContext context = Activator.getDefault().getContext();
			ServiceReference<?>[] adc9982ServiceRefs = context.getServiceReferences(IADCard9982.class.getName(), null);
			// OSGi returns null, not an empty array, when no service matches.
			int len = adc9982ServiceRefs == null ? 0 : adc9982ServiceRefs.length;
			if (len > 0) {
				list = new String[len][2];
				for (int i = 0; i < len; i++) {
					String type = (String)adc9982ServiceRefs[i].getProperty("type");
					list[i][0] = type;
					list[i][1] = type;
				}
				return list;
			}
		} catch (InvalidSyntaxException e) {
			logger.error(e.getMessage());
		}
		return list;
	}

	@Override
	public void init(IWorkbench workbench) {

	}

	@Override
	protected void performDefaults() {

		// Resets the tracked card to the store's default, so a following OK compares against the
		// default.
		selectedADCard = getPreferenceStore().getDefaultString("selectedAdc9982");
		super.performDefaults();
	}

	@Override
	public boolean performOk() {

		// Called before super.performOk so that the comparison runs before the field values are
		// written.
		fireADCardChange();
		return super.performOk();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {

		super.propertyChange(event);
		// Only changes from the card combo update the tracked value; other editors' events are
		// passed to super only.
		if (event.getSource() == adCardFieldEditor) {
			selectedADCard = (String)event.getNewValue();
		}
	}
}
