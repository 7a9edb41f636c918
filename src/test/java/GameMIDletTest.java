/*
 * One StageScreen from a single emulator launch serves every test, so each test begins with the
 * screen and static state the last one left. The helpers wait on Game.tick rather than fixed
 * times, each with a cap, so a stalled loop fails an assertion instead of hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays the running MIDlet as a player does: keys go in through the emulator's display, screens
 * and state come out. The tests follow on from each other in name order; the last ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMIDletTest {
    private static GameMIDlet midlet;
    private static DisplayAccess display;
    private static Game game;

    @BeforeClass
    public static void start() throws InterruptedException {
        // Launches the named MIDlet headless with record stores in memory and the system class
        // loader, so the statics the tests read are the ones the game changes.
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // Waits at most 100 times 50 ms for startApp to set the canvas.
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        game = (Game) display.getCurrent();
    }

    /** Waits until the frame loop has painted this many more frames. */
    private static void frames(int count) throws InterruptedException {
        // Waits one frame more than asked, since the frame under way may be half done; there are
        // at most 100 sleeps of 20 ms.
        int end = Game.tick + count + 1;
        for (int i = 0; Game.tick < end && i < 100; i++) {
            Thread.sleep(20);
        }
    }

    private static void press(int keyCode) throws InterruptedException {
        // Pressing and releasing at once clears the held bit again, but keyAction stays set for
        // the next paint to read.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        frames(2);
    }

    private static void waitForScreen(int screen) throws InterruptedException {
        // Waits up to 50 frames, after which the assertion reports the screen actually reached.
        for (int i = 0; i < 50 && game.getScreen() != screen; i++) {
            frames(1);
        }
        assertEquals(screen, game.getScreen());
    }

    private static void choose(int item) throws InterruptedException {
        while (game.menuIndex != item) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }

    /** Past the first level's title and countdown, any key starts play. */
    private static void play() throws InterruptedException {
        waitForScreen(7);
        frames(6);
        press(Canvas.KEY_NUM5);
        assertEquals(5, game.getScreen());
    }

    @Test
    public void a_startsOnTheSoundScreenAndPaintsFrames() throws InterruptedException {
        assertTrue(game instanceof StageScreen);
        int tick = Game.tick;
        frames(2);
        assertTrue(Game.tick > tick);
        assertEquals(14, game.getScreen());
    }

    @Test
    public void b_theSoundChoiceIsKeptOnTheWayToTheMenu() throws InterruptedException {
        // RIGHT is sent through getKeyCode, so this press reaches the options screen through its
        // game action rather than a number key.
        press(game.getKeyCode(Canvas.RIGHT));
        assertFalse(Game.soundOn);
        press(Canvas.KEY_NUM4);
        assertTrue(Game.soundOn);
        press(Canvas.KEY_NUM2);
        press(Canvas.KEY_NUM5);
        assertEquals(4, game.getScreen());
        // Three toggles leave sound off, and fire then goes on to the menu, screen 4.
        assertFalse(Game.soundOn);
    }

    @Test
    public void c_helpScrollsAndGoesBack() throws InterruptedException {
        choose(3);
        assertEquals(13, game.getScreen());
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM2);
        assertEquals(1, game.textLine);
        press(-7);
        assertEquals(4, game.getScreen());
    }

    @Test
    public void d_aNewGameTakesTheStoryOnlyTheFirstTimeAndTheMenuCanContinueIt() throws InterruptedException {
        choose(1);
        assertEquals("nothing to continue yet", 4, game.getScreen());
        choose(0);
        assertEquals(3, game.getScreen());
        // The first new game shows the story on screen 3, then screen 18, then play.
        press(Canvas.KEY_NUM5);
        assertEquals(18, game.getScreen());
        press(Canvas.KEY_NUM5);
        play();
        EnemyUnit player = Game.player;
        // Code -6 leaves play for the menu with the game kept, so continue returns to the same
        // player; a second new game skips the story and makes a new player.
        press(-6);
        assertEquals(4, game.getScreen());
        choose(1);
        assertEquals(5, game.getScreen());
        assertEquals(player, Game.player);
        press(-6);
        choose(0);
        play();
        assertNotSame(player, Game.player);
        press(-6);
    }

    @Test
    public void e_aScoreAboveTheFifthTakesItsPlaceOnceAndIsStored() throws InterruptedException {
        // The scores are set by hand so the result is known: 700 belongs at index 2.
        Game.highScores = new int[] { 900, 800, 600, 500, 400 };
        game.gameSuspended = 0;
        Game.score = 700;
        choose(2);
        assertEquals(15, game.getScreen());
        int[] ranked = { 900, 800, 700, 600, 500 };
        assertEquals(0, Game.score);
        // A fresh StageScreen reads the record store again, which shows the new table was written.
        new StageScreen(null);
        assertEquals(ranked[2], Game.highScores[2]);
        assertEquals(ranked[4], Game.highScores[4]);
        press(Canvas.KEY_NUM5);
        // 300 is below the fifth score, so it is neither entered nor cleared, and the next key
        // returns to the menu.
        Game.score = 300;
        choose(2);
        assertEquals(300, Game.score);
        assertEquals(500, Game.highScores[4]);
        press(Canvas.KEY_NUM5);
        assertEquals(4, game.getScreen());
    }

    @Test
    public void z_exitEndsTheMidlet() throws InterruptedException {
        // Exit calls destroyApp and notifyDestroyed, after which the emulator no longer reports
        // this MIDlet.
        choose(4);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
