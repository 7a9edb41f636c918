/*
 * Models an aircraft whose behaviour depends on how it was built. The map-coordinate constructor
 * makes a type 100 unit that resets the shared Game weapon, bomb and fire state, and fires into
 * Game.playerBullets through shoot. The kind/type constructor makes a unit that update moves each
 * frame and that fires into Game.enemyBullets. Both constructors take size, speed, damage, hit
 * points, cannon offsets and weapons from GameUnit's tables through loadStats. Positions and sizes
 * are kept in hundredths of a drawing unit. The player weapon mode lives in Game.weaponMode:
 * switchMode changes it, updateWeaponState applies it to weapons[0], and shoot reads it along with
 * Game.shotPhase.
 */
import javax.microedition.lcdui.Graphics;

public final class EnemyUnit extends GameUnit
{
	public byte invulnerableTime;
	/** 开火时间*/
	public int fireTimer;
	/** 飞机的武器 */
	Weapon[] weapons;
	/** 子弹数*/
	public byte shotCount;
	/** 生命值*/
	public short hitPoints;
	/** 爆炸动画帧*/
	public byte burstFrame;
	
	public byte remainingShots;
	
	public short[] offsetsX;
    public short[] offsetsY;
    
    public byte kind;
    public short frame;
    
	public EnemyUnit(int mapX, int mapY)
	{
		// Map coordinates are scaled by 100 into the same hundredths used by every position and
		// size.
		posX = mapX * 100;
		posY = mapY * 100;
		type = 100;
		Game.weaponMode = 0;
		// loadStats must run first because it sets hitPoints; 20 hit points give hpDisplayed
		// 60.
		loadStats();
		state = 5;
		Game.hpDisplayed = (byte) (hitPoints * 3);
		Game.bombs = 3;
		Game.power = 20;
		invulnerableTime = 40;
		Game.shotCooldown = 0;
		Game.fireDelay = 4;
	}
	
	public EnemyUnit(int kind, byte type)
	{
		frame = 0;
		this.kind = (byte)kind;
		this.type = type;
		state = 1;
		// Stats load before fireTimer, remainingShots and the kind 10 start position, which read
		// hitPoints, shotCount and halfWidth.
		loadStats();
		// The firing delay comes from hit points, so a type 0 unit (10 hit points) gets 100.
		fireTimer = hitPoints * 10;
		remainingShots = shotCount;
		switch(kind)
		{
		case -1:
			// Kind -1 starts at 14800, past the 12800 right edge.
			posX = 148 * 100;
			posY = Game.randomBetween(30, 108) * 100;
			// A unit spawned below row 64 gets a non-positive velY and the rest a non-negative
			// one, so each drifts toward the middle rows.
			if (posY > 64 * 100)
				velY = (short)Game.randomBetween(-200, 0);
			else
				velY = (short)Game.randomBetween(0, 200);
			break;
		case 10:
			// Starting at frame -20 gives 20 frames of sliding left at 200 per frame: from 12800 +
			// halfWidth it ends 4000 further left before it starts tracking and firing.
			frame = -20;
			posX = 128 * 100 + halfWidth;
			posY = Game.randomBetween(40, 78) * 100;
			break;
		}
	}
	
	public final void draw(Graphics g, SpriteSheet sheet)
	{
		switch(this.type)
		{
		default:
			// Positions are divided by 100 to get drawing coordinates.
			sheet.drawStepped(g, posX / 100, posY / 100, 3);
			break;
		case 3:
			sheet.drawStepped(g, posX / 100, posY / 100, 2);
			break;
		}
	}
	
	private void loadStats()
	{
		try
        {
			// shotCount is fixed at 2 here, before the tables are read.
			shotCount = 2;
			burstFrame = 0;
            // For a type with no table, getStats returns null, the next line throws, and the catch
            // prints a message; size, speed, offsets and weapons then stay at their defaults.
            int[] stats = GameUnit.getStats(this.type);
            // Table values are multiplied by 100 to match position units. Type 0, for example,
            // gives halfWidth 600 and velX 400.
            this.halfWidth = (short)(stats[0] * 100);
            this.halfHeight = (short)(stats[1] * 100);
            this.velX = (short)(stats[2] * 100);
            this.velY = (short)(stats[3] * 100);
            this.damage = (byte)stats[4];
            this.hitPoints = (short)stats[5];
            // Entries after the first six are x,y cannon offset pairs. Each table shown has 8
            // entries, so count is 1.
            int count = (stats.length - 6) / 2;

            this.offsetsX = new short[count];
            this.offsetsY = new short[count];
            for (int idx = 0; idx < count; ++idx)
            {
                this.offsetsX[idx] = (short)(stats[6 + idx * 2] * 100);
                this.offsetsY[idx] = (short)(stats[7 + idx * 2] * 100);
            }
            createWeapons();
        }
        catch(Exception e){System.out.println("Load unit data error.");}
	}
	
