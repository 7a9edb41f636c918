/**
 * Holds the position, size, velocity, type, state and damage that every unit shares, all scaled by
 * 100, with tests for leaving the 12800 by 12800 field and for box overlap. Static tables map a
 * unit type to its stats and weapon rows, and a bullet type to a horizontal spawn offset.
 */
public abstract class GameUnit
{
	int posX;
    int posY;
    short halfWidth;
    short halfHeight;
    /** 移动速度*/
    short velX;
    short velY;
    /** 飞机类型*/
    byte type;
    /** 飞机当前状态: 0:失效, 1:活动, 0和6时不更新*/
    byte state;
    /** 碰撞或命中造成的伤害*/
    byte damage;
	
	public final boolean isOutOfBounds()
	{
		if (posX + halfWidth < 0)
			return true;
		// The right-edge test uses posX alone, while the other edges include the half size.
		if (posX > 12800)
			return true;
		if (posY + halfHeight < 0)
			return true;
		if (posY - halfHeight > 12800)
			return true;	
		return false;
	}
	
	// mask的每一位对应一条边: 0:左, 1:上, 2:下, 3:右
	public final boolean isOutsideEdges(int mask)
	{
		if ((mask & 0x01) == 1 && posX + halfWidth < 0)
			return true;
		if ((mask >>> 1 & 0x01) == 1 && posY + halfHeight < 0)
			return true;
		if ((mask >>> 2 & 0x01) == 1 && posY - halfHeight > 12800)
			return true;
		if ((mask >>> 3 & 0x01) == 1 && posX > 12800)
			return true;
		return false;
	}
	
	// 如果和另一个单位碰撞返回true
	public final boolean collidesWith(GameUnit unit)
	{
		// Boxes are centred on positions and overlap only strictly: centres 1300 apart, with half
		// widths 600 and 700, do not collide.
		int ux = Math.abs(posX - unit.posX);
		int uy = Math.abs(posY - unit.posY);
		int uw = halfWidth + unit.halfWidth;
		int uh = halfHeight + unit.halfHeight;
		return ux < uw && uy < uh;
	}
	
	// 让自己飞向目标
	public final void aimAt(int speed, GameUnit unit)
	{
		int dx = unit.posX - posX;
		int dy = unit.posY - posY;
		int distance = Game.sqrt(dx * dx + dy * dy);
		// When the target is at the same spot, the unit falls back to moving left at speed.
		if (distance == 0)
		{
			velX = (short)-speed;
			velY = 0;
		}
		else
		{
			// Velocity is speed scaled by dx and dy over distance. If Game.sqrt gives 500 for dx
			// 300 and dy 400, speed 100 yields velX 60 and velY 80.
			velX = (short)(speed * dx / distance);
			velY = (short)(speed * dy / distance);
		}
	}
	
	// 公共属性: 0:halfWidth, 1:halfHeight, 2:velX, 3:velY, 4:damage, 5:hitPoints, 6~:cannonPosition
	protected static int[] getStats(byte type)
	{
		int[] stats = null;
		switch(type)
		{
		case 0:
			stats = new int[]{ 6,   8,  4, 0,  5,  10,  -6,  0 };
			break;
		case 1:
			stats = new int[]{ 7,  14,  4, 0,  5,  20,  -7, -9 };
			break;
		case 2:
			stats = new int[]{11,  14,  4, 0,  5,  25, -10,  5 };
			break;
		case 3:
			stats = new int[]{16,   7,  3, 0,  5, 600, -15,  0 };
			break;
		case 100:
			stats = new int[]{ 7,  11,  5, 5,  5,  20,   9,  2 };
			break;
		}
		return stats;
	}
	
	// 每行是一件武器: [子弹类型][伤害][速度]
	protected static byte[][] getParts(byte type)
	{
		byte[][] parts = null;
		switch(type)
		{
		case 3:
			parts = new byte[][] { {5, 3,  12} };
			break;
		case 100:
			parts = new byte[][] { {0, 10, 12} };
			break;
		default:
			// Other types get a bullet type from Game.randomBetween(3, 4), damage 2 and speed 6.
			parts = new byte[][] { {(byte)Game.randomBetween(3, 4), 2, 6} };
			break;
		}
		return parts;
	}
	
	protected static int getOffset(int bulletType)
	{
		int value = 0;
		switch (bulletType)
		{
		case 1:
			value = 7;
			break;
		case 2:
			value = 10;
			break;
		}
		// Bullet type 1 gives 700 and type 2 gives 1000. Every other type gives 0.
		return value * 100;
	}
	
}
