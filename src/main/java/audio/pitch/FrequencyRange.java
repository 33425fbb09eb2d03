/*
 * Holds one band's bounds in Hz and a level. The level moves up to a new value only when that
 * value beats it by more than the margin, and otherwise drops by 3.
 */
package audio.pitch;

import kotlin.jvm.internal.Intrinsics;

public final class FrequencyRange {

	private double[] range;
	private int margin;
	private double level;

	public FrequencyRange(double[] range) {
		Intrinsics.checkNotNullParameter(range, "range");
		this.range = range;
		this.margin = 8;
	}

	public final boolean update(double value) {
		boolean triggered = false;

		if (value > this.level) {
			// At level 10, a value of 19 fires, while 15 decays the level to 7.
			if (value - this.margin > this.level) {
				this.level = value;
				triggered = true;
			} else {
				this.decay();
			}
		} else if (value < this.level) {
			this.decay();
		}

		return triggered;
	}

	public final void decay() {
		this.level -= 3;
	}

	public final double[] getRange() {
		return this.range;
	}

	public final double getCeiling() {
		return this.level + 100;
	}
	
}