	private void createWeapons()
	{
		byte[][] parts = GameUnit.getParts(this.type);
		// One Weapon is built per parts row, from its bullet type, damage and speed.
		this.weapons = new Weapon[parts.length];
		for (int i = 0; i < parts.length; ++i)
			this.weapons[i] = new Weapon(parts[i][0], parts[i][1], parts[i][2]);
	}
	
	public final void update()
	{
		// States 0 and 6 are neither moved nor checked for collisions.
		if (this.state == 6 || this.state == 0)
			return;
		switch(this.kind)
		{
		case -1:
			// velX is positive in the tables, so subtracting it moves the unit left.
			posX -= velX;
			posY += velY;
			// With remainingShots starting at shotCount (2), a kind -1 unit fires at frames 0 and
			// 12 only.
			if (frame % 12 == 0 && remainingShots > 0)
			{
				spawnEnemyBullet(this.kind == 0 ? 180 : -1);
				--remainingShots;
			}
			// Mask 0x07 tests only the left, top and bottom edges. The right edge must be skipped,
			// because a start at 14800 would count as outside at once.
			if (isOutsideEdges(0x07))
			{
			    this.state = 0;
			}
			++frame;
			break;
		case 10:
			if (frame < 0)
				posX -= 2 * 100;
			else
			{
				// Every 10 frames velY is set to 200 toward the row Game.player is on, so the unit
				// keeps following it vertically.
				if (frame % 10 == 0)
				{
					if (posY < Game.player.posY)
						velY = 2 * 100;
					else
						velY = -2 * 100;
				}
				posY += velY;
				if (frame % 12 == 0)
				{
					// Every 12 frames the unit picks at random between one straight shot and a
					// three-bullet spread at 180, 225 and 135.
					if (Game.nextRandom() % 2 == 0)
						spawnEnemyBullet(-1);
					else
						fireAngles(new int[] {180, 225, 135});
				}
			}
			++frame;
			// Wrapping at 120 keeps frame between 0 and 119 after the entry slide, so the slide is
			// never repeated.
			if (frame == 120)
				frame = 0;
			break;
		}
		checkPlayerHit();
	}
	
	/**
	 * Each spawn returns the slot it searched up to, so the next search starts there. With null
	 * angles, the nested calls run innermost first and fire eight bullets from 0 to 315 in steps
	 * of 45.
	 */
	private void fireAngles(int[] angles)
	{
		int index = 0;
		
		if (angles != null)
			for (int i = 0; i < angles.length; ++i)
			{
				index = spawnBulletAt(angles[i], index);
			}
		else
			index = spawnBulletAt(315, spawnBulletAt(270, spawnBulletAt(225, spawnBulletAt(180, spawnBulletAt(135, spawnBulletAt(90, spawnBulletAt(45, spawnBulletAt(0, 0))))))));
	}
	
	private void checkPlayerHit()
	{
		// Only units in state 1 can collide with the player.
		if (this.state != 1) return;
		
		if (Game.player.state != 0 && Game.player.state != 6)
		{
			if (super.collidesWith(Game.player))
            {
                // Both sides can take damage in one contact. The player is spared while
                // invulnerableTime is nonzero, and this unit is spared while Game.collisionLock is
                // nonzero.
                if (Game.player.invulnerableTime == 0)
                	Game.damagePlayer(damage);
                if (Game.collisionLock == 0)
                	Game.damageEnemy(this, Game.player.damage);
            }
		}
		
	}
	
