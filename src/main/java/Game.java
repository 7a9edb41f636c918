/*
 * Keeps the state that every frame and unit shares as statics: the player, fixed pools of enemies,
 * shots and items with a count beside each, and the lives, bombs, score and timers. A thread runs
 * run(), which advances tick and paints once every 80 ms. Keys arrive on the event thread and are
 * stored as the last action plus a bitmask of held keys, and the next paint reads them through
 * isPressed and isHeld. Screens are numbered bytes switched by changeScreen, which also forgets
 * held keys. High scores are read from a record store at construction and written back when a
 * finished game's score enters the table.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The screens around play, the keys and the frame loop, with the state and rules of play that the
 * units share. StageScreen draws the play screens on top of it.
 */
public abstract class Game extends Canvas implements Runnable {
    /** The animation clock: one step a frame. */
    static int tick;
    /** The game key pressed since the last painted frame, 0 for none. */
    static byte keyAction;
    static Font font;
    /**
     * One generator serves all random draws, seeded by the library's default.
     */
    private static final Random random = new Random();

    static EnemyUnit player;
    /**
     * In each pool a null entry is a free slot, and whoever fills or empties a slot keeps the
     * count beside the pool, as spawnEnemy does.
     */
    static EnemyUnit[] enemies = new EnemyUnit[20];
    static Missile[] playerBullets = new Missile[20];
    static Missile[] enemyBullets = new Missile[40];
    static PowerUp[] items = new PowerUp[10];
    static byte enemyCount;
    static byte playerBulletCount;
    static byte enemyBulletCount;
    static byte itemCount;
    static byte[][][] stageLayouts;
    static byte lives;
    static byte bombs;
    static int score;
    static byte bombTimer;
    static byte weaponMode;
    static byte shotPhase;
    static byte shotCooldown;
    static byte fireDelay;
    static byte respawnTimer;
    static byte hpDisplayed;
    static byte power;
    static byte collisionLock;
    static SpriteSheet hurtSprite;
    static boolean soundOn = true;
    /** The best five scores, highest first. */
    static int[] highScores;
    private static final String RANKING = "ranking";
    /** Item points by kind: HP, bombs, nothing (a weapon level), score. */
    private static final short[] ITEM_POINTS = { 5, 1, 0, 500 };

    boolean stageFlag;
    boolean playerReady;
    boolean loaded;
    byte loadProgress;
    byte phase;
    /** 1 while a game left with the menu key can be continued. */
    byte gameSuspended;
    byte currentLevel;
    Image background;
    Image introImage;

    private final GameMIDlet midlet;
    /**
     * The game opens on screen 14, the sound choice.
     */
    private byte screen = 14;
    /**
     * Holds one bit per game key value, set on press and cleared on release or by updateKeys;
     * values up to 18 fit in the int.
     */
    private int keysHeld;
    /**
     * An index into GameData.menuOrder, not an action number; it wraps at both ends.
     */
    byte menuIndex;
    /** The help or story text, wrapped once as its screen opens, and the first line shown. */
    private Vector textLines;
    int textLine;

    public Game(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        background = loadImage("/background.png");
        highScores = new int[5];
        // The record holds twenty bytes, four per score, most significant first; with no record,
        // data is null and every score stays 0.
        byte[] data = GameData.accessRecord(true, null, RANKING);
        for (int i = 0; data != null && i < 20; i++) {
            // Shifts the score built so far left one byte and adds the next unsigned byte, so
            // bytes 0, 0, 2, 188 give 700.
            highScores[i / 4] = highScores[i / 4] << 8 | (data[i] & 0xFF);
        }
    }

