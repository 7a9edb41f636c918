/*
 * Moves a projectile by a fixed velocity each update, in coordinates of 100 units per pixel, then
 * tests it for a hit. With homing set it hits enemies, otherwise it hits the player. A hit sets
 * state 2, in which render plays a four-frame explosion and then sets state 0, which stops both
 * update and drawing. Leaving the bounds also sets state 0.
 */
import javax.microedition.lcdui.Graphics;

public final class Missile extends GameUnit {
	public boolean homing;            //跟踪导弹
	public byte animFrame = 0;		//爆炸动画 1 2 3
	
	/**
	 * halfWidth and halfHeight are collision half-extents in the same 1/100 pixel units; types 3
	 * and 4 share a size, and any type outside 0 to 5 is left unchanged by this switch.
	 */
	public Missile(int x, int y, byte type, byte damage, int velocity, int angle, boolean homing)  {
		this.posX = x;
		this.posY = y;
		this.homing = homing;		
		this.state = 1;
		initVelocity(angle, velocity);
		this.damage = damage;
		this.type = type;
		switch (type) {
		case 0:
			this.halfWidth = 800;
			this.halfHeight = 400;
			break;
		case 1:
			this.halfWidth = 600;
			this.halfHeight = 800;
			break;			
		case 2:
	        this.halfWidth = 1300;
	        this.halfHeight = 700;
	        break;
	    case 3:
		case 4:
            this.halfWidth = 300;
            this.halfHeight = 300;
		    break;
		case 5:
            this.halfWidth = 400;
            this.halfHeight = 400;
		    break;
		}
	}

	private void initVelocity(int angle, int velocity) {
		if (angle == -1) {    //角度为 -1 时瞄准玩家
			super.aimAt(velocity, Game.player);
		} else {
			// Example: velocity 500 at angle 90 gives cos 0 and sin 10000, so velX 0 and velY 500,
			// which is 5 pixels down per update; the division truncates toward zero.
			this.velX = (short)(velocity * GameData.cos(angle) / 10000);
			this.velY = (short)(velocity * GameData.sin(angle) / 10000);
		}
	}

	public final void update() {
		if (this.state != 1) {
			return;
		}
		// Position advances before the hit test, so collision is checked at the new position.
		this.posX += this.velX;
		this.posY += this.velY;		
		if (this.homing) {
			tryHitTarget();
	    } else {
	    	tryHitPlayer();
		}
		if (isOutOfBounds()) { 
		    this.state = 0;
		}
	}

	public final void render(Graphics g, SpriteSheet sprites) {
		switch (this.state) {
		case 1:
			sprites.drawCycled(g, this.posX / 100, this.posY / 100);
			break;
		case 2:
			// animFrame is incremented after drawing, so frames 0, 1, 2 and 3 each show once
			// before state becomes 0.
			Game.hurtSprite.drawFrame(this.animFrame++, g, this.posX / 100, this.posY / 100);
			if (this.animFrame == 4) {
				this.state = 0;
			}			
			break;
		}
	}
	
	private boolean tryHitPlayer() {
		if (Game.player.state != 0 && Game.player.state != 6) {
			if (super.collidesWith(Game.player)) {
				this.state = 2;
				// The missile is spent even while the player is invulnerable; only the damage is
				// skipped.
				if (Game.player.invulnerableTime == 0) {
					Game.damagePlayer(this.damage);
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private boolean tryHitTarget() {
		byte cnt = 0;
		for (int i = 0; i < Game.enemies.length; i++) {
			if (Game.enemies[i] != null) {
				// Only enemies in state 1 can be hit, and the loop returns on the first one, so a
				// missile damages at most one enemy.
				if (Game.enemies[i].state == 1 && super.collidesWith(Game.enemies[i])) {
					this.state = 2;
					Game.damageEnemy(Game.enemies[i], this.damage);
					return true;
				}
				cnt++;
			}
			// Only the first enemyCount non-null enemy slots are tested; null slots do not count
			// toward the limit.
			if (cnt >= Game.enemyCount) {
				break;
			}
		}
		return false;
	}
}