	public final void switchMode(boolean isRight)
	{	
		// weaponMode keeps the family in the tens digit and the level (0 to 2) in the units digit.
		// Tracing from 0: right gives 1 then 2; left from 0 gives 11 and left from 2 gives 12; in
		// family 1, left raises the level and right subtracts 10, so 12 goes back to 2.
		switch (Game.weaponMode / 10)
		{
		case 0:
			if (isRight)
			{
				if (Game.weaponMode % 10 < 2)
					Game.weaponMode += 1;
			}
			else
			{
				Game.weaponMode += Game.weaponMode == 0 ? 11 : 10;
			}
			break;
		case 1:
			if (!isRight)
			{
				if (Game.weaponMode % 10 < 2)
					Game.weaponMode += 1;
			}
			else
			{
				Game.weaponMode -= 10;
			}
			break;
		default:break;
		}
		// Resetting shotPhase restarts the spread pattern from its first direction after every
		// mode change.
		Game.shotPhase = 0;
		updateWeaponState();
	}
	
	private void updateWeaponState()
	{
		switch (Game.weaponMode / 10)
		{
		case 0:
			Game.fireDelay = 4;
			// Level 0 leaves weapons[0] as it is.
			switch (Game.weaponMode % 10)
			{
			case 1:
				this.weapons[0].type = 1;
				this.weapons[0].damage = 13;
				break;
			case 2:
				this.weapons[0].type = 2;
				this.weapons[0].damage = 15;
				break;
			}
			break;		
		case 1:
			// Family 1 fires bullet type 0 with shorter fire delays as the level rises: 3 at level
			// 1, 2 at level 2.
			switch(Game.weaponMode % 10)
			{
			case 1:
				this.weapons[0].damage = 13;
				this.weapons[0].type = 0;
				Game.fireDelay = 3;
				break;
			case 2:
				this.weapons[0].damage = 15;
				this.weapons[0].type = 0;
				Game.fireDelay = 2;
				break;
			}
			break;
		default:break;
		}
	}
	
	public final void shoot()
	{
		switch (Game.weaponMode / 10)
		{
		case 0:
			spawnPlayerBullet(0, 0, 0);
			break;
		case 1:
			switch(Game.weaponMode % 10)
			{
			case 1:
				// Phases 0, 1 and 2 give directions 355, 360 and 365 in turn.
				spawnPlayerBullet(0, 355 + Game.shotPhase * 5, 0);
				++Game.shotPhase;
				if (Game.shotPhase == 3)
					Game.shotPhase = 0;
				break;
			case 2:
				// Phases 0 to 4 map to steps 0, 1, 2, 1 and 0, so directions sweep 355, 360, 365,
				// 360, 355.
				spawnPlayerBullet(0, 355 + (Game.shotPhase < 3 ? Game.shotPhase : (4 - Game.shotPhase)) * 5, 0);
				++Game.shotPhase;
				if (Game.shotPhase == 5)
					Game.shotPhase = 0;
			}
			break;
		}
		
	}
	
	private int spawnPlayerBullet(int index, int direction, int startIndex)
	{
		int i;
		// The bullet goes in the first empty slot from startIndex. The return is that slot, or the
		// array length when all slots are full and nothing is spawned.
		for(i = startIndex; i < Game.playerBullets.length; ++i)
		{
			if(Game.playerBullets[i] == null)
			{
				// Player bullets shift right by getOffset of the bullet type, and enemy bullets
				// below shift left by the same amount.
				Game.playerBullets[i] = new Missile(posX + offsetsX[index] + getOffset(this.weapons[0].type), posY + this.offsetsY[index], this.weapons[0].type, this.weapons[0].damage, this.weapons[0].speed, direction, true);
				++Game.playerBulletCount;
				break;
			}
		}
		return i;
	}
	
	private int spawnEnemyBullet(int direction)
	{
		// Enemy shots always use cannon offset 0 and weapon 0.
		return spawnBullet(0, 0, direction, 0);
	}
	
	private int spawnBulletAt(int direction, int startIndex)
	{
		return spawnBullet(0, 0, direction, startIndex);
	}
	
	private int spawnBullet(int offsetIndex, int weaponIndex, int direction, int startIndex)
	{
		int i;
		for(i = startIndex; i < Game.enemyBullets.length; ++i)
		{
			if(Game.enemyBullets[i] == null)
			{
				Game.enemyBullets[i] = new Missile(posX + offsetsX[offsetIndex] - getOffset(this.weapons[weaponIndex].type), posY + this.offsetsY[offsetIndex], this.weapons[weaponIndex].type, this.weapons[weaponIndex].damage, this.weapons[weaponIndex].speed, direction, false);
				++Game.enemyBulletCount;
				break;
			}
		}
		return i;
	}
}
