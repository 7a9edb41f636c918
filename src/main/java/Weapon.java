/**
 * One gun of a unit, built from a row of GameUnit.getParts: type is the bullet kind (its sprite
 * and box), then the damage, and the bullet speed in hundredths of a pixel a frame.
 */
public final class Weapon {
	public byte type;
	public byte damage;
	public int speed;

	/**
	 * The multiplication is done in int, so any byte fits: 127 becomes 12700.
	 */
	public Weapon(byte type, byte damage, byte speed) {
		this.type = type;
		this.damage = damage;
		// getParts holds whole pixels a frame; Missile takes hundredths.
		this.speed = speed * 100;
	}
}
