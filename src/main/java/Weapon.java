/**
 * One gun of a unit, built from a row of GameUnit.getParts: type is the bullet kind (its sprite
 * and box), x the damage, and y the bullet speed in hundredths of a pixel a frame.
 */
public final class Weapon {
	public byte type;
	public byte x;
	public int y;

	public Weapon(byte type, byte x, byte y) {
		this.type = type;
		this.x = x;
		// getParts holds whole pixels a frame; Missile takes hundredths.
		this.y = y * 100;
	}
}
