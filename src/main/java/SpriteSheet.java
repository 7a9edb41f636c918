/*
 * Draws frames from an image laid out as a vertical strip of equal frames. Each draw clips to one
 * frame rectangle and draws the whole image shifted up by the frame number times frameHeight.
 * Given positions are anchor points, moved left and up by the stored offsets. drawFrame takes an
 * explicit frame, drawCycled advances one frame per Game.tick, and drawStepped one frame every
 * step ticks.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private Image image;
	public byte frameCount; 
	public short frameWidth;
	public short frameHeight;
	private byte offsetX;
	private byte offsetY;
	
	public SpriteSheet(String path, int frameCount, int offsetX, int offsetY) {
		loadImage(path, frameCount, offsetX, offsetY);
		frameWidth = (short)this.image.getWidth();
		// frameHeight is an integer quotient, so a height not divisible by frameCount leaves
		// unused rows at the bottom, and a frameCount of 0 throws ArithmeticException.
		frameHeight = (short)(this.image.getHeight()/frameCount);
	}
	
	private void loadImage(String path, int count, int offX, int offY) {
		this.image = Game.loadImage(path);
		// Offsets are stored as bytes, so values outside -128 to 127 wrap.
		this.offsetX = (byte)offX;
		this.offsetY = (byte)offY;
		frameCount = (byte)count;
	}
	
	public final void drawFrame(int frame, Graphics g, int x, int y) {
		// The clip set here stays on g after the call, so later drawing on the same Graphics is
		// limited to this rectangle until the caller resets it.
		g.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
		g.drawImage(this.image, x - this.offsetX, (y - this.offsetY) - frame * this.frameHeight, Graphics.TOP | Graphics.LEFT);
	}
	
	public final void drawCycled(Graphics g, int x, int y) {
		g.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
		switch (this.frameCount) {
		case 1:
			g.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			g.drawImage(this.image, x - this.offsetX, (y - this.offsetY) - (Game.tick % this.frameCount) * this.frameHeight, Graphics.TOP | Graphics.LEFT);				
		    break;
		}
	} 
	
	public final void drawStepped(Graphics g, int x, int y, int step) {
		g.setClip(x - this.offsetX, y - this.offsetY, this.frameWidth, this.frameHeight);
	    switch (this.frameCount) {
		case 1:
			g.drawImage(this.image, x - this.offsetX, y - this.offsetY, Graphics.TOP | Graphics.LEFT);
			break;
		default:
			// Example: with step 3 and 4 frames, tick 7 gives 7 / 3 = 2 and so frame 2, each frame
			// being held for 3 ticks; a step of 0 throws ArithmeticException.
			g.drawImage(this.image, x - this.offsetX, (y - this.offsetY) - ((Game.tick / step) % this.frameCount) * this.frameHeight, Graphics.TOP | Graphics.LEFT);				
		    break;
		}
	}
}