    public void run() {
        while (true) {
            tick++;
            repaint();
            // serviceRepaints blocks until the queued paint is done, so each tick is painted once
            // before the sleep; an interrupt ends the loop and the thread.
            serviceRepaints();
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    final byte getScreen() {
        return screen;
    }

    final void setScreen(byte screen) {
        this.screen = screen;
    }

    final void changeScreen(byte screen) {
        setScreen(screen);
        // Dropping held keys stops a key still down from the last screen from acting on the new
        // one; keyAction is left as it is.
        updateKeys();
    }

    private byte gameKey(int keyCode) {
        // Number keys are matched by code first and game actions after, so both reach the same
        // values: 11 up, 13 down, 10 left, 12 right, 14 fire; key 9 and codes -6 and -7 are
        // matched only here.
        switch (keyCode) {
            case KEY_NUM2: return 11;
            case KEY_NUM8: return 13;
            case KEY_NUM4: return 10;
            case KEY_NUM6: return 12;
            case KEY_NUM5: return 14;
            case KEY_NUM9: return 9;
            case -6: return 17;
            case -7: return 18;
        }
        // getGameAction throws IllegalArgumentException for a code that is not a valid key, and
        // such a code counts as no key (0).
        try {
            switch (getGameAction(keyCode)) {
                case UP: return 11;
                case DOWN: return 13;
                case LEFT: return 10;
                case RIGHT: return 12;
                case FIRE: return 14;
            }
        } catch (IllegalArgumentException e) {
        }
        return 0;
    }

    protected void keyPressed(int keyCode) {
        byte key = gameKey(keyCode);
        // An unknown key leaves keyAction alone, so it never counts as a press.
        if (key != 0) {
            keyAction = key;
            keysHeld |= 1 << key;
        }
    }

    protected void keyReleased(int keyCode) {
        // An unknown key gives 0 and clears bit 0, which keyPressed never sets.
        keysHeld &= ~(1 << gameKey(keyCode));
    }

    final boolean isPressed(byte key) {
        // Only the last key is kept, so when two keys come within one frame, only the later one
        // counts.
        return keyAction == key;
    }

    final boolean isHeld(byte key) {
        return (keysHeld & 1 << key) != 0;
    }

    final void updateKeys() {
        keysHeld = 0;
    }

    static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println(path);
            return null;
        }
    }

    static int nextRandom() {
        // The unsigned shift drops the sign bit, so the result is never negative and % gives a
        // usable index.
        return random.nextInt() >>> 1;
    }

    /** Both ends included. */
    static int randomBetween(int min, int max) {
        // For 3 and 5 the range holds 3 values, so the result is 3 plus 0, 1 or 2.
        return min + nextRandom() % (max - min + 1);
    }

