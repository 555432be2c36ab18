/* Stand-in for ChemClipse's AbstractScanIon: only the members the TideMS plug-ins call. */
package org.eclipse.chemclipse.msd.model.core;

import java.io.Serializable;

import org.eclipse.chemclipse.model.exceptions.AbundanceLimitExceededException;
import org.eclipse.chemclipse.msd.model.exceptions.IonLimitExceededException;

public abstract class AbstractScanIon implements IScanIon, Serializable {

	private static final long serialVersionUID = 1L;
	private final double ion;
	private final float abundance;

	/** Refuses an m/z or abundance outside the limits the subclass gives. */
	protected AbstractScanIon(double ion, float abundance) throws AbundanceLimitExceededException, IonLimitExceededException {
		if(ion < getMinPossibleIonValue() || ion > getMaxPossibleIonValue()) {
			throw new IonLimitExceededException("The ion " + ion + " is out of the limits.");
		}
		if(abundance < getMinPossibleAbundanceValue() || abundance > getMaxPossibleAbundanceValue()) {
			throw new AbundanceLimitExceededException("The abundance " + abundance + " is out of the limits.");
		}
		this.ion = ion;
		this.abundance = abundance;
	}

	@Override
	public double getIon() {

		return ion;
	}

	@Override
	public float getAbundance() {

		return abundance;
	}

	public abstract float getMinPossibleAbundanceValue();

	public abstract float getMaxPossibleAbundanceValue();

	public abstract double getMinPossibleIonValue();

	public abstract double getMaxPossibleIonValue();
}
