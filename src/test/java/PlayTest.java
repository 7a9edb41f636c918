/*
 * Each test starts from a new StageScreen taken to level 1 and drives it by calling paint
 * directly. Frame counts are therefore exact, and keys act on the frame they are given. The tests
 * reach into Game's statics to set up cases, such as placing an enemy or lowering hit points, and
 * read the outcome from those same fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Level 1 played through StageScreen's own frames, painted one at a time on an image. The emulator
 * runs only its launcher, so no frame loop of the game's paints beside these.
 */
public class PlayTest {
    /**
     * A 128 by 128 off-screen image matches the area the screens draw to.
     */
    private final Graphics graphics = Image.createImage(128, 128).getGraphics();
    private StageScreen stage;

    @BeforeClass
    public static void device() {
        Headless.main(new String[] { "--rms", "memory" });
        // With sound off, damagePlayer never calls playTone.
        Game.soundOn = false;
    }

    /** Loads, shows the first level's title and starts play with a key, as a new game does. */
    @Before
    public void startLevelOne() {
        stage = new StageScreen(null);
        // Screen 2 must reach the title screen 7 within 30 frames.
        stage.changeScreen((byte) 2);
        for (int i = 0; i < 30 && stage.getScreen() != 7; i++) {
            frame();
        }
        frames(5);
        // The key is pressed before a frame and released after it, like a player's short press.
        stage.keyPressed(Canvas.KEY_NUM5);
        frame();
        stage.keyReleased(Canvas.KEY_NUM5);
        assertEquals(5, stage.getScreen());
    }

    private void frame() {
        stage.paint(graphics);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    private void untilPlayerCanAct() {
        // State 4 is the one in which the player acts; this waits up to 40 frames for it.
        for (int i = 0; i < 40 && Game.player.state != 4; i++) {
            frame();
        }
    }

    @Test
    public void theFirstWaveComesAndTheAutomaticFireDestroysOneOfIt() {
        EnemyUnit destroyed = null;
        int slot = 0;
        for (int f = 0; f < 400 && destroyed == null; f++) {
            frame();
            for (int i = 0; i < Game.enemies.length; i++) {
                // State 6 is the burst a destroyed unit enters through setUnitState.
                if (Game.enemies[i] != null && Game.enemies[i].state == 6) {
                    destroyed = Game.enemies[i];
                    slot = i;
                }
            }
        }
        assertNotNull(destroyed);
        assertTrue(Game.score > 0);
        frames(5);
        // Five frames later the slot holds something else, either null or a new enemy, so the
        // burst has ended and freed it.
        assertNotSame(destroyed, Game.enemies[slot]);
    }

    @Test
    public void aShotHitsAnEnemyInALaterSlot() {
        untilPlayerCanAct();
        // A kind -1, type 2 enemy is placed 4000 along posX from the player, on its row and with
        // no vertical speed, in slot 3; the count is raised as spawnEnemy would raise it.
        EnemyUnit enemy = new EnemyUnit(-1, (byte) 2);
        enemy.posX = Game.player.posX + 4000;
        enemy.posY = Game.player.posY;
        enemy.velY = 0;
        Game.enemies[3] = enemy;
        Game.enemyCount++;
        frames(4);
        // Any lost hit point shows that a shot reached slot 3.
        assertTrue(enemy.hitPoints < 25);
    }

    @Test
    public void eachItemGivesWhatItsSpriteSays() {
        EnemyUnit player = Game.player;
        player.hitPoints = 10;
        // An item made at the player's position is taken on its first update: kind 0 adds its 5
        // HP, and the displayed HP becomes 45 for 15.
        new PowerUp(player.posX, player.posY, 0, 5).update();
        assertEquals(15, player.hitPoints);
        assertEquals(45, Game.hpDisplayed);
        int bombs = Game.bombs;
        new PowerUp(player.posX, player.posY, 1, 1).update();
        assertEquals(bombs + 1, Game.bombs);
        // Kind 2 carries 0 points and sets weaponMode to 1.
        new PowerUp(player.posX, player.posY, 2, 0).update();
        assertEquals(1, Game.weaponMode);
        int score = Game.score;
        new PowerUp(player.posX, player.posY, 3, 500).update();
        assertEquals(score + 500, Game.score);
    }

    @Test
    public void anEnemyLivesUntilItsHitPointsAreGone() {
        EnemyUnit boss = new EnemyUnit(10, (byte) 3);
        // Fifty-nine hits of 10 leave the boss in state 1; the sixtieth destroys it and adds 100
        // times (3 + 1).
        for (int i = 0; i < 59; i++) {
            Game.damageEnemy(boss, (byte) 10);
        }
        assertEquals(1, boss.state);
        int score = Game.score;
        Game.damageEnemy(boss, (byte) 10);
        assertEquals(6, boss.state);
        assertEquals(score + 400, Game.score);
    }

    @Test
    public void theBombDestroysTheLiveEnemiesAndClearsTheirShots() {
        // Plays until enemy shots exist and the player can act, at most 300 frames, so the bomb
        // has something to clear.
        for (int i = 0; i < 300 && (Game.enemyBulletCount == 0 || Game.player.state != 4); i++) {
            frame();
        }
        byte bombs = Game.bombs;
        stage.keyPressed(Canvas.KEY_NUM9);
        frame();
        assertEquals(bombs - 1, Game.bombs);
        for (int i = 0; i < Game.enemies.length; i++) {
            assertTrue(Game.enemies[i] == null || Game.enemies[i].state != 1);
        }
        for (int i = 0; i < Game.enemyBullets.length; i++) {
            assertNull(Game.enemyBullets[i]);
        }
        assertEquals(0, Game.enemyBulletCount);
    }

    @Test
    public void aKilledPlayerWaitsOutTheRespawnTimerAndTheLastLifeEndsTheGame() {
        Game.lives = 2;
        EnemyUnit killed = Game.player;
        // Shots and bodies hurt only a player whose invulnerability time has run out.
        killed.invulnerableTime = 0;
        Game.damagePlayer((byte) 20);
        // The twenty frames match respawnTimer's 20: the dead player is in state 0 and no life is
        // spent yet.
        frames(20);
        assertEquals(0, killed.state);
        assertEquals(2, Game.lives);
        // Within the next frames the player is replaced and a life is taken; the new player starts
        // in state 5.
        for (int i = 0; i < 10 && Game.player == killed; i++) {
            frame();
        }
        assertEquals(1, Game.lives);
        assertEquals(5, Game.player.state);
        Game.player.invulnerableTime = 0;
        Game.damagePlayer((byte) 20);
        frames(30);
        // With the last life gone, play has moved to screen 16 within 30 frames.
        assertEquals(16, stage.getScreen());
    }

    @Test
    public void eachClearedWaveBringsTheNextAndTheLastEndsTheLevel() {
        boolean bossCame = false;
        for (int f = 0; f < 1000 && stage.getScreen() == 5; f++) {
            // Keeping invulnerableTime above zero stops the player dying while the waves are
            // forced through.
            Game.player.invulnerableTime = 2;
            for (int i = 0; i < Game.enemies.length; i++) {
                if (Game.enemies[i] != null && Game.enemies[i].state == 1) {
                    bossCame |= Game.enemies[i].type == 3;
                    // Every live enemy is destroyed each frame, so waves end as fast as they
                    // spawn; a type 3 among them is taken as the boss.
                    Game.setUnitState(Game.enemies[i], (byte) 2);
                }
            }
            frame();
        }
        assertTrue(bossCame);
        // Clearing the last wave leaves play for screen 7.
        assertEquals(7, stage.getScreen());
    }
}