    /** The integer square root, by Newton's steps; the unsigned shift keeps x + n / x from overflowing. */
    static int sqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        int x = n;
        int y = (x + 1) >>> 1;
        // For 10 the steps go x 10 and y 5, then x 5 and y 3, then x 3 and y 3; since y is not
        // below x, 3 is returned.
        while (y < x) {
            x = y;
            y = (x + n / x) >>> 1;
        }
        return x;
    }

    /** Puts an enemy of this kind and sprite type into the first free slot. */
    static void spawnEnemy(int kind, byte type) {
        // With all twenty slots taken, no enemy is made and enemyCount is unchanged.
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] == null) {
                enemies[i] = new EnemyUnit(kind, type);
                enemyCount++;
                return;
            }
        }
    }

    /** The frames between two spawns of one wave row. */
    static byte intervalFor(int kind) {
        // Kind -1 spawns every 10 frames; every other kind spawns every 30.
        return kind == -1 ? (byte) 10 : (byte) 30;
    }

    static void damageEnemy(EnemyUnit enemy, byte damage) {
        enemy.hitPoints -= damage;
        // At zero or below the enemy goes through state 2, which scores it and moves it straight
        // on to state 6.
        if (enemy.hitPoints <= 0) {
            setUnitState(enemy, (byte) 2);
        }
    }

    static void damagePlayer(byte damage) {
        if (soundOn) {
            try {
                // Plays note 60 for 100 ms at volume 80; any failure is swallowed so the hit still
                // lands.
                Manager.playTone(60, 100, 80);
            } catch (Exception e) {
            }
        }
        player.hitPoints -= damage;
        if (player.hitPoints <= 0) {
            // Hit points are clamped at zero, and respawnTimer is set to 20 as the player enters
            // state 6.
            player.hitPoints = 0;
            setUnitState(player, (byte) 6);
            respawnTimer = 20;
        }
    }

    /** State 2 scores the destroyed unit, may drop an item where it was, and starts its burst (6). */
    static void setUnitState(EnemyUnit unit, byte state) {
        unit.state = state;
        unit.burstFrame = 0;
        if (state == 2) {
            // Adds 100 times the type plus one: type 0 gives 100 and type 3 gives 400.
            score += 100 * (unit.type + 1);
            // About one destroyed unit in three drops an item, and only while one of the ten item
            // slots is free; kind picks both the item and its ITEM_POINTS entry.
            if (nextRandom() % 3 == 0) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] == null) {
                        int kind = nextRandom() % 4;
                        items[i] = new PowerUp(unit.posX, unit.posY, kind, ITEM_POINTS[kind]);
                        itemCount++;
                        break;
                    }
                }
            }
            // The recursive call sets state 6 and clears burstFrame again; it does not score,
            // because its state is not 2.
            setUnitState(unit, (byte) 6);
        }
    }

    static void resetTimers() {
        shotCooldown = 0;
        respawnTimer = 0;
    }

    /** Loads the intro picture again after play has freed it. */
    final void loadIntroImage() {
        if (introImage == null) {
            introImage = loadImage("/intro.png");
        }
    }

    final void drawBackground(Graphics g) {
        // The full-screen clip and black fill come first, so any part the picture leaves uncovered
        // is black; while the intro picture is loaded it replaces the background.
        g.setClip(0, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.drawImage(introImage != null ? introImage : background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** Splits text at its line breaks and wherever a line would grow wider than the screen. */
    private static Vector wrap(String text) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                // The break character itself belongs to neither line.
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (font.substringWidth(text, start, i + 1 - start) > 124) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        // Text that ends in a break adds no empty last line.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        return lines;
    }

    /** Draws lines from the first given one, as many as fit whole between top and bottom. */
    private static void drawLines(Graphics g, Vector lines, int first, int top, int bottom) {
        // A line is drawn only if its full height ends at or above bottom, so a partly visible
        // line is left out.
        for (int i = first, y = top; i < lines.size() && y + font.getHeight() <= bottom; i++, y += font.getHeight()) {
            g.drawString((String) lines.elementAt(i), 2, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 音乐音效设置
    final void drawOptions(Graphics g) {
        // Any direction flips the setting because there are only two choices; fire or key 17 goes
        // to screen 4 and keeps the choice.
        if (isPressed((byte) 10) || isPressed((byte) 12) || isPressed((byte) 11) || isPressed((byte) 13)) {
            soundOn = !soundOn;
        } else if (isPressed((byte) 14) || isPressed((byte) 17)) {
            changeScreen((byte) 4);
        }
        drawBackground(g);
        g.setColor(0x00FFFFFF);
        g.drawString(GameData.getText(17) + " " + GameData.getText(soundOn ? 25 : 26), 64, 56, 17);
        g.drawString(GameData.getText(19), 0, 127, 36);
    }

    // 主菜单
    final void drawMenu(Graphics g) {
        int count = GameData.menuOrder.length;
        if (isPressed((byte) 11)) {
            // Adding count minus 1 keeps the value non-negative: from 0 with five entries, (0 + 4)
            // % 5 gives 4, the last entry.
            menuIndex = (byte) ((menuIndex + count - 1) % count);
        } else if (isPressed((byte) 13)) {
            menuIndex = (byte) ((menuIndex + 1) % count);
        } else if (isPressed((byte) 14) || isPressed((byte) 17)) {
            // The entry's value chooses the action and is also the text id drawn for that entry
            // below.
            switch (GameData.menuOrder[menuIndex]) {
                case 0:
                    changeScreen((byte) 8);
                    break;
                case 1:
                    if (gameSuspended == 1) {
                        changeScreen((byte) 5);
                    }
                    break;
                case 2:
                    changeScreen((byte) 15);
                    break;
                case 3:
                    // Help shows all of text 7, while the story screen shows only its part before
                    // the first blank line.
                    showText(GameData.getText(7), (byte) 13);
                    break;
                case 4:
                    midlet.destroyApp(true);
                    midlet.notifyDestroyed();
                    break;
            }
        }
        // Keys are handled before drawing, so this frame already shows the new selection.
        drawBackground(g);
        for (int i = 0; i < count; i++) {
            g.setColor(i == menuIndex ? 0x00FFFF00 : 0x00FFFFFF);
            g.drawString((i == menuIndex ? "> " : "") + GameData.getText(GameData.menuOrder[i]), 64, 20 + i * 18, 17);
        }
    }

    // 初始化游戏
    final void startGame() {
        gameSuspended = 0;
        phase = 5;
        // Once playerReady is set, the story is skipped for screen 2; before that, screen 3 shows
        // text 7 up to its first blank line.
        if (playerReady) {
            changeScreen((byte) 2);
        } else {
            String text = GameData.getText(7);
            showText(text.substring(0, text.indexOf("\n\n")), (byte) 3);
        }
    }

    private void showText(String text, byte screen) {
        textLines = wrap(text);
        textLine = 0;
        changeScreen(screen);
    }

    /** Up and down scroll the text a line at a time; true when one of them was pressed. */
    private boolean scroll() {
        if (isPressed((byte) 11)) {
            textLine = Math.max(textLine - 1, 0);
        } else if (isPressed((byte) 13)) {
            // Down stops at the last line, so the text can scroll until only that line is at the
            // top.
            textLine = Math.min(textLine + 1, textLines.size() - 1);
        } else {
            return false;
        }
        return true;
    }

    // 首次游戏的剧情介绍
    final void drawIntro(Graphics g) {
        // Up and down scroll rather than leave; any other key goes on to screen 18.
        if (!scroll() && keyAction != 0) {
            changeScreen((byte) 18);
        }
        drawBackground(g);
        g.setColor(0x00FFFFFF);
        drawLines(g, textLines, textLine, 2, 128);
    }

    // 剧情介绍结尾
    final void drawIntroEnd(Graphics g) {
        if (keyAction != 0) {
            changeScreen((byte) 2);
        }
        loadIntroImage();
        drawBackground(g);
        g.setColor(0x00FFFFFF);
        g.drawString(GameData.getText(11), 64, 127, 33);
    }

    // 帮助信息
    final void drawHelp(Graphics g) {
        if (!scroll() && (isPressed((byte) 17) || isPressed((byte) 18))) {
            changeScreen((byte) 4);
        }
        drawBackground(g);
        g.setColor(0x00FFFFFF);
        g.drawString(GameData.getText(6), 64, 2, 17);
        // The text runs from just under the title to just above the footer, with one font height
        // kept for each.
        drawLines(g, textLines, textLine, 4 + font.getHeight(), 126 - font.getHeight());
        g.drawString(GameData.getText(16), 128, 127, 40);
    }

    // 排行榜
    final void drawRanking(Graphics g) {
        // A finished game's score is entered once; a game left with the menu key still runs.
        if (gameSuspended == 0 && score > highScores[4]) {
            // Inserts from the bottom: for 700 into 900, 800, 600, 500, 400, the 500 and 600 move
            // down a place, 700 lands at index 2 and 400 drops out.
            int i = 4;
            for (; i > 0 && highScores[i - 1] < score; i--) {
                highScores[i] = highScores[i - 1];
            }
            highScores[i] = score;
            // Zeroing score makes the next frame's check fail, so a score is entered only once; a
            // score equal to the fifth is never entered.
            score = 0;
            byte[] data = new byte[20];
            for (i = 0; i < 20; i++) {
                // Byte i holds bits 24, 16, 8 or 0 of score i / 4, the order the constructor reads
                // back, so 700 becomes 0, 0, 2, 188.
                data[i] = (byte) (highScores[i / 4] >> (24 - i % 4 * 8));
            }
            GameData.accessRecord(false, data, RANKING);
        } else if (keyAction != 0) {
            changeScreen((byte) 4);
        }
        drawBackground(g);
        g.setColor(0x00FFFFFF);
        g.drawString(GameData.getText(2), 64, 4, 17);
        for (int i = 0; i < 5; i++) {
            g.drawString((i + 1) + ". " + highScores[i], 40, 28 + i * 18, 20);
        }
    }

    // 关卡结束信息
    final void drawStageClear(Graphics g) {
        if (keyAction != 0) {
            // Any key goes on to screen 7.
            changeScreen((byte) 7);
        }
        drawBackground(g);
        g.setColor(0x00FFFFFF);
        g.drawString(GameData.getText(15), 64, 40, 17);
        g.drawString(String.valueOf(score), 64, 70, 17);
    }
}
