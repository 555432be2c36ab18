/* Stand-in for ChemClipse's AbstractChromatogramSelectionMSDView: a part that follows the current chromatogram selection. */
package org.eclipse.chemclipse.ux.extension.msd.ui.views;

import java.util.function.BiConsumer;

import org.eclipse.chemclipse.msd.model.core.selection.ChromatogramSelectionMSD;
import org.eclipse.chemclipse.msd.model.core.selection.IChromatogramSelectionMSD;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractChromatogramSelectionMSDView {

	private final Display display = Display.getDefault();
	private final BiConsumer<IChromatogramSelectionMSD, Boolean> listener = this::selectionChanged;
	private volatile IChromatogramSelectionMSD chromatogramSelection;

	/**
	 * Starts listening to selection changes; they reach update(selection, forceReload) on the UI thread, and the
	 * thread that fired them waits until the view is updated (as e4 runs UI event handlers of a sent event).
	 */
	public AbstractChromatogramSelectionMSDView(MPart part, EPartService partService, IEventBroker eventBroker) {
		ChromatogramSelectionMSD.addUpdateListener(listener);
	}

	private void selectionChanged(IChromatogramSelectionMSD selection, boolean forceReload) {
		if(Display.getCurrent() != display) {
			if(display.isDisposed()) {
				return;
			}
			display.syncExec(() -> selectionChanged(selection, forceReload));
			return;
		}
		chromatogramSelection = selection;
		update(selection, forceReload);
	}

	public abstract void update(IChromatogramSelectionMSD chromatogramSelection, boolean forceReload);

	public IChromatogramSelectionMSD getChromatogramSelection() {
		return chromatogramSelection;
	}

	/** Whether there is a selection with a chromatogram to show. */
	protected boolean doUpdate(IChromatogramSelectionMSD chromatogramSelection) {
		return chromatogramSelection != null && chromatogramSelection.getChromatogram() != null;
	}

	public void unsubscribe() {
		ChromatogramSelectionMSD.removeUpdateListener(listener);
	}
}
