/*
 * Builds a bit mask from one record with apply, then matches tests other records against it, so
 * apply must run first. With rules a record must hold every masked bit; without rules every word
 * must be equal.
 */
package meldevex.analysis;

import meldevex.analy.scope.FilterValues;
import meldevex.analy.scope.IndexGroup;

import java.util.List;

/**
 * filter records by rules
 */
public class BitmaskFilter {

	private List<IndexGroup> rules;
	private int[] mask;

	public BitmaskFilter() {
	}

	public BitmaskFilter(List<IndexGroup> rules) {
		this.rules = rules;
	}

	public void apply(DataRecord record) {
		if (rules != null) {
			mask = new int[record.getValues().length];

			for (IndexGroup dg : rules) {
				for (FilterValues fv : dg.getFilters()) {
					// A filter hits when it shares any bit with the word, yet its whole mask is
					// added: filter 0b0110 on word 0b0100 sets 0b0110, so matched records need
					// both bits.
					if ((record.getValues()[fv.getBitWord()] & fv.getBitMask()) != 0) {
						mask[fv.getBitWord()] |= fv.getBitMask();
						// In an active group only the first hit counts.
						if (dg.isActive())
							break;
					}
				}
			}
		} else {
			// without rules the record's own bits are the mask
			mask = record.getValues();
		}
	}

	public boolean matches(DataRecord record) {
		if (rules != null) {
			// using bitset to filter records
			for (int i = 0; i < mask.length; i++) {
				int mw = mask[i];
				if (mw == 0)
					continue;
				if ((record.getValues()[i] & mw) != mw)
					return false;
			}
		} else {
			for (int i = 0; i < mask.length; i++) {
				if (mask[i] != record.getValues()[i])
					return false;
			}
		}
		return true;
	}
}
