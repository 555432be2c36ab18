package cn.edu.zentevel.tidems.control.model;

import org.eclipse.chemclipse.msd.model.core.IScanIon;

/**
 * The Interface ITideMSIon.
 */
public interface ITideMSIon extends IScanIon {

}
