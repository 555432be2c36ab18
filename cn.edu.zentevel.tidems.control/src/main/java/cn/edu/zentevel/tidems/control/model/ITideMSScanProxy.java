package cn.edu.zentevel.tidems.control.model;

import org.eclipse.chemclipse.msd.model.core.IVendorMassSpectrumProxy;

/**
 * The Interface ITideMSScanProxy.
 */
public interface ITideMSScanProxy extends ITideMSScan, IVendorMassSpectrumProxy {

}
