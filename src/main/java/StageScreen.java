/*
 * Runs a 128×128 underwater shooter screen: paint switches on getScreen() to one handler per
 * screen, and each handler changes screen with changeScreen or setScreen. Loading steps through
 * loadImages one step per frame, the level intro calls resetStage, and gameplay then runs update
 * passes (bullets, enemies and waves, player, items) before drawing. State is shared through Game
 * statics: slot arrays for enemies, bullets and items, each with a live counter that the loops use
 * to stop early. phase is a per-screen frame countdown (5 down to 0) that timed screens use before
 * a key is accepted. Positions are kept in hundredths of a pixel and divided by 100 when drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageScreen extends Game {
    SpriteSheet playerSprite;
    SpriteSheet superPlayerSprite;
    /**
     * Indexed by an enemy's type when it is drawn, so a type must stay within 0..3.
     */
    SpriteSheet enemySprites[] = new SpriteSheet[4];  // 敌人
    /**
     * Indexed by a bullet's type: entries 0..2 hold player shots and 3..5 hold enemy shots.
     */
    SpriteSheet bulletSprites[] = new SpriteSheet[6];  // 子弹小图
    /**
     * Indexed by an item's type in drawItems.
     */
    SpriteSheet itemSprites[] = new SpriteSheet[4];  // 星星精灵图列表
    Image bubbleImages[] = new Image[3];
    /**
     * Each row is {x, y, kind}: kind 0..2 selects the bubbleImages entry and also sets how fast
     * the bubble rises.
     */
    int bubblePositions[][] = new int[10][3];  // 气泡位置
    SpriteSheet burstEffect;   // 破碎图片
    Image bombImages[] = new Image[2];  // 炸弹效果
    Image hpFrame;   // 框框
    Image bombIcon;  // 炸弹
    Image photoImage;   // 玩家头像
    /**
     * X where two background copies meet; it falls by 2 each frame and wraps to 128.
     */
    int scrollX = 0;
    /**
     * Frames to wait before a wave's spawn rows start counting; it is read from row [0][0] of the
     * wave.
     */
    short spawnDelay = 0;      // 下一个敌人
    byte stageIndex = 0;    // 关卡计数
    boolean spawning = true;  // 开始生产敌人
    /**
     * One row per layout row of the current wave, holding {frames until the next spawn, interval
     * between spawns, spawned so far}. Row 0 is not used.
     */
    byte[][] spawnTable = null;  // 生产表
    byte spawnedCount = 0;     // 已生产的敌人数量
    byte totalSpawns = 0;    // 总共要  要生产的敌人数量
    byte spawnSlots = 0;     // 总共有多少个时间点需要生产
    /**
     * Frames left after the final wave clears before the player is sent off to the right;
     * resetStage sets it to 40.
     */
    byte stageTimer = 30;     // 关卡计时器
    Image gameOverImage;   // 游戏结束图片
    Image levelImage;   // 关卡开始或结束图片
    
    public StageScreen(GameMIDlet midlet) {
        super(midlet);
    }
    
    /**
     * The clip and font are set again on every frame because a handler may have changed the clip.
     * Any exception from a handler is swallowed, so a failing frame is only skipped. The finally
     * block clears keyAction whatever happens, so each key press is seen by a single frame.
     */
    public final void paint(Graphics graphics) {
        try {
            graphics.setClip(0, 0, 128, 128);
            graphics.setFont(font);
            switch (getScreen()) {
                // 关卡加载
                case 2: 
                    drawLoading(graphics);
                    break;

                // 首次游戏的剧情介绍
                case 3:  
                    drawIntro(graphics);
                    break;

                // 主菜单
                case 4:
                    drawMenu(graphics);
                    break;
                
                // 游戏进行中
                case 5:
                    drawGameplay(graphics);
                    break;
                
                // 关卡开始信息
                case 7:
                    drawLevelIntro(graphics);
                    break;
                
                // 初始化游戏
                case 8:
                    // Screen 8 draws nothing. It only calls startGame.
                    startGame();
                    break;
                
                // 关卡结束信息
                case 11: 
                    drawStageClear(graphics);
                    break;

                // 游戏通关
                case 12: 
                    drawWin(graphics);
                    break;

                // 帮助信息
                case 13: 
                    drawHelp(graphics);
                    break;
                
                // 音乐音效设置
                case 14:
                    drawOptions(graphics);
                    break;
                
                // 排行榜
                case 15:
                    drawRanking(graphics);
                    break;
                
                // 游戏失败信息
                case 16:
                    drawGameOver(graphics);
                    break;
                
                // 游戏暂停
                case 17: 
                    drawPause(graphics);
                    break;
                
                // 剧情介绍结尾
                case 18:
                    drawIntroEnd(graphics);
                    break;
            }
        } catch (Exception ex) {

        } finally {
            keyAction = 0;
        }
    }
    
    /**
     * Each frame runs one loadImages step and increments loadProgress. Step 12 sets loaded, and
     * the next frame builds the player and moves on to the level intro with phase 5. The bar is
     * min(loadProgress, 10) × 10 px wide, so step 3 draws 30 px and any step from 10 on draws the
     * full 100 px.
     */
    private void drawLoading(Graphics graphics) {
        if (loaded) {
            loadProgress = 0;
            initPlayer();
            phase = 5;
            changeScreen((byte) 7);
        } else {
            loadImages(loadProgress++);
            drawBackground(graphics);
            graphics.setColor(0x00FFFFFF); // 白色
            graphics.drawString("请梢候...", 64, 60, 17);
            graphics.fillRect(14, 90, (loadProgress > 10 ? 10 : loadProgress) * 10, 5);
        }
    }  

    /**
     * Key 17 returns to the menu (screen 4) with gameSuspended set, and key 18 resumes gameplay
     * (screen 5). The "暂停中" label is drawn only on even ticks, so it blinks.
     */
    private void drawPause(Graphics graphics) {
        if (isHeld((byte) 17)) {
            changeScreen((byte) 4);
            gameSuspended = 1;
        } else if (isHeld((byte) 18)) {
            changeScreen((byte) 5);
        }
        updateKeys();
        graphics.setColor(0x00FFFFFF);
        graphics.fillRect(44, 46, 40, 20);
        graphics.fillRect(0, 113, 128, 1);
        graphics.setColor(0x00BBBBBB);
        graphics.fillRect(0, 114, 128, 14);
        graphics.setColor(0);
        if (tick % 2 == 0) {
            graphics.drawString("暂停中", 64, 50, 17);
        }
        graphics.drawString("退出", 0, 127, 36);
        graphics.drawString("继续", 128, 127, 40);
    }
    
    /**
     * Runs in two stages. At phase 5 the game-over picture stays up until a key is pressed, and
     * the key drops phase to 4. After that the result screen is drawn while phase counts down to
     * 0. The "press any key" prompt appears only at phase 1, and a key is accepted only at phase
     * 0. The score is compared against highScores[4] to choose the ranking screen (15) or the menu
     * (4).
     */
    private void drawGameOver(Graphics graphics) {
        if (phase == 5) {
            graphics.setClip(0, 0, 128, 128);
            if (gameOverImage == null) {
                gameOverImage = Game.loadImage("/img_mm_gameover.png");
            }
            graphics.drawImage(gameOverImage, 64, 64, 3);
            if (keyAction != 0) {
                phase--;
            }
        } else if (phase != 5) {
            // The image reference is dropped once the first stage is over, so it is loaded again
            // on the next game over.
            gameOverImage = null;
            graphics.setColor(0);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(Game.loadImage("/gameover.png"), 0, 0, 20);
            if (Game.score > highScores[4]) {
                graphics.setColor(0x0000FF00);
                graphics.drawString("您的成绩进", 65, 20, 20);
                graphics.drawString("入了排行榜", 65, 40, 20);
            } else {
                graphics.setColor(0x00FFFF00);
                graphics.drawString("您的成绩未", 65, 20, 20);
                graphics.drawString("进入排行榜", 65, 40, 20);
            }
            if (phase > 0) {
                phase--;
            }
        }
        if (phase == 0 && keyAction != 0) {
            currentLevel = 0;
            if (Game.score > highScores[4]) {
                changeScreen((byte) 15);
            } else {
                changeScreen((byte) 4);
            }
            gameSuspended = 0;
            // phase goes back to 5 so that the next timed screen starts its countdown afresh.
            phase = 5;
            return;
        }
        if (phase == 1) {
            graphics.setColor(0x00FF0000);
            graphics.drawString("按任意键", 68, 90, 20);
            graphics.drawString("继续", 80, 110, 20);
        }
    }
    
    /**
     * On the first level (currentLevel <= 0) only the title card is shown. On later levels the
     * picture /img_mm_<currentLevel>.png (for example /img_mm_1.png) is shown first, then the
     * title card. The title uses currentLevel + 1, and currentLevel is incremented before
     * resetStage. So with currentLevel 0 the card reads "第1关" and the stage that runs uses
     * GameData.getLevelLayout(1).
     */
    private void drawLevelIntro(Graphics graphics) {
        if (currentLevel <= 0) {
            // The title is drawn only on the phase-5 frame. The frames after that only count phase
            // down.
            if (phase == 5) {
                loadIntroImage();
                drawBackground(graphics);
                graphics.setColor(0x00FFFFFF);  // 白色
                graphics.drawString("第" + (currentLevel + 1) + "关", 64, 50, 17);
                switch (currentLevel) {
                    case 0:
                        graphics.drawString("深海珍珠", 64, 80, 17);
                        break;
                    case 1:
                        graphics.drawString("遭遇邪魔", 64, 80, 17);
                        break;
                    case 2:
                        graphics.drawString("人鱼之吻", 64, 80, 17);
                        break;
                }
            }
            if (phase != 0) {
                phase--;
            } else if (keyAction != 0) {
                currentLevel++;
                resetStage();
                setScreen((byte) 5);
                phase = 5;
            }
        } else if (phase == 5) {
            loadIntroImage();
            graphics.setClip(0, 0, 128, 128);
            if (levelImage == null) {
                levelImage = Game.loadImage("/img_mm_" + currentLevel + ".png");
            }
            graphics.drawImage(levelImage, 64, 64, 3);
            if (keyAction != 0) {
                // After the third level the picture leads to the win screen instead of another
                // title card.
                if (currentLevel >= 3) {
                    setScreen((byte) 12);
                    levelImage = null;
                } else {
                    phase--;
                }
            }
        } else if (phase != 5) {
            levelImage = null;
            drawBackground(graphics);
            graphics.setColor(0x00FFFFFF);
            graphics.drawString("第" + (currentLevel + 1) + "关", 64, 50, 17);
            switch (currentLevel) {
                case 0:
                    graphics.drawString("深海珍珠", 64, 80, 17);
                    break;
                case 1:
                    graphics.drawString("遭遇邪魔", 64, 80, 17);
                    break;
                case 2:
                    graphics.drawString("人鱼之吻", 64, 80, 17);
                    break;
            }
            if (phase == 0) {
                if (keyAction != 0) {
                    currentLevel++;
                    resetStage();
                    setScreen((byte) 5);
                    phase = 5;
                    introImage = null;
                }
            } else {
                phase--;
            }
        }
    }
    
    /**
     * Only the phase-5 frame draws the win picture and the ranking message. The next frames count
     * phase down to 0, show the prompt at phase 1 and accept a key at 0. The exit works as it does
     * in drawGameOver.
     */
    private void drawWin(Graphics graphics) {
        if (phase == 5) {
            drawBackground(graphics);
            graphics.drawImage(Game.loadImage("/win.png"), 0, 0, 20);
            if (Game.score > highScores[4]) {
                graphics.setColor(0x0000FF00);
                graphics.drawString("您的成绩进入了排行榜", 64, 95, 17);
            } else {
                graphics.setColor(0x00FFFF00);
                graphics.drawString("您的成绩未进入排行榜", 64, 95, 17);
            }
        }
        if (phase > 0) {
            phase--;
        }
        if (phase == 0 && keyAction != 0) {
            currentLevel = 0;
            if (Game.score > highScores[4]) {
                changeScreen((byte) 15);
            } else {
                changeScreen((byte) 4);
            }
            gameSuspended = 0;
            phase = 5;
            return;
        }
        if (phase == 1) {
            graphics.setColor(0x00FF0000);
            graphics.drawString(GameData.getText(11), 64, 110, 17);
        }
    }
    
    /**
     * Runs once per game, from drawLoading. It creates the player, resets lives to 5 and score to
     * 0, and sets currentLevel one below GameData.level, because drawLevelIntro increments it
     * before the stage starts.
     */
    private void initPlayer() {
        playerReady = true;
        player = new EnemyUnit(-20, 80);
        lives = 5;
        score = 0;
        currentLevel = (byte) (GameData.level - 1);
    }

    // 恢复关卡默认
    private void resetStage() {
        player.invulnerableTime = 40;
        player.posX = -2000;   // 出生位置
        player.posY = 8000;
        stageFlag = false;
        itemCount = 0;
        enemyCount = 0;
        enemyBulletCount = 0;
        playerBulletCount = 0;
        stageIndex = 0;
        stageTimer = 40;     // 关卡计时器
        // In state 5, updatePlayer adds 500 per frame. From -2000, x first passes 6000 after 17
        // frames (6500), and then control is handed to the player.
        player.state = 5;
        bombTimer = 0;

        for (int i = 0; i < Game.enemies.length; i++) {
            Game.enemies[i] = null;   // 清空怪物
        }
        for (int i = 0; i < Game.enemyBullets.length; i++) {
            Game.enemyBullets[i] = null;   // 清空敌方子弹
        }
        for (int i = 0; i < Game.playerBullets.length; i++) {
            Game.playerBullets[i] = null;    // 清空己方子弹
        }
        for (int i = 0; i < Game.items.length; i++) {
            Game.items[i] = null;   // 清空星星
        }
        stageLayouts = GameData.getLevelLayout(currentLevel);
        byte maxLength = 0;
        for (int i = 0; i < Game.stageLayouts.length; i++) {
            if (stageLayouts[i].length > maxLength) {
                maxLength = (byte) stageLayouts[i].length;  // 最多敌人刷新位置
            }
        }
        spawnTable = new byte[maxLength][3];
        loadStage(stageIndex);
        resetScroll();
    }
    
    private void resetScroll() {
        scrollX = 0;     // 滚动恢复
        resetTimers();
    }
    
    /**
     * Layout row 0 holds the start delay in [0][0]. Each later row is {enemy type, count,
     * position, optional start delay}, and the optional delay is multiplied by 10 into the row's
     * countdown. For example, the row {2, 3, 40, 5} waits 50 frames and then spawns three type-2
     * enemies at position 40, spaced by intervalFor(2). The product is cast to byte, so it fits
     * only while [3] is 12 or less.
     */
    private void loadStage(byte index) {
        spawning = true;
        spawnedCount = 0;
        spawnSlots = (byte) Game.stageLayouts[index].length;   // 一共有多少个出生事件
        totalSpawns = 0;    // summon敌人总数
        // totalSpawns is the sum of the counts in every row. spawnEnemies compares spawnedCount
        // against it to decide when the wave has finished spawning.
        for (int i = 1; i < spawnSlots; i++) {
            totalSpawns += Game.stageLayouts[index][i][1];   // 总召唤敌人数量 每个敌人是[1] , [0] 是怪物种类
        }
        spawnDelay = Game.stageLayouts[index][0][0];    // 总敌人刷新时间 [0][0]
        for (int i = 1; i < spawnSlots; i++) {
            if (Game.stageLayouts[index][i].length == 4) {
                spawnTable[i][0] = (byte) (Game.stageLayouts[index][i][3] * 10);
            } else {
                spawnTable[i][0] = 0;   // [0] 每个敌人出生时间
            }
            spawnTable[i][1] = intervalFor(Game.stageLayouts[index][i][0]);  // 出生间隔时间
            spawnTable[i][2] = 0;
        }
    }
    
    /**
     * Each case is one loading frame. Empty cases and missing numbers (9 to 11) still use up a
     * frame of progress. Case 12 ends loading, so all images must be created in earlier steps.
     */
    private void loadImages(int step) {
        switch (step) {
            case 0:
                playerSprite = new SpriteSheet("/player.png", 2, 18, 14);
                superPlayerSprite = new SpriteSheet("/superplayer.png", 2, 18, 14);
                break;
            case 1:
                break;
            case 2:
                enemySprites[0] = new SpriteSheet("/enemy0.png", 2, 8, 9);
                enemySprites[1] = new SpriteSheet("/enemy1.png", 2, 11, 17);
                enemySprites[2] = new SpriteSheet("/enemy2.png", 2, 17, 17);
                enemySprites[3] = new SpriteSheet("/enemy3.png", 2, 18, 11);
                break;
            case 3:   // 气泡
                bubbleImages[0] = Game.loadImage("/smallbubble.png");
                bubbleImages[1] = Game.loadImage("/middlebubble.png");
                bubbleImages[2] = Game.loadImage("/bigbubble.png");
                // Starting positions for the bubbles are random. drawBubbles moves and recycles
                // them from here on.
                for (int i = 0; i < bubblePositions.length; i++) {
                    bubblePositions[i][0] = Game.randomBetween(10, 128);  // 气泡位置
                    bubblePositions[i][1] = Game.randomBetween(0, 128);
                    bubblePositions[i][2] = Game.nextRandom() % 3;  // 选种类
                }
                break;
            case 4:    // 子弹
                bulletSprites[0] = new SpriteSheet("/playerbullet1.png", 2, 9, 6);
                bulletSprites[1] = new SpriteSheet("/playerbullet2.png", 2, 10, 10);
                bulletSprites[2] = new SpriteSheet("/playerbullet3.png", 2, 18, 10);
                bulletSprites[3] = new SpriteSheet("/enemy_bullet1.png", 2, 3, 3);
                bulletSprites[4] = new SpriteSheet("/enemy_bullet2.png", 2, 3, 3);
                bulletSprites[5] = new SpriteSheet("/enemy_bullet3.png", 2, 5, 5);
                break;
            case 5:
                break;
            case 6:
                itemSprites[0] = new SpriteSheet("/addhp.png", 1, 9, 9);   // 加血
                itemSprites[1] = new SpriteSheet("/addbomb.png", 1, 8, 8);   // 炸弹
                itemSprites[2] = new SpriteSheet("/lvup.png", 1, 8, 8);   // 加火力
                itemSprites[3] = new SpriteSheet("/addscore.png", 1, 9, 9);   // 加分
                break;
            case 7:
                burstEffect = new SpriteSheet("/burst.png", 3, 16, 16);   // 爆炸
                hurtSprite = new SpriteSheet("/hurt.png", 3, 12, 12);    // 受伤
                bombImages[0] = Game.loadImage("/bomb0.png");    // 炸弹
                bombImages[1] = Game.loadImage("/bomb1.png");
                hpFrame = Game.loadImage("/hpframe.png");
                bombIcon = Game.loadImage("/havebomb.png");
                photoImage = Game.loadImage("/photo.png");
                break;
            case 8:
                break;
            case 12:
                loaded = true;
                break;
        }
    }
    
    /**
     * Each bubble drifts left by Game.randomBetween(1, 3) and rises by kind + 1 px per frame, so
     * larger kinds rise faster. When it leaves the top or the left edge, it re-enters at a random
     * point on the bottom or the right edge, chosen by a coin flip, with a new kind.
     */
    private void drawBubbles(Graphics graphics) {
        for (int i = 0; i < bubblePositions.length; i++) {
            bubblePositions[i][0] -= Game.randomBetween(1, 3);
            bubblePositions[i][1] -= bubblePositions[i][2] + 1;
            if (bubblePositions[i][0] < 0 || bubblePositions[i][1] < 0) {
                if (Game.nextRandom() % 2 == 0) {
                    bubblePositions[i][0] = Game.randomBetween(40, 120);
                    bubblePositions[i][1] = 128;
                    bubblePositions[i][2] = Game.nextRandom() % 3;
                } else {
                    bubblePositions[i][0] = 128;
                    bubblePositions[i][1] = Game.randomBetween(40, 120);
                    bubblePositions[i][2] = Game.nextRandom() % 3;
                }
            }
        }
        for (int i = 0; i < bubblePositions.length; i++) {
            graphics.drawImage(bubbleImages[bubblePositions[i][2]], bubblePositions[i][0], bubblePositions[i][1], 20);
        }
    }
    
    /**
     * The update passes run before any drawing. If checkPause or updatePlayer changes the screen,
     * the frame returns without drawing. Once every wave is done (stageIndex equals the number of
     * waves), an end-of-level text is drawn over the scene while stageTimer counts down. It is
     * keyed by currentLevel, which by then has been incremented past the title's level.
     */
    private void drawGameplay(Graphics graphics) {
        if (checkPause())   // 检查暂停
        {
            return;
        }
        updateBullets();
        spawnEnemies();
        if (updatePlayer())   // 游戏是否结束&成功
        {
            return;
        }
        updateItems();
        drawScrollBackground(graphics);   // 背景
        drawBubbles(graphics);  // 气泡
        drawItems(graphics);    //  星星
        drawEnemies(graphics);
        drawPlayer(graphics);
        drawBullets(graphics);
        drawHud(graphics);
        if (stageIndex == Game.stageLayouts.length && stageTimer != 0) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0xff, 0xff, 0x00);
            switch (currentLevel) {
                case 1:
                    graphics.drawString("没想到你还这么厉", 64, 24, 17);
                    graphics.drawString("害。我真是小看你", 64, 44, 17);
                    graphics.drawString("了。在地狱中我也", 64, 64, 17);
                    graphics.drawString("会想着来报复的。", 64, 84, 17);
                    graphics.drawString(".....啊.....", 64, 104, 17);
                    break;
                case 2:
                    graphics.drawString("没想到海洋之中的", 64, 24, 17);
                    graphics.drawString("魔兽们会如此厉害", 64, 44, 17);
                    graphics.drawString("。下面我要小心一", 64, 64, 17);
                    graphics.drawString("些了。", 64, 84, 17);
                    break;
                case 3:
                    graphics.drawString("美丽的人鱼战胜了", 64, 4, 17);
                    graphics.drawString("邪恶也战胜了自己", 64, 24, 17);
                    graphics.drawString("，并救出了王子。", 64, 44, 17);
                    graphics.drawString("不过她再也不能变", 64, 64, 17);
                    graphics.drawString("为人类。在深深的", 64, 84, 17);
                    graphics.drawString("海底时时想念着她", 64, 104, 17);
                    graphics.drawString("的爱人......", 64, 124, 17);
                    break;
            }
        }
    }
    
    /**
     * Reads keyAction only on the frame a key arrives. Keys 17 and 18 leave gameplay for the menu
     * or the pause screen and return true, so the frame is skipped. Key 9 sets off a bomb only
     * when the player is controllable (state 4), no bomb is running, and a bomb is in stock.
     */
    private boolean checkPause() {
        if (keyAction == 0) {
            return false;
        }
        boolean paused = false;
        if (isPressed((byte) 17)) {
            changeScreen((byte) 4);
            gameSuspended = 1;
            paused = true;
        } else if (isPressed((byte) 18)) {
            changeScreen((byte) 17);
            paused = true;
        } else if (player.state == 4 && isPressed((byte) 9) && bombTimer == 0 && Game.bombs > 0) {
            bombTimer = 10;
            Game.bombs--;     // 有个时间，总共换两张图
        }
        return paused;
    }
    
    /**
     * Cooldown and invulnerability tick down every frame. Then the player's state decides the
     * rest: 0 waits out respawnTimer, 4 takes input, and 5 moves the player right on its own. It
     * returns true only when it has switched to the game-over or level-intro screen, so
     * drawGameplay draws nothing that frame.
     */
    private boolean updatePlayer() {
        boolean result = false;
        if (Game.shotCooldown > 0) {   // 射击间隔
            Game.shotCooldown--;
        }
        // invulnerableTime counts down once per frame after a spawn, from 40 after resetStage, and
        // drawPlayer flickers while it is non-zero.
        if (player.invulnerableTime > 0) {  // 受击无敌
            player.invulnerableTime--;
        }
        switch (player.state) {
            case 0:  // 死亡
                Game.respawnTimer--;
                if (Game.respawnTimer == 0) {   //  死亡计时结束后复活
                    // A life is taken only when the respawn countdown ends. At zero lives the game
                    // goes to screen 16, and otherwise a fresh player object replaces this one.
                    lives--;
                    if (lives == 0) {
                        setScreen((byte) 16);
                        gameSuspended = 0;
                        result = true;
                    } else {
                        player = new EnemyUnit(-20, 80);
                    }
                } 
                break;
            case 4: //  行动
                //  move
                if (isHeld((byte) 11)) {   // 向上
                    if (player.posY > 2500) {
                        player.posY -= player.velX;
                    }
                } else if (isHeld((byte) 13) && player.posY < 11300) {   // 向下
                    player.posY += player.velX;
                }
                if (isHeld((byte) 10)) {   // 向左
                    if (player.posX > 1000) {
                        player.posX -= player.velX;
                    }
                } else if (isHeld((byte) 12) && player.posX < 11800) {   // 向右
                    player.posX += player.velX;
                }
                //  射击
                if (Game.shotCooldown <= 0) {
                    player.shoot();
                    Game.shotCooldown = Game.fireDelay;
                } 
                // 清怪
                if (bombTimer > 0) {
                    clearEnemies();
                }
                break;
            case 5: // 向右移动
                //  复原闪烁时间
                if (bombTimer > 0) {
                    bombTimer--;
                }
                //  通关条件
                if (stageFlag) {
                    stageFlag = false;
                }
                // With stageTimer still running, this branch is the spawn walk-in. Once stageTimer
                // has reached 0, it is the exit walk, and the level ends when x passes 14800 (148
                // px, past the right edge).
                player.posX += 500;
                if (stageTimer == 0) {
                    if (player.posX > 14800) {
                        setScreen((byte) 7);
                        result = true;
                    }
                } else if (player.posX > 6000) {
                    player.state = 4;  // 再次可以动
                }
                break;
        }
        return result;
    }
    
    // 星星
    private static void updateItems() {
        byte alive = 0;
        for (int i = 0; i < Game.items.length; i++) {
            if (Game.items[i] != null) {
                Game.items[i].update();
                if (Game.items[i].state == 0) {
                    Game.items[i] = null;    // 删除
                    Game.itemCount--;   // 星星数量
                } else {
                    alive++;
                }
            }
            if (alive >= Game.itemCount) {
                return;
            }
        }
    }
    
    // 生成怪物
    private void spawnEnemies() {
        byte alive = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].update();
                if (enemies[i].state == 0) {
                    enemies[i] = null;
                    Game.enemyCount--;
                    if (Game.enemyCount == 0 && !spawning) { // 所有怪物被消灭
                        stageIndex++;
                        // The bound check stops loadStage from reading past the last wave. The
                        // index still increments, which is the signal read at the end of this
                        // method.
                        if (stageIndex < Game.stageLayouts.length) {
                            loadStage(stageIndex);
                        }
                    }
                } else {
                    alive++;
                }
            }
            if (alive >= Game.enemyCount) {
                break;
            }
        }
        // 召唤
        if (spawning) {
            if (spawnDelay == 0) {  // 第一个怪物刷新
                for (int i = 1; i < spawnSlots; i++) {
                    if (spawnTable[i][0] == 0) {
                        if (spawnTable[i][2] < Game.stageLayouts[stageIndex][i][1]) { // 数量未达到上限
                            // The countdown restarts at the row's interval, so a row with interval
                            // 8 and count 3 spawns on frames 0, 9 and 18 after it becomes active.
                            spawnTable[i][0] = spawnTable[i][1];
                            spawnTable[i][2]++;   // 召唤数+1
                            spawnedCount++;   // 总共？召唤数+1
                            spawnEnemy(Game.stageLayouts[stageIndex][i][0], Game.stageLayouts[stageIndex][i][2]);  // 召唤    怪物类型，位置
                        }
                    } else {
                        spawnTable[i][0]--;
                    }
                }
                if (spawnedCount >= totalSpawns) {
                    spawning = false;  // 召唤结束
                }
            } else {
                spawnDelay--;  // 间隔时间
            }
        }
        if (stageIndex == Game.stageLayouts.length) {   // 全部怪物刷新完毕
            if (stageTimer == 0) {  // 剩余时间   40
                if (player.state == 4) {
                    player.state = 5;
                }
                // 关卡完成
            } else {
                stageTimer--;
            }
        }
    }
    
    /**
     * Uses the same update-and-free scan as updateItems, first for player bullets and then for
     * enemy bullets. Each scan stops early once its live counter is reached.
     */
    private static void updateBullets() {
        byte alive = 0;
        for (int i = 0; i < Game.playerBullets.length; i++) {
            if (Game.playerBullets[i] != null) {
                Game.playerBullets[i].update();
                if (Game.playerBullets[i].state == 0) {
                    Game.playerBullets[i] = null;
                    Game.playerBulletCount--;
                } else {
                    alive++;
                }
            }
            if (alive >= Game.playerBulletCount) {
                break;
            }
        }
        byte enemyAlive = 0;
        for (int i = 0; i < Game.enemyBullets.length; i++) {
            if (Game.enemyBullets[i] != null) {
                Game.enemyBullets[i].update();
                if (Game.enemyBullets[i].state == 0) {
                    Game.enemyBullets[i] = null;
                    Game.enemyBulletCount--;
                } else {
                    enemyAlive++;
                }
            }
            if (enemyAlive >= Game.enemyBulletCount) {
                return;
            }
        }
    }
    
    /**
     * Anchor 20 (TOP|LEFT) and anchor 24 (TOP|RIGHT) place two copies of the background on either
     * side of scrollX, so the seam moves left 2 px per frame.
     */
    private void drawScrollBackground(Graphics graphics) {
        scrollX -= 2;
        if (scrollX <= 0) {
            scrollX = 128;
        }
        graphics.drawImage(background, scrollX, 0, 20);
        graphics.drawImage(background, scrollX, 0, 24);
    }
    
    // 绘制怪物
    private void drawEnemies(Graphics graphics) {
        byte count = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                if (enemies[i].state == 6) {
                    drawActorHit(graphics, enemies[i]);
                } else {
                    // 2个参数：绘图，精灵
                    enemies[i].draw(graphics, enemySprites[enemies[i].type]);
                }
                count++;
            }
            if (count >= Game.enemyCount) {
                return;
            }
        }
    }
    
    /**
     * The bomb flash fills the screen on even bombTimer values, so it alternates with normal
     * frames while the bomb runs. A dead player (state 0) is not drawn. While invulnerable, the
     * normal and super sprites alternate each frame. The hit animation plays only when the player
     * is not invulnerable.
     */
    private void drawPlayer(Graphics graphics) {
        if (bombTimer > 0 &&bombTimer % 2 == 0)
        {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0x002E3192);
            graphics.fillRect(0, 0, 128, 128);
            graphics.drawImage(bombImages[0], 39, 10, 20);
            graphics.drawImage(bombImages[1], 9, 66, 20);
        }
        if (player.state == 0) {
            return;
        }
        if (player.invulnerableTime == 0) {
            if (player.state == 6) {
                drawActorHit(graphics, player);
                return;
            } else {
                player.draw(graphics, playerSprite);
            }
        } else {
            // 闪烁的实现
            if (player.invulnerableTime % 2 == 0) {
                player.draw(graphics, playerSprite);                
            } else {
                player.draw(graphics, superPlayerSprite);
            }
        }
    }
    
    /**
     * Bullets are not drawn once every wave is done, but updateBullets still moves them.
     */
    private void drawBullets(Graphics graphics) {
        byte count = 0;
        for (int i = 0; i < playerBullets.length; i++) {
            if (playerBullets[i] != null && 
                stageIndex != Game.stageLayouts.length) {
                playerBullets[i].render(graphics, bulletSprites[playerBullets[i].type]);
                count++;
            }
            if (count >= Game.playerBulletCount) {
                break;
            }
        }
        byte enemyCountDrawn = 0;
        for (int i = 0; i < enemyBullets.length; i++) {
            if (enemyBullets[i] != null && 
                stageIndex != Game.stageLayouts.length) {
                enemyBullets[i].render(graphics, bulletSprites[enemyBullets[i].type]);
                enemyCountDrawn++;
            }
            if (enemyCountDrawn >= Game.enemyBulletCount) {
                return;
            }
        }
    }
    
    private void drawItems(Graphics graphics) {
        byte count = 0;
        for (int i = 0; i < Game.items.length; i++) {
            if (Game.items[i] != null) {
                Game.items[i].render(graphics, itemSprites[Game.items[i].type]);
                count++;
            }
            if (count >= Game.itemCount) {
                return;
            }
        }
    }
    
    /**
     * hpDisplayed follows the bar down by 1 px per frame, so recent damage shows as a red segment
     * that shrinks. For example, a drop from 10 to 8 hit points gives barWidth 24. If hpDisplayed
     * was 30, a 6 px red strip fades over 6 frames.
     */
    private void drawHud(Graphics graphics) {
        // The green bar length comes from player.hitPoints, 3 px per unit.
        int barWidth = player.hitPoints * 3;
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0x0000FF00);   // HP
        graphics.fillRect(5, 3, barWidth, 7);
        graphics.setColor(0x00FF0000);   // 阴影
        // The score is drawn in red and then in yellow 1 px to the left, which gives it a shadow.
        graphics.drawString(String.valueOf(Game.score), 123, 1, 24);
        graphics.setColor(0x00FFFF00);
        graphics.drawString(String.valueOf(Game.score), 122, 1, 24);
        if (hpDisplayed > barWidth) {
            graphics.setColor(0x00FF0000);  //   缺血
            graphics.fillRect(5 + barWidth, 3, hpDisplayed - barWidth, 7);
            hpDisplayed--;
        }
        // At most six bomb icons are drawn (index 0 to 5), 12 px apart from x 54, however many
        // bombs are held.
        for (int index = 0; index < Game.bombs; index++) {
            graphics.drawImage(bombIcon, 54 + index * 12, 117, 20);
            if (index >= 5) {
                break;
            }
        }
        graphics.drawImage(hpFrame, 0, 0, 20);
        graphics.drawImage(photoImage, 0, 113, 20);
        graphics.setColor(0x00FFFFFF);  // 白色
        // Shows the lives left besides the current one, so 5 lives reads "X4".
        graphics.drawString("X" + (lives > 0 ? lives - 1 : 0), 18, 117, 20);
    }
    
    /**
     * Enemy type 3 gets a 50-frame effect with several bursts. Every other actor steps once
     * through burstEffect's frames. Both paths finish by setting state 0, and the update passes
     * then remove the actor.
     */
    private void drawActorHit(Graphics graphics, EnemyUnit actor) {
        switch (actor.type) {
            case 3:
                drawSpecialEffect(graphics, new int[][] { { -11, -5 }, { 5, -3 }, { -6, 6 }, { 9, 2 } }, actor);
                break;
            default:
                burstEffect.drawFrame(actor.burstFrame, graphics, actor.posX / 100, actor.posY / 100);
                actor.burstFrame++;
                // Ends the death animation after the last burst frame. This needs burstFrame to
                // start at or below frameCount.
                if (actor.burstFrame == burstEffect.frameCount) {
                    actor.state = 0;
                }
                break;
        }
    }
    
    /**
     * The actor's own sprite is drawn only on even frames, so it flickers under the bursts. The
     * offsets are pixel positions relative to the actor's point (posX / 100, posY / 100).
     */
    private void drawSpecialEffect(Graphics graphics, int[][] offsets, EnemyUnit actor) {
        if (actor.burstFrame % 2 == 0) {
            actor.draw(graphics, enemySprites[actor.type]);
        }
        for (int i = 0; i < offsets.length; i++) {
            // Each burst point starts at a different frame, (burstFrame + i) % 5, so the bursts
            // are not in step. The effect ends at burstFrame 50.
            burstEffect.drawFrame((actor.burstFrame + i) % 5, graphics, actor.posX / 100 + offsets[i][0], actor.posY / 100 + offsets[i][1]);
        }
        actor.burstFrame++;
        if (actor.burstFrame == 50) {
            actor.state = 0;
        }
    }
    
    /**
     * Runs once per frame while a bomb is active. It moves every enemy in state 1 into state 2
     * through Game.setUnitState and deletes all enemy bullets. enemyBulletCount is then set to 0
     * directly, to match the emptied slots.
     */
    private static void clearEnemies() {
        bombTimer--;
        byte alive = 0;
        for (int i = 0; i < Game.enemies.length; i++) {
            if (enemies[i] != null) {
                if (enemies[i].state == 1) {
                    Game.setUnitState(enemies[i], (byte) 2);
                }
                alive++;
            }
            if (alive >= Game.enemyCount) {
                break;
            }
        }
        byte cleared = 0;
        for (int i = 0; i < enemyBullets.length; i++) {
            if (enemyBullets[i] != null) {
                enemyBullets[i] = null;
                cleared++;
            }
            if (cleared >= Game.enemyBulletCount) {
                break;
            }
        }
        Game.enemyBulletCount = 0;
    }
    
}
