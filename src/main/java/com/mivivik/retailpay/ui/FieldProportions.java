package com.mivivik.retailpay.ui;

import java.util.Vector;

public class FieldProportions extends Vector<Double> {
	public FieldProportions() {}

	/**
	 * A null array gives an empty list with no check. For example, {0.3, 0.7} passes, while {0.5,
	 * 0.4} or an empty array throws.
	 */
	public FieldProportions(double[] proportions) {
		if (proportions != null) {
			double sum = 0.0;
			for (int i = 0; i < proportions.length; i++) {
				add(proportions[i]);
				sum += proportions[i];
			}
			// proportions must add up to 1, allowing for floating point rounding
			if (Math.abs(sum - 1.0) > 1e-9) throw new IllegalArgumentException();
		}
	}
}
