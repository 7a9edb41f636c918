/*
 * A pickup that moves each update, rebounds off walls between x 0 and 12800 while bounces lasts,
 * and applies its effect on touching the player. Types 0 to 2 start with six rebounds, after which
 * they can drift out through any edge. Type 3 slides left, and when taken enters state 2, where
 * bounces is reused as a countdown while render shows the points. State 0 marks it finished.
 */
import javax.microedition.lcdui.Graphics;

public final class PowerUp extends GameUnit {
	int points;
	byte bounces = 0;
    int edgeMask; 
	
	public PowerUp(int x, int y, int type, int points) {
		this.posX = x;
		this.posY = y;
		this.edgeMask = 15;
		this.state = 1;
		// The starting horizontal direction points away from the middle: posX 7000 starts at -300
		// and posX 6400 at +300; the vertical sign comes from the parity of Game.nextRandom().
		this.velX = (posX > 6400 ? (short)-300 : (short)300 );
		this.velY = (Game.nextRandom() % 2 == 0 ? (short)-300 : (short)300);
		this.bounces = 6;
		this.points = points;
		this.type = (byte)type;
	    switch (type) {
	    case 0:
	    case 1:
	    case 2:
            this.halfWidth = 700;
            this.halfHeight = 700;
	    	break;
	    // Type 3 slides left without bouncing and leaves only by the left edge: edgeMask 1 instead
	    // of 15, all four edges.
	    case 3:
	        this.halfWidth = 700;
	        this.halfHeight = 700;
	        this.velX = -200;
	        this.velY = 0;
	        this.bounces = 0;
	        this.edgeMask = 1;
	        break;
		}
	}

	public final void render(Graphics g, SpriteSheet sprites) {
		if (this.state != 2) {
			sprites.drawCycled(g, this.posX / 100, this.posY / 100);
		} else {
			// The points text is clipped to 24 by 12 pixels at the top edge of the box and
			// alternates red and yellow on even and odd ticks.
			g.setClip(this.posX / 100, (this.posY - this.halfHeight) / 100, 24, 12);
			g.setColor(Game.tick % 2 == 0 ? 0xff0000 : 0xffff00);
			g.drawString(this.points + "", this.posX / 100, (this.posY - this.halfHeight) / 100, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void update() {
        if (this.state == 2) {
        	// In state 2 the item stops moving; with bounces set to 10 on pickup it lasts ten
        	// updates before state 0.
        	this.bounces--;
        	if (bounces == 0) {
        		this.state = 0;
        	}
        	return;
        }		
		this.posX += this.velX;
		this.posY += this.velY;
		// Each wall contact turns the velocity inward and spends one bounce, so a corner can spend
		// two in one update; once bounces is 0 or below the walls stop reflecting. Top and bottom
		// use fixed margins of 2000 and 1000: posY 2100 moving at -300 reaches 1800 and turns
		// downward.
		if (this.bounces > 0) {
			if (this.posX - this.halfWidth <= 0) {
				this.velX = (short)Math.abs(this.velX);
				this.bounces--;
			}
			if ((this.posX + this.halfWidth) >= 12800) {
				this.velX = (short)(-Math.abs(this.velX));
				this.bounces--;
			}
			if (this.posY - 20 * 100 <= 0) {
				this.velY = (short)Math.abs(this.velY);
		        this.bounces--;
			}
			if ((this.posY + 10 * 100) >= 12800) {
				this.velY = (short)(-Math.abs(this.velY));
				this.bounces--;
			}
		}
		// A touch ends types 0 to 2 at once, while type 3 switches to the score display.
		if (applyEffect()) {
			if (this.type == 3) {
                this.state = 2;
                this.bounces = 10;
            } else {
            	this.state = 0;	
            }
		}
		if (isOutsideEdges(this.edgeMask)) {
			this.state = 0;
		}		
	}
	
	private boolean applyEffect() {
		if (Game.player.state != 0 && Game.player.state != 6) {
			if (super.collidesWith(Game.player)) {
				// The item counts as taken on any contact, even when its effect changes nothing,
				// such as bombs already at 100 or more.
				switch (this.type) {
				case 0:
					Game.player.hitPoints += this.points;
					// hitPoints is capped at 20, so hpDisplayed is at most 60.
					if (Game.player.hitPoints > 20) {
						Game.player.hitPoints = 20;
					}
					Game.hpDisplayed = (byte)(Game.player.hitPoints * 3);
					break;
				case 1:
					// The check comes before adding, so bombs can end above 100 by up to points.
					if (Game.bombs < 100) {
						Game.bombs += this.points;
					}
					break;
				case 2:
					Game.player.switchMode(true);
					break;	
				case 3:
					Game.score += this.points;
					break;
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
