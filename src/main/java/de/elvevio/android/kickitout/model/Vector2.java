package de.elvevio.android.kickitout.model;

/**
 * A spot on the field: x from -1 (left) to 1 (right), y from -1 (own goal) forward to about 0.6.
 */
public class Vector2 {

	public double x;
	public double y;

	public Vector2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** the line of Player.POSITIONS this spot belongs to, judged by y */
	public int getLine() {
		// With TacticsSchemeProvider's lines: keeper -1 gives 0, defense -0.65 gives 1, -0.3 gives
		// 2, 0 gives 3, 0.25 gives 4, 0.5 gives 5.
		if (y <= -1) return 0;
		if (y < -0.5) return 1;
		if (y < -0.15) return 2;
		if (y < 0.15) return 3;
		if (y < 0.45) return 4;
		return 5;
	}

	/**
	 * Compares two players' position flags (Player.getPosFlags) by whether they hold this spot's
	 * line: 1 when only the first does, -1 when only the second does, otherwise 0.
	 */
	public int positionIndexCompare(int posFlags1, int posFlags2) {
		int line = 1 << getLine();
		return Boolean.compare((posFlags1 & line) != 0, (posFlags2 & line) != 0);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector2)) return false;
		Vector2 v = (Vector2) o;
		// Exact comparison. Spots built from the same constants match, which the indexOf lookup in
		// switchScheme needs.
		return v.x == x && v.y == y;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return x + "/" + y;
	}
}
