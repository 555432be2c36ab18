/*
 * Scan ion with fixed limits: abundance from Float.MIN_VALUE to Float.MAX_VALUE, and ion value
 * from 0 to 400000. The limits are exposed through the four overridden getters, and the
 * constructor passes both values straight to AbstractScanIon, which may throw the declared limit
 * exceptions.
 */
package cn.edu.zentevel.tidems.control.model;

import org.eclipse.chemclipse.model.exceptions.AbundanceLimitExceededException;
import org.eclipse.chemclipse.msd.model.core.AbstractScanIon;
import org.eclipse.chemclipse.msd.model.exceptions.IonLimitExceededException;

/**
 * The Class TideMSIon.
 */
public class TideMSIon extends AbstractScanIon implements ITideMSIon {

    private static final long serialVersionUID = -2956439371229051790L;
    /**
     * Float.MIN_VALUE is the smallest positive float, about 1.4e-45, not the most negative value,
     * so zero lies below this minimum.
     */
    public static final float MIN_ABUNDANCE = Float.MIN_VALUE;
    public static final float MAX_ABUNDANCE = Float.MAX_VALUE;
    public static final double MIN_ION = 0;
    public static final double MAX_ION = 400000;

    /**
     * This adds no checks of its own: both limit exceptions come from the superclass constructor.
     */
    public TideMSIon(double ion, float abundance) throws AbundanceLimitExceededException, IonLimitExceededException {
        super(ion, abundance);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.chemclipse.msd.model.core.AbstractScanIon#getMinPossibleAbundanceValue()
     */
    @Override
    public float getMinPossibleAbundanceValue() {

        return MIN_ABUNDANCE;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.chemclipse.msd.model.core.AbstractScanIon#getMaxPossibleAbundanceValue()
     */
    @Override
    public float getMaxPossibleAbundanceValue() {

        return MAX_ABUNDANCE;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.chemclipse.msd.model.core.AbstractScanIon#getMinPossibleIonValue()
     */
    @Override
    public double getMinPossibleIonValue() {

        return MIN_ION;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.chemclipse.msd.model.core.AbstractScanIon#getMaxPossibleIonValue()
     */
    @Override
    public double getMaxPossibleIonValue() {

        return MAX_ION;
    }

}
