/*
 * Runs a timed game as a state machine on a 176 by 208 screen. paint draws the screen for
 * gameState, and handleKey and confirmSelection move cursors or switch screens through
 * changeState, which remembers the screen being left in savedState. The first state loads images
 * and sounds from one resource, step by step. A timed loop of transition, main menu, high-score
 * and splash screens then runs until a menu choice starts a round. In a round the player moves a
 * weapon between parts of a character and strikes them to score, and can start a flash sequence
 * when the power bar is full. High scores and settings persist as one byte record through the
 * canvas.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameEngine {
    public int gameOverFlag;
    public int partStep;
    public int blinkCounter;
    /**
     * Frame row of the weapon image that drawWeapon shows: 0, 1 or 2. It is set from animStep
     * during a swing and goes back to 0 when the swing ends.
     */
    public int animIndex;
    public Image[] characterBackgrounds;
    public Image[] barImages;
    public Image[] markerImages;
    /**
     * Indexed by character, then part. Each image holds six frames stacked vertically, so the
     * drawing code divides its height by 6 to get one frame.
     */
    public Image[][] spriteFrames;
    /**
     * Ten digit glyphs stacked vertically; drawDigit shows one of them by clipping to a tenth of
     * the height.
     */
    public Image digitStrip;
    public Image[] headImages;
    public Image logoImage;
    public Image background;
    /**
     * Three weapon images, each with three swing frames stacked vertically; weaponIndex selects
     * the image.
     */
    public Image[] weaponImages;
    public int musicId;
    /**
     * Set by the last loading step; drawLoading leaves the loading state on the next paint.
     */
    private boolean game_started;
    public int spriteCount;
    /**
     * Index into characters, characterBackgrounds, headImages and spriteFrames for the character
     * being drawn; loading fills index 0.
     */
    private int charIndex;
    public int idleCount;
    public int frameHeight;
    /**
     * Seconds left in the round. drawHud recomputes it on each play frame, and it is copied to
     * bonus_time when the flash sequence ends.
     */
    public int timeLeft;
    /**
     * Zero-based round counter; the score summary shows roundNum + 1 and also uses it as the bonus
     * multiplier.
     */
    public byte roundNum;
    public Fighter[] characters;
    private boolean firstRun;
    public int centerY;
    /**
     * True while drawWeapon plays a swing; attack sets it and drawWeapon clears it after the last
     * frame.
     */
    private boolean attacking;
    /**
     * Row of the high-score table to mark, or -1 for none; updateHighScores sets it and resetRound
     * clears it.
     */
    public int highlightRank;
    /**
     * Recomputed by drawPowerBar on each play frame; while it is true, key 6 starts the flash
     * sequence instead of pausing.
     */
    public boolean barFull;
    /**
     * Screen shown before the last changeState, used by restoreState and by the language menu to
     * go back.
     */
    private short savedState;
    /**
     * Next loading step to run; drawLoading runs exactly one step per paint.
     */
    public int loadStep;
    /**
     * Highlighted row in whichever menu is shown. changeState resets it to 0, and the language
     * menu uses it as the language number.
     */
    public int menuCursor;
    /**
     * These label arrays are static, so every GameEngine shares them; loadText overwrites their
     * entries with text in the current language.
     */
    private static final String[] languageLabels = new String[]{"", "", "", "", ""};
    private String[] settingsLabels;
    private static final String[] pauseMenuLabels = new String[]{"", "", "", ""};
    private static final String[] mainMenuLabels = new String[]{"", "", "", "", ""};
    private boolean musicOn;
    /**
     * Number of settings rows the cursor can reach; loadText leaves it at 3.
     */
    private int settingsCount;
    public int attackFrames;
    /**
     * Part of the current character that the weapon points at. The cursor methods move it through
     * a fixed map over parts 0 to 5.
     */
    public byte partIndex;
    /**
     * True when the menus were opened by pausing a round. Menus then draw the character
     * background, settings return to the pause menu, and tickTimer stops updating the timer.
     */
    private boolean showGameBackdrop;
    private GameCanvas renderer;
    /**
     * Gates attacks in play: attack clears it, and drawWeapon sets it again after the swing and
     * the weapon's idle delay.
     */
    private boolean readyForInput;
    /**
     * Number of paints to wait after a swing before the next attack is accepted; setWeapon sets it
     * per weapon.
     */
    public int idleDelay;
    public int score;
    /**
     * High-score table of five entries, highest first; loadSettings replaces these defaults with
     * stored values.
     */
    public int[] scores;
    /**
     * Action for the highlighted settings row. drawSettings writes it while drawing that row, and
     * confirmSelection reads it.
     */
    private int settingsAction;
    private boolean effectsOn;
    public int barFullSound;
    public int roundSound;
    public int sound_2;
    public int knockoutSound;
    public int sound_select;
    public int sound_swipe;
    public int sfxMiss;
    public int difficulty;
    /**
     * Current screen, 0 to 16; paint calls one draw method per value, and the input methods branch
     * on it.
     */
    private short gameState;
    public LocalizedStrings text;
    public int bonus_time;
    public int total_time;
    public Stopwatch timer;
    public int totalScore;
    private boolean verticalBar;
    private boolean vibration;
    /**
     * Selected weapon, 0 to 2; it also selects the image in weaponImages.
     */
    private int weaponIndex = 0;
    public int damage;
    public int weaponHeight;
    public int speed;
    public int swingDelay;
    public int weaponWidth;
    public int weaponX;
    public int weaponY;
    public int centerX;
    /**
     * Chooses which of the two full-bar labels drawPowerBar shows; it flips once per blink cycle.
     */
    public int effectFrame;
    /**
     * Paint counter of the flash sequence, running from 0 to 25.
     */
    public int flashStep;
    /**
     * Frame counter of the current swing, from 0 up to attackFrames.
     */
    public byte animStep;
    private boolean startupFlag;

    /**
     * Sets the defaults for a new game, begins in loading state 6 with savedState equal to it, and
     * starts the timer.
     */
    public GameEngine(GameCanvas canvas) {
        charIndex = 0;
        startupFlag = true;
        verticalBar = true;
        scores = new int[]{100, 80, 60, 40, 20};
        markerImages = new Image[3];
        weaponImages = new Image[3];
        barImages = new Image[2];
        menuCursor = 0;
        settingsLabels = new String[5];
        barFull = false;
        partStep = 0;
        blinkCounter = 0;
        gameOverFlag = 0;
        effectFrame = 0;
        totalScore = 0;
        animStep = 0;
        animIndex = 0;
        idleCount = 0;
        attackFrames = 6;
        loadStep = 0;
        flashStep = 0;
        renderer = canvas;
        // Centre of the 176 by 208 screen: 176 / 2 = 88 and 208 / 2 = 104.
        centerX = 88; centerY = 104;
        text = new LocalizedStrings();
        timer = new Stopwatch(90);
        showGameBackdrop = false;
        effectsOn = true;
        musicOn = true;

        vibration = false;
        firstRun = false;
        attacking = false;
        readyForInput = true;
        gameState = 6;
        savedState = gameState;
        spriteCount = frameHeight = 0;
        difficulty = 1;
        score = 0;
        highlightRank = -1;
        roundNum = 0;
        timeLeft = 0;
        // Round length in whole seconds, taken from the timer's duration in milliseconds.
        total_time = (int) (timer.getDurationMs() / 1000L);
        partIndex = 0;
        // Filled during loading; each entry is created there with references to this engine and
        // the canvas.
        characters = new Fighter[3];

        canvas.allocateSounds(0, 7, 0, 0);
        // loadSettings must run before loadText, because it may set the stored language from which
        // loadText takes its labels. If no record exists, the defaults above stay.
        loadSettings();
        loadText();
        timer.start();
    }

    /**
     * Draws the current character's backdrop over the whole screen. The full clip is set first
     * because earlier drawing may have narrowed it.
     */
    private void drawCharacterBackground(Graphics g) {
        g.setClip(0, 0, 176, 208);
        renderer.drawImageAt(g, characterBackgrounds[charIndex], 0, 0);
    }

    private void fillScreen(Graphics g, int color) {
        renderer.setColor(g, color);
        g.fillRect(0, 0, 176, 208);
    }

    private void clearScreen(Graphics g) {
        renderer.setColor(g, 0);
        g.fillRect(0, 0, 176, 208);
    }

    private void drawBackground(Graphics g) {
        renderer.drawImageAt(g, background, 0, 0);
    }

    private void drawPowerBar(Graphics g, int yOff) {
        int barW = renderer.getImageWidth(barImages[0]);
        int barH = renderer.getImageHeight(barImages[0]);
        
        // power and maxValue come from the current character; maxValue must not be zero, because
        // both layouts divide by it.
        int power = characters[charIndex].getBarValue();
        int maxValue = characters[charIndex].getMaxHeight();

        int x0, y0, barValue;

        if (verticalBar) {
            x0 = 152;
            y0 = 54;
            barValue = barH * 100 / maxValue * power;
        } else {
            // The horizontal layout is centred on the screen at height yOff; the vertical one sits
            // at a fixed spot on the right.
            x0 = centerX - barW / 2;
            y0 = yOff;
            barValue = barW * 100 / maxValue * power;
        }
        
        // barValue is roughly the bar length times power/maxValue, times 100. Dividing by 100 and
        // doubling gives pixels. Example: barH 100, maxValue 50, power 10 gives 100*100/50*10 = 2000,
        // then 2000/100*2 = 40 pixels. The divisions truncate before the multiplications, so the
        // fill grows in uneven steps.
        int fillPixels = barValue / 100 * 2;
        
        // Blink cycle while the bar is full. Count 0 plays barFullSound. Counts 0 to 3 draw the
        // empty bar with label 41 or 42. Counts 4 to 7 draw nothing behind the fill. At 8 the
        // empty bar is drawn, effectFrame flips and the count restarts, so the label alternates
        // every nine frames.
        if (barFull) {
            if (blinkCounter == 0) {
                playSound(barFullSound);
            }
            if (blinkCounter < 4) {
                g.setClip(x0, y0, barW, barH);
                renderer.drawImageAt(g, barImages[0], x0, y0);
                blinkCounter++;
                if (effectFrame == 0) {
                    String[] values = text.strings[text.language];
                    drawLabelBox(g, values[41]);
                } else {
                    String[] values = text.strings[text.language];
                    drawLabelBox(g, values[42]);
                }
            } else if (blinkCounter < 8) {
                blinkCounter++;
            } else {
                g.setClip(x0, y0, barW, barH);
                renderer.drawImageAt(g, barImages[0], x0, y0);
                if (effectFrame == 1) {
                    effectFrame = 0;
                } else {
                    effectFrame = 1;
                }
                blinkCounter = 0;
            }
        } else {
            g.setClip(x0, y0, barW, barH);
            renderer.drawImageAt(g, barImages[0], x0, y0);
        }
        
        if (verticalBar) {
            // Clipping to the bottom fillPixels pixels makes the fill image grow upward from the
            // base of the bar.
            g.setClip(x0, y0 + barH - fillPixels, barW, fillPixels);
            renderer.drawImageAt(g, barImages[1], x0, y0);
        } else {
            g.setClip(x0, y0, barW, barH);
            // Horizontally, the fill image is shifted right by fillPixels inside the bar clip,
            // so a larger value shows less of it.
            renderer.drawImageAt(g, barImages[1], x0 + fillPixels, y0);
        }
        
        // Full means within 2 pixels of the bar length. fillPixels is always even, so with barH
        // 100 it has to reach 100, because 98 is not above 98.
        if (verticalBar) {
            if (fillPixels > barH - 2) {
                barFull = true;
            } else {
                barFull = false;
            }
        } else if (fillPixels > barW - 2) {
            barFull = true;
        } else {
            barFull = false;
        }
    }

    /**
     * Clips to the marker image so that only the marker is drawn. Markers 0 and 1 serve the flash
     * sequence; markers 0 and 2 serve hits and misses.
     */
    private void drawMarker(Graphics g, int x, int y, int index) {
        g.setClip(x, y, renderer.getImageWidth(markerImages[index]), renderer.getImageHeight(markerImages[index]));
        renderer.drawImageAt(g, markerImages[index], x, y);
    }

    private void drawCharacterSelect(Graphics g) {
        drawCharacterBackground(g);
        Image head = headImages[charIndex];
        int dh = renderer.getImageHeight(head);
        
        // Title
        renderer.drawOutlinedString(g, text.strings[text.language][36], centerX, 26, Graphics.HCENTER | Graphics.BOTTOM, 0xF0F0F0, false);
        
        // The head is drawn at 38, 45, the same origin drawCharacterParts uses, so the part
        // offsets line up with it.
        g.setClip(0, 45, 176, dh);
        renderer.drawImageAt(g, head, 38, 45);
        
        // Only parts 4 and 5 are drawn over the head here. Each is clipped to a sixth of its image
        // height, so the top frame shows.
        for (int i = 4; i <= 5; i++) {
            int partW = renderer.getImageWidth(spriteFrames[charIndex][i]);
            int partH = renderer.getImageHeight(spriteFrames[charIndex][i]);
            partH /= 6;
            
            g.setClip(38 + characters[charIndex].parts[i].getOffsetX(), 45 + characters[charIndex].parts[i].getOffsetY(), partW, partH);
            renderer.drawImageAt(g, spriteFrames[charIndex][i], 38 + characters[charIndex].parts[i].getOffsetX(), 45 + characters[charIndex].parts[i].getOffsetY());
        }
        
        g.setClip(0, 45, 176, dh);
        
        // Arrows
        if (charIndex == 0) {
            renderer.drawOutlinedString(g, ">>", 176 - 12, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
        } else if (charIndex == 1) {
            renderer.drawOutlinedString(g, "<<", 4, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
            renderer.drawOutlinedString(g, ">>", 176 - 12, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
        } else {
            renderer.drawOutlinedString(g, "<<", 4, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
        }
        
        g.setClip(0, 144, 176, 64);
        // The character name strings start at index 37, one per charIndex.
        String name = text.strings[text.language][37 + charIndex];
        renderer.drawOutlinedString(g, name, centerX, 192, Graphics.HCENTER | Graphics.BOTTOM, 0xF0F0F0, false);
    }

    private void drawWeaponSelect(Graphics g) {
        Font textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        drawCharacterBackground(g);
        g.setFont(textFnt);
        
        // Title
        String menuTxt;
        renderer.drawOutlinedString(g, text.strings[text.language][35], centerX, 26, Graphics.HCENTER | Graphics.BOTTOM, 0xF0F0F0, false);
        
        int img_w = renderer.getImageWidth(weaponImages[weaponIndex]);
        int img_h = renderer.getImageHeight(weaponImages[weaponIndex]);
        img_h /= 3;
        // weaponX and weaponY centre one frame on the screen; drawWeapon overwrites them on each
        // play frame.
        weaponX = centerX - (img_w >> 1);
        weaponY = centerY - (img_h >> 1);
        
        // Clipping to one frame at weaponY and drawing the image img_h higher shows the middle of
        // the three stacked frames. Example: frame height 20 gives weaponY 104 - 10 = 94 and an
        // image top at 74, so image rows 20 to 39 fill the clip.
        g.setClip(0, weaponY, 176, img_h);
        renderer.drawImageAt(g, weaponImages[weaponIndex], weaponX, weaponY - img_h);
        
        // Arrows
        if (weaponIndex == 0) {
            renderer.drawOutlinedString(g, ">>", 176 - 12, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
        } else if (weaponIndex == 2) {
            renderer.drawOutlinedString(g, "<<", 4, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
        } else {
            renderer.drawOutlinedString(g, "<<", 4, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
            renderer.drawOutlinedString(g, ">>", 176 - 12, centerY, Graphics.LEFT & Graphics.TOP, 0xF0F0F0, false);
        }
        
        g.setClip(0, 144, 176, 64);
        // speed and damage are the values setWeapon stored for this weapon, so the labels follow
        // left and right presses.
        menuTxt = new StringBuffer().append(text.strings[text.language][33]).append(" ").append(speed).toString();
        renderer.drawOutlinedString(g, menuTxt, 44, 192, Graphics.HCENTER | Graphics.BOTTOM, 0xF0F0F0, false);
        
        menuTxt = new StringBuffer().append(text.strings[text.language][34]).append(" ").append(damage).toString();
        renderer.drawOutlinedString(g, menuTxt, 132, 192, Graphics.HCENTER | Graphics.BOTTOM, 0xF0F0F0, false);
    }
    
    private void drawSplash(Graphics g) {
        // Timed screens start the timer on their first paint and draw nothing on that frame; later
        // paints measure from that start.
        if (timer.isRunning() == false) {
            timer.start();
            return;
        }
        // The timed screens form a loop. The main menu (5) moves on after 10 s idle to high scores
        // (3), then splash (4), then 9, then back to the main menu, each after 5 s.
        if (timer.getElapsedMs() > 5000) {
            changeState((short) 9);
        } else {
            timer.update();
            clearScreen(g);
            renderer.drawImageAt(g, logoImage, (176 - renderer.getImageWidth(logoImage)) >> 1, (208 - renderer.getImageHeight(logoImage)) >> 1);
        }
    }

    private void drawBlank(Graphics g) {
        clearScreen(g);
    }

    /**
     * Example: a 100-pixel-high strip gives h 10. Digit 7 shifts the strip up 70 pixels, so image
     * rows 70 to 79 land in the clip at y.
     */
    private void drawDigit(Graphics g, int digit, int x, int y) {
        int w = renderer.getImageWidth(digitStrip);
        int h = renderer.getImageHeight(digitStrip) / 10;
        int sy = h * digit;
        g.setClip(x, y, w, h);
        renderer.drawImageAt(g, digitStrip, x, y - sy);
    }

    private void drawMainMenu(Graphics g) {
        if (timer.isRunning() == false) {
            timer.start();
            return;
        }
        // Once more than 10000 ms have passed on the timer, the high-score screen takes over;
        // changeState resets the timer for that screen.
        if (timer.getElapsedMs() > 10000) {
            changeState((short) 3);
        } else {
            timer.update();
            drawBackground(g);
            g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int i = 0; i < mainMenuLabels.length; ++i) {
                int col = 0xF8E2F8;
                String string = mainMenuLabels[i];
                // The highlighted row is upper-cased and drawn white; the other rows use 0xF8E2F8.
                if (i == menuCursor) {
                    string = string.toUpperCase();
                    col = 0xFFFFFF;
                }
                renderer.drawOutlinedString(g, string, centerX, 75 + 20 * i, Graphics.HCENTER | Graphics.TOP, col, true);
            }
        }
    }

    private void drawGameOver(Graphics g) {
        if (timer.isRunning() == false) {
            timer.start();
            return;
        }
        // After 5 s, the final score enters the table and the run counters are cleared. The
        // high-score screen then marks the new entry through highlightRank.
        if (timer.getElapsedMs() > 5000) {
            updateHighScores(score);
            difficulty = 1;
            score = 0;
            roundNum = 0;
            changeState((short) 3);
        } else {
            timer.update();
            clearScreen(g);
            Font textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(textFnt);
            renderer.drawOutlinedString(g, text.strings[text.language][19], centerX, 70, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, false);
        }
    }

    private void drawHud(Graphics g) {
        // Time left is the round length minus the whole seconds elapsed; resetRound refreshes
        // total_time.
        timeLeft = total_time - timer.getElapsedSeconds();
        drawPowerBar(g, 54);
        // Time is drawn with 3 digits and score with 6; drawNumber drops any higher digits.
        drawNumber(g, timeLeft, 10, 20, (short) 3);
        drawNumber(g, score, 114, 20, (short) 6);
    }

    /**
     * Draws the head and every part of the current character, then advances each part's animation
     * once. With complete set, the character-wide frame count is used for all parts, as in the
     * flash sequence; otherwise each part uses its own count.
     */
    private void drawCharacterParts(Graphics g, boolean complete) {
        int sprite_width;
        int sprite_height;
        Image head = headImages[charIndex];
        g.setClip(38, 45, renderer.getImageWidth(head), renderer.getImageHeight(head));
        renderer.drawImageAt(g, head, 38, 45);
        for (int i = 0; i < characters[charIndex].parts.length; ++i) {
            if (complete) {
                spriteCount = characters[charIndex].getSpriteCount();
                frameHeight = characters[charIndex].getMaxHeight();
            } else {
                spriteCount = characters[charIndex].parts[i].getSpriteCount();
                frameHeight = characters[charIndex].parts[i].getFrameHeight();
            }
            sprite_width = renderer.getImageWidth(spriteFrames[charIndex][i]);
            sprite_height = renderer.getImageHeight(spriteFrames[charIndex][i]);
            sprite_height /= 6;
            // Parts with no frame count show their top frame. Other parts show frame spriteCount -
            // 1 by shifting the image up. Example: a frame height of 12 and spriteCount 3 draw the
            // image 24 pixels higher.
            if (i > 6 || spriteCount <= 0) {
                g.setClip(38 + characters[charIndex].parts[i].getOffsetX(), 45 + characters[charIndex].parts[i].getOffsetY(), sprite_width, sprite_height);
                renderer.drawImageAt(g, spriteFrames[charIndex][i], 38 + characters[charIndex].parts[i].getOffsetX(), 45 + characters[charIndex].parts[i].getOffsetY());
            } else {
                g.setClip(38 + characters[charIndex].parts[i].getOffsetX(), 45 + characters[charIndex].parts[i].getOffsetY(), sprite_width, sprite_height);
                renderer.drawImageAt(g, spriteFrames[charIndex][i], 38 + characters[charIndex].parts[i].getOffsetX(), 45 + characters[charIndex].parts[i].getOffsetY() - sprite_height * (spriteCount - 1));
                // Active parts blink on a nine-paint cycle. While tickCounter is 0 to 7 it
                // increments, and at 5 to 7 the part is covered with a 0xF8E3AD box unless the bar
                // is full. At 8 the counter returns to 0.
                if (characters[charIndex].parts[i].isActive()) {
                    if (characters[charIndex].parts[i].tickCounter < 8) {
                        if (characters[charIndex].parts[i].tickCounter > 4 && !barFull) {
                            renderer.setColor(g, 0xF8E3AD);
                            g.fillRect(38 + characters[charIndex].parts[i].getOffsetX(), 45 + characters[charIndex].parts[i].getOffsetY(), characters[charIndex].parts[i].getWidth(), characters[charIndex].parts[i].getHeight());
                        }
                        characters[charIndex].parts[i].tickCounter++;
                    } else {
                        characters[charIndex].parts[i].tickCounter = 0;
                    }
                } else {
                    characters[charIndex].parts[i].tickCounter = 0;
                }
            }
            // advanceFrame runs once per paint for every part, so the animation speed follows the
            // paint rate.
            characters[charIndex].parts[i].advanceFrame();
        }
    }

    private void drawHelpScreen(Graphics g) {
        drawCharacterBackground(g);
        Font textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(textFnt);
        renderer.drawOutlinedString(g, text.strings[text.language][17], centerX, 12, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, false);
        // The help lines are the seven strings at indexes 8 to 14, drawn 16 pixels apart.
        for (int i = 0; i < 7; ++i) {
            renderer.drawOutlinedString(g, text.strings[text.language][8 + i], centerX, 30 + 16 * i, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, false);
        }
    }

    private void drawHighScores(Graphics g) {
        if (timer.isRunning() == false) {
            timer.start();
            return;
        }
        // After 5 s the loop moves on to the splash screen.
        if (timer.getElapsedMs() > 5000) {
            changeState((short) 4);
        } else {
            timer.update();
            drawCharacterBackground(g);
            Font textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(textFnt);
            renderer.drawOutlinedString(g, text.strings[text.language][18], centerX, 12, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, true);
            textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(textFnt);
            for (int i = 0; i < scores.length; ++i) {
                // The newest entry, if there is one, is wrapped in arrows and drawn yellow.
                if (i == highlightRank) {
                    renderer.drawOutlinedString(g, new StringBuffer().append(">> ").append(scores[i]).append(" <<").toString(), centerX, 50 + 14 * i, Graphics.HCENTER | Graphics.TOP, 0xFFFF00, true);
                    continue;
                }
                renderer.drawOutlinedString(g, new StringBuffer().append("").append(scores[i]).toString(), centerX, 50 + 14 * i, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF, true);
            }
        }
    }

    /**
     * Draws in this order: background, character parts, HUD, then the weapon on top.
     */
    private void drawPlay(Graphics g) {
        if (timer.isRunning() == false) {
            timer.start();
            return;
        }
        // When the round is over, the weapon, character and round are reset, and the game goes to
        // state 1, which records the score.
        if (timer.getElapsedMs() > timer.getDurationMs()) {
            // The timer is stopped after the reset so that drawGameOver finds it not running and
            // starts it on its first paint.
            timer.reset();
            timer.stop();
            setWeapon(0);
            charIndex = 0;
            timeLeft = (int) (timer.getDurationMs() / 1000L);
            resetRound();
            changeState((short) 1);
        } else {
            drawCharacterBackground(g);
            drawCharacterParts(g, false);
            drawHud(g);
            drawWeapon(g);
        }
    }

    /**
     * Splits the value into a fixed number of decimal digits, padding with leading zeros and
     * dropping higher digits. Example: 75 with 3 digits gives 0, 7, 5, and 1234 gives 2, 3, 4. The
     * digits are spaced by the strip width plus one pixel.
     */
    private void drawNumber(Graphics g, int value, int x, int y, short digits) {
        byte[] number = new byte[digits];
        for (int i = number.length - 1; i >= 0; --i) {
            number[i] = (byte) (value % 10);
            value /= 10;
        }
        for (int i = 0; i < number.length; ++i) {
            drawDigit(g, number[i], x + (renderer.getImageWidth(digitStrip) + 1) * i, y);
        }
    }

    /**
     * Runs for 25 paints after key 6 is pressed with a full bar. Paint n draws n layers, each over
     * the last. When i is divisible by 3 the layer is a red screen; otherwise, when i is divisible
     * by 5, a white screen; otherwise, when i is even, the whole character with the knockout sound
     * and optional vibration. Every drawn layer adds marker 0 or 1.
     */
    private void drawFlashEffect(Graphics g) {
        if (flashStep < 25) {
            for (int i = 0; i < flashStep; ++i) {
                // After abs, r is 0 to 175 and r2 is 0 to 207, so the marker's corner stays on
                // screen; r2 % 2 selects marker 0 or 1.
                Random rand = new Random(System.currentTimeMillis());
                int r = Math.abs(rand.nextInt() % 176);
                int r2 = Math.abs(rand.nextInt() % 208);
                if (i % 3 == 0) {
                    g.setClip(0, 0, 176, 208);
                    fillScreen(g, 0xFF0000);
                    drawMarker(g, r, r2, r2 % 2);
                    continue;
                }
                if (i % 5 == 0) {
                    g.setClip(0, 0, 176, 208);
                    fillScreen(g, 0xFFFFFF);
                    drawMarker(g, r, r2, r2 % 2);
                    continue;
                }
                if (i % 2 != 0) continue;
                g.setClip(0, 0, 176, 208);
                drawCharacterBackground(g);
                drawCharacterParts(g, true);
                drawMarker(g, r, r2, r2 % 2);
                playSound(knockoutSound);
                if (vibration) {
                    renderer.vibrate(20, 50);
                }
            }
            ++flashStep;
        } else {
            flashStep = 0;
            bonus_time = timeLeft;
            playSound(roundSound);
            resetRound();
            changeState((short) 12);
        }
    }

    /**
     * Each row index equals the language number that confirmSelection passes to setLanguage.
     */
    private void drawLanguages(Graphics g) {
        if (showGameBackdrop == true) {
            drawCharacterBackground(g);
            g.setClip(0, 0, 176, 208);
        } else {
            drawBackground(g);
        }
        g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < languageLabels.length; ++i) {
            int col = 0xF8E2F8;
            String string = languageLabels[i];
            if (i == menuCursor) {
                string = string.toUpperCase();
                col = 0xFFFFFF;
            }
            renderer.drawOutlinedString(g, string, centerX, 75 + 20 * i, Graphics.HCENTER | Graphics.TOP, col, true);
        }
    }

    /**
     * Reveals the summary line by line as time passes: the score after 200 ms, the bonus time
     * after 400, the round after 800 and the total after 2000.
     */
    private void drawScoreSummary(Graphics g) {
        if (timer.isRunning() == false) {
            timer.start();
            return;
        }
        // After 5 s the next round begins: updateParts raises roundNum and the total becomes the
        // new score. totalScore is set only on paints past 2000 ms, so at least one such paint
        // must come before 5000 ms.
        if (timer.getElapsedMs() > 5000) {
            resetRound();
            updateParts();
            score = totalScore;
            changeState((short) 0);
        } else {
            drawCharacterBackground(g);
            Font textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(textFnt);
            renderer.drawOutlinedString(g, text.strings[text.language][40], centerX, 24, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
            if (timer.getElapsedMs() > 200) {
                renderer.drawOutlinedString(g, text.strings[text.language][43], centerX, 44, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
                renderer.drawOutlinedString(g, new StringBuffer().append("").append(score).append(" +").toString(), centerX, 64, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
            }
            if (timer.getElapsedMs() > 400) {
                renderer.drawOutlinedString(g, text.strings[text.language][44], centerX, 84, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
                renderer.drawOutlinedString(g, new StringBuffer().append("").append(bonus_time).append(" X").toString(), centerX, 104, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
            }
            if (timer.getElapsedMs() > 800) {
                renderer.drawOutlinedString(g, text.strings[text.language][16], centerX, 124, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
                renderer.drawOutlinedString(g, new StringBuffer().append("").append(roundNum + 1).toString(), centerX, 144, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
            }
            if (timer.getElapsedMs() > 2000) {
                // Total = score + bonus time × round number. Example: score 40, bonus_time 30 and
                // roundNum 1 give 40 + 30 × 2 = 100.
                totalScore = score + bonus_time * (roundNum + 1);
                renderer.drawOutlinedString(g, text.strings[text.language][45], centerX, 164, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
                renderer.drawOutlinedString(g, new StringBuffer().append("").append(totalScore).toString(), centerX, 184, Graphics.HCENTER | Graphics.TOP, 0xF0F0F0, true);
            }
        }
    }

    /**
     * Runs one loading step per paint, then draws the progress bar with the advanced loadStep. All
     * steps read images and sounds from one resource in a fixed order, so the order of the
     * createResourceImage and loadSound calls must match the resource's content.
     */
    private void drawLoading(Graphics g) {
        if (game_started) {
            changeState((short) 9);
            return;
        }
        switch (loadStep) {
            case 0: {
                // If the resource cannot be opened, the canvas is stopped and loadStep does not
                // advance.
                if (renderer.openResource("lump.bin")) {
                    // The arrays are sized for one character, and each spriteFrames row holds six
                    // part images.
                    characterBackgrounds = new Image[1];
                    spriteFrames = new Image[1][6];
                    headImages = new Image[1];
                    logoImage = renderer.createResourceImage();
                    break;
                }
                renderer.stopRunning();
                return;
            }

            case 1: {
                for (int i = 0; i < 1; ++i) {
                    characterBackgrounds[i] = renderer.createResourceImage();
                    // Part images are read in the order 4, 5, 0, 1, head, 3, 2, which is the
                    // stored sequence rather than index order.
                    spriteFrames[i][4] = renderer.createResourceImage();
                    spriteFrames[i][5] = renderer.createResourceImage();
                    spriteFrames[i][0] = renderer.createResourceImage();
                    spriteFrames[i][1] = renderer.createResourceImage();
                    headImages[i] = renderer.createResourceImage();
                    spriteFrames[i][3] = renderer.createResourceImage();
                    spriteFrames[i][2] = renderer.createResourceImage();
                    // characters[0] must exist before any screen reads characters[charIndex].
                    characters[i] = new Fighter(this, renderer);
                }
                break;
            }

            case 2: {
                barImages[0] = renderer.createResourceImage();
                barImages[1] = renderer.createResourceImage();
                break;
            }

            case 3: {
                for (int i = 0; i < 3; ++i) {
                    markerImages[i] = renderer.createResourceImage();
                }
                break;
            }

            case 4: {
                digitStrip = renderer.createResourceImage();
                break;
            }

            case 5: {
                background = renderer.createResourceImage();
                break;
            }

            case 6: {
                for (int i = 0; i < 3; ++i) {
                    weaponImages[i] = renderer.createResourceImage();
                }
                break;
            }

            case 7: {
                barFullSound = renderer.loadSound(1);
                break;
            }

            case 8: {
                roundSound = renderer.loadSound(1);
                break;
            }

            case 9: {
                sound_2 = renderer.loadSound(1);
                break;
            }

            case 10: {
                sound_select = renderer.loadSound(1);
                break;
            }

            case 11: {
                sound_swipe = renderer.loadSound(1);
                break;
            }

            case 12: {
                knockoutSound = renderer.loadSound(1);
                break;
            }

            case 13: {
                sfxMiss = renderer.loadSound(1);
                break;
            }

            case 14: {
                // The resource is released once the last image and sound have been read.
                renderer.releaseResources();
                break;
            }

            case 15: {
                // setWeapon needs weaponImages, which step 6 loaded.
                game_started = true;
                firstRun = true;
                setWeapon(0);
                break;
            }
        }
        ++loadStep;
        drawLoadProgress(g);
    }

    private void drawLifeLost(Graphics g) {
        renderer.drawOutlinedString(g, text.strings[text.language][46], 24, 0, Graphics.HCENTER, 0xF0F0F0, false);
    }

    /**
     * Draws three rows: language, effects with its on or off label, and a last row taken from
     * settingsLabels[2]. While drawing the highlighted row it sets settingsAction to 0, 2 or 4, so
     * confirmSelection acts on what was drawn last.
     */
    private void drawSettings(Graphics g) {
        String onLabel = " " + text.strings[text.language][30];
        String offLabel = " " + text.strings[text.language][31];
        
        Font textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(textFnt);
        int row = 0;
        int y = 75;
        
        if (showGameBackdrop) {
            drawCharacterBackground(g);
            g.setClip(0, 0, 176, 208);
        } else {
            drawBackground(g);
        }
        
        settingsLabels[row] = text.strings[text.language][25];
        String option = settingsLabels[row];
        
        int col = 0xF8E2F8;
        if (menuCursor == row) {
            option = option.toUpperCase();
            col = 0xFFFFFF;
            settingsAction = 0;
        }
        renderer.drawOutlinedString(g, option, centerX, y, Graphics.HCENTER | Graphics.TOP, col, true);
        row++; y += 20;
        
        settingsLabels[row] = text.strings[text.language][27];
        option = new StringBuffer().append(settingsLabels[row]).append(effectsOn ? onLabel : offLabel).toString();
        col = 0xF8E2F8;
        if (row == menuCursor) {
            option = option.toUpperCase();
            col = 0xFFFFFF;
            settingsAction = 2;
        }
        renderer.drawOutlinedString(g, option, centerX, y, Graphics.HCENTER | Graphics.TOP, col, true);
        row++; y += 20;
        
        option = settingsLabels[row];
        col = 0xF8E2F8;
        if (row == menuCursor) {
            option = option.toUpperCase();
            col = 0xFFFFFF;
            settingsAction = 4;
        }
        renderer.drawOutlinedString(g, option, centerX, y, Graphics.HCENTER | Graphics.TOP, col, true);
    }

    /**
     * confirmSelection acts on the four rows by index: 0 resumes, 1 opens settings, 2 opens help
     * and 3 quits to the main menu.
     */
    private void drawPauseMenu(Graphics g) {
        drawCharacterBackground(g);
        g.setClip(0, 0, 176, 208);
        g.setFont(GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int i = 0; i < pauseMenuLabels.length; ++i) {
            int col = 0xF8E2F8;
            String string = pauseMenuLabels[i];
            if (i == menuCursor) {
                string = string.toUpperCase();
                col = 0xFFFFFF;
            }
            renderer.drawOutlinedString(g, string, centerX, 75 + 20 * i, Graphics.HCENTER | Graphics.TOP, col, true);
        }
    }

    /**
     * After 5 s the loop reaches the main menu.
     */
    private void drawTransition(Graphics g) {
        if (timer.isRunning() == false) {
            timer.start();
            return;
        }
        if (timer.getElapsedMs() > 5000) {
            changeState((short) 5);
        } else {
            timer.update();
            drawBackground(g);
        }
    }

    /**
     * Example: text 40 pixels wide gives a 48 by 16 box at x 88 - 24 = 64 and y 104 - 8 = 96, with
     * a one-pixel grey border around it.
     */
    private void drawLabelBox(Graphics g, String text) {
        Font textFnt = GameCanvas.createFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int width = renderer.getStringWidth(textFnt, text) + 8;
        int height = 16;
        int x = centerX - (width >> 1);
        int y = centerY - (height >> 1);
        g.setFont(textFnt);
        renderer.setColor(g, 0x848484);
        g.setClip(0, 0, 176, 208);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
        renderer.setColor(g, 0x0F0F0F);
        g.fillRect(x, y, width, height);
        renderer.drawOutlinedString(g, text, centerX, y + 2, Graphics.HCENTER | Graphics.TOP, 0xFFFF00, false);
    }

    /**
     * Draws the weapon at the selected part and steps the swing animation. Between swings it
     * counts the idle delay that re-enables attacks.
     */
    private void drawWeapon(Graphics g) {
        int w = renderer.getImageWidth(weaponImages[weaponIndex]);
        int h = renderer.getImageHeight(weaponImages[weaponIndex]);
        h /= 3;
        int w2 = renderer.getImageWidth(markerImages[0]);
        int h2 = renderer.getImageHeight(markerImages[0]);
        int sy = 0;
        // The weapon follows the selected part's position, measured from the same 38, 45 origin
        // used for the character.
        int x = 38 + characters[charIndex].parts[partIndex].getX();
        int y = 45 + characters[charIndex].parts[partIndex].getY();
        
        weaponX = x;
        weaponY = y;
        if (attacking) {
            // On the final frame the hit marker (image 0) or the miss marker (image 2) is
            // drawn, based on canHit at that moment.
            if (animStep == attackFrames - 1) {
                if (characters[charIndex].parts[partIndex].canHit()) {
                    drawMarker(g, x - w2 / 2, y - h2 / 2, 0);
                    if (vibration) {
                        renderer.vibrate(20, 50);
                    }
                } else {
                    drawMarker(g, x - w2 / 2, y - h2 / 2, 2);
                }
            }
            // A swing takes attackFrames + 1 paints. animStep 0 to 5 set rows 0, 1, 1, 0, 2, 2,
            // and the paint at 6 ends the swing. The marker above tests canHit at the last frame,
            // while attack tested it when the swing began.
            if (animStep <= attackFrames - 1) {
                if (animStep == 0) {
                    animIndex = 0;
                }
                if (animStep == 1) {
                    animIndex = 1;
                }
                if (animStep == 2) {
                    animIndex = 1;
                }
                if (animStep == 3) {
                    animIndex = 0;
                }
                if (animStep == 4) {
                    animIndex = 2;
                }
                if (animStep == 5) {
                    animIndex = 2;
                }
                ++animStep;
            } else {
                animIndex = 0;
                attacking = false;
                animStep = 0;
            }
        } else if (!readyForInput) {
            // Idle counting begins on the paint after the swing ends. With idleDelay 8, idleCount
            // rises 8 times and the ninth paint sets readyForInput, so attacks are locked for 7
            // swing paints plus 9 idle paints.
            if (idleCount < idleDelay) {
                ++idleCount;
            } else {
                idleCount = 0;
                readyForInput = true;
            }
        }
        // The clip and the image are both offset up and left by a fifth of the frame width and
        // height.
        int dx2 = w / 5;
        int dy2 = h / 5;
        g.setClip(x - dx2, y - dy2, w, h);
        // pick the frame row of the swing animation
        switch (animIndex) {
            // Row 0 shows the second stacked frame, row 1 the third and row 2 the first, because
            // the image is moved up by h times the frame's position.
            case 0: {
                sy = y - h - dy2;
                break;
            }

            case 1: {
                sy = y - h * 2 - dy2;
                break;
            }

            case 2: {
                sy = y - dy2;
                break;
            }
        }
        renderer.drawImageAt(g, weaponImages[weaponIndex], x - dx2, sy);
    }

    /**
     * Copies the labels for the current language into the menu arrays, so it must be called again
     * after each language change. It also rebuilds settingsCount to 3.
     */
    public void loadText() {
        mainMenuLabels[0] = text.strings[text.language][0];
        mainMenuLabels[1] = text.strings[text.language][2];
        mainMenuLabels[2] = text.strings[text.language][4];
        mainMenuLabels[3] = text.strings[text.language][3];
        mainMenuLabels[4] = text.strings[text.language][5];
        pauseMenuLabels[0] = text.strings[text.language][7];
        pauseMenuLabels[1] = text.strings[text.language][2];
        pauseMenuLabels[2] = text.strings[text.language][4];
        pauseMenuLabels[3] = text.strings[text.language][5];
        languageLabels[0] = text.strings[text.language][20];
        languageLabels[1] = text.strings[text.language][21];
        languageLabels[2] = text.strings[text.language][22];
        languageLabels[3] = text.strings[text.language][23];
        languageLabels[4] = text.strings[text.language][24];
        settingsCount = 1;
        settingsLabels[0] = text.strings[text.language][25];
        settingsLabels[settingsCount++] = text.strings[text.language][27];
        // settingsLabels[2] is the last settings row, which drawSettings reads but never writes.
        settingsLabels[settingsCount++] = text.strings[text.language][32];
    }

    /**
     * Returns to the previous screen. Because changeState records the screen being left, two calls
     * in a row swap between two screens.
     */
    private void restoreState() {
        changeState(savedState);
    }

    /**
     * Starts a swing and blocks further attacks until drawWeapon re-enables them. If the part can
     * be hit, damage and score are applied at once; the hit or miss marker comes later from
     * drawWeapon.
     */
    private void attack() {
        attacking = true;
        readyForInput = false;
        if (characters[charIndex].parts[partIndex].canHit()) {
            characters[charIndex].parts[partIndex].applyDamage(damage);
            score += damage;
            playSound(sound_swipe);
        } else {
            playSound(sfxMiss);
        }
    }

    /**
     * Each part's timer is updated every round, but advanceStep runs only when the new roundNum is
     * even: going from 0 to 1 skips it, going from 1 to 2 runs it.
     */
    private void updateParts() {
        ++roundNum;
        for (int i = 0; i < characters[charIndex].parts.length; ++i) {
            characters[charIndex].parts[i].updateTimer();
            if (roundNum % 2 != 0) continue;
            characters[charIndex].parts[i].advanceStep();
        }
    }

    /**
     * In play, moves partIndex down the part map: 0 and 1 go to 2; 2, 4 and 5 go to 3; 3 stays. In
     * menus the cursor wraps from the last row to 0.
     */
    private void cursorDown() {
        switch (gameState) {
            case 0: {
                switch (partIndex) {
                    case 0: {
                        partIndex = 2;
                        break;
                    }

                    case 5:
                    case 4: {
                        partIndex = 3;
                        break;
                    }

                    case 1: {
                        partIndex = 2;
                        break;
                    }

                    case 2: {
                        partIndex = 3;
                        break;
                    }
                }
                break;
            }

            case 2: {
                if (menuCursor < pauseMenuLabels.length - 1) {
                    menuCursor++;
                    break;
                }
                menuCursor = 0;
                break;
            }

            case 5: {
                if (menuCursor < mainMenuLabels.length - 1) {
                    menuCursor++;
                    break;
                }
                menuCursor = 0;
                break;
            }

            case 8: {
                if (menuCursor < languageLabels.length - 1) {
                    menuCursor++;
                    break;
                }
                menuCursor = 0;
                break;
            }

            case 10: {
                if (menuCursor < settingsCount - 1) {
                    menuCursor++;
                    break;
                }
                menuCursor = 0;
                break;
            }
        }
    }

    /**
     * Part map to the left: 0, 2 and 3 go to 4, 1 goes to 0 and 5 goes to 2; 4 stays.
     */
    private void cursorLeft() {
        if (gameState == 0) {
            switch (partIndex) {
                case 0: {
                    partIndex = 4;
                    break;
                }

                case 2: {
                    partIndex = 4;
                    break;
                }

                case 5: {
                    partIndex = 2;
                    break;
                }

                case 3: {
                    partIndex = 4;
                    break;
                }

                case 1: {
                    partIndex = 0;
                    break;
                }
            }
        }
        // Left and right keep the weapon between 0 and 2 in state 14.
        if (gameState == 14 && weaponIndex > 0) {
            setWeapon(weaponIndex - 1);
        }
        if (gameState == 16 && charIndex > 0) {
            charIndex--;
        }
    }

    /**
     * Part map to the right: 0 goes to 1; 1, 2 and 3 go to 5; 4 goes to 2; 5 stays.
     */
    private void cursorRight() {
        if (gameState == 0) {
            switch (partIndex) {
                case 0: {
                    partIndex = 1;
                    break;
                }

                case 2: {
                    partIndex = 5;
                    break;
                }

                case 3: {
                    partIndex = 5;
                    break;
                }

                case 1: {
                    partIndex = 5;
                    break;
                }

                case 4: {
                    partIndex = 2;
                    break;
                }
            }
        }
        if (gameState == 14 && weaponIndex < 2) {
            setWeapon(weaponIndex + 1);
        }
        if (gameState == 16 && charIndex < 0) {
            charIndex++;
        }
    }

    /**
     * Part map upward: 5 goes to 1, 4 to 0 and 3 to 2, while 2 picks 0 or 1 by whether the current
     * millisecond count is even. Menus wrap from row 0 to the last row.
     */
    private void cursorUp() {
        switch (gameState) {
            case 0: {
                switch (partIndex) {
                    case 5: {
                        partIndex = 1;
                        break;
                    }

                    case 4: {
                        partIndex = 0;
                        break;
                    }

                    case 2: {
                        if (System.currentTimeMillis() % 2L == 0L) {
                            partIndex = 0;
                            break;
                        }
                        partIndex = 1;
                        break;
                    }

                    case 3: {
                        partIndex = 2;
                        break;
                    }
                }
                break;
            }

            case 2: {
                if (menuCursor > 0) {
                    menuCursor--;
                    break;
                }
                menuCursor = pauseMenuLabels.length - 1;
                break;
            }

            case 5: {
                if (menuCursor > 0) {
                    menuCursor--;
                    break;
                }
                menuCursor = mainMenuLabels.length - 1;
                break;
            }

            case 8: {
                if (menuCursor > 0) {
                    menuCursor--;
                    break;
                }
                menuCursor = languageLabels.length - 1;
                break;
            }

            case 10: {
                if (menuCursor > 0) {
                    menuCursor--;
                    break;
                }
                menuCursor = settingsCount - 1;
                break;
            }
        }
    }

    // Record layout: each high score as two bytes, then sound, music and vibration flags, then the language.
    private void loadSettings() {
        int idx = 0;
        int recLength = 0;
        recLength += scores.length * 2;
        // The record is 5 × 2 + 4 = 14 bytes. If none is found, the defaults stay and the language
        // is left unchanged.
        byte[] rec = renderer.loadRecord(recLength += 4);
        if (rec == null) {
            return;
        }
        for (int i = 0; i < scores.length; ++i) {
            // Scores are big-endian: the high byte times 256, plus the low byte made unsigned.
            // Example: bytes 1 and -12 give 256 + 244 = 500.
            scores[i] = rec[idx] * 256 + (rec[idx + 1] < 0 ? 256 + rec[idx + 1] : rec[idx + 1]);
            idx += 2;
        }
        effectsOn = rec[idx++] == 1;
        musicOn = rec[idx++] == 1;
        vibration = rec[idx++] == 1;
        // The last byte is the language index, passed straight to setLanguage.
        text.setLanguage(rec[idx]);
    }

    /**
     * Resets character 0, clears the full-bar flag and the new-score mark, restores the round
     * length and leaves pause mode.
     */
    private void resetRound() {
        for (int i = 0; i < 1; ++i) {
            characters[i].reset();
        }
        barFull = false;
        total_time = (int) (timer.getDurationMs() / 1000L);
        showGameBackdrop = false;
        highlightRank = -1;
    }

    /**
     * Writes the same 14-byte layout that loadSettings reads. Example: 500 is stored as 500 / 256
     * = 1 and 500 % 256 = 244; the byte cast keeps 244 as -12, which loadSettings turns back into
     * 244.
     */
    private void saveSettings() {
        int idx = 0;
        int recLength = 0;
        recLength += scores.length * 2;
        byte[] rec = new byte[recLength += 4];
        for (int i = 0; i < scores.length; ++i) {
            rec[idx++] = (byte) (scores[i] / 256);
            rec[idx++] = (byte) (scores[i] % 256);
        }
        rec[idx++] = (byte) (effectsOn ? 1 : 0);
        rec[idx++] = (byte) (musicOn ? 1 : 0);
        rec[idx++] = (byte) (vibration ? 1 : 0);
        rec[idx] = text.getLanguage();
        renderer.saveRecord(rec);
    }

    /**
     * Inserts the current score into the sorted table, shifting lower entries down and dropping
     * the last. Example: {100, 80, 60, 40, 20} with score 70 gives highlightRank 2 and {100, 80,
     * 70, 60, 40}. A score of zero or less, or one not above any entry, changes nothing; a tie
     * goes below the equal entry.
     */
    private void updateHighScores(int value) {
        int[] temp = new int[scores.length + 1];
        boolean needsUpdate = false;
        try {
            if (score > 0) {
                int i;
                for (i = 0; i < scores.length; ++i) {
                    if (score <= scores[i]) continue;
                    needsUpdate = true;
                }
                if (needsUpdate) {
                    for (i = 0; i < scores.length; ++i) {
                        temp[i] = scores[i];
                    }
                    for (i = 0; i < scores.length; ++i) {
                        if (score <= scores[i]) continue;
                        highlightRank = i;
                        scores[i] = score;
                        break;
                    }
                    // temp keeps the old table, so from the insertion point down, old entry i
                    // moves to slot i + 1.
                    for (i = highlightRank; i < scores.length - 1; ++i) {
                        scores[i + 1] = temp[i];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets speed, damage, idle delay and swing delay for a weapon. Example: weapon 0 has speed 4,
     * damage 1 and no idle wait, while weapon 1 has speed 1, damage 4 and 8 idle paints.
     */
    private void setWeapon(int weapon) {
        switch (weapon) {
            case 0: {
                speed = 4;
                damage = 1;
                idleDelay = 0;
                swingDelay = 2;
                break;
            }

            case 1: {
                speed = 1;
                damage = 4;
                idleDelay = 8;
                swingDelay = 2;
                break;
            }

            case 2: {
                speed = 3;
                damage = 2;
                idleDelay = 6;
                swingDelay = 2;
                break;
            }

            case 3: {
                speed = 2;
                idleDelay = 2;
                damage = 3;
                swingDelay = 2;
                break;
            }

        }
        // weaponIndex follows the weapon and picks the swing image, so the weapon must stay within
        // weaponImages, 0 to 2.
        weaponIndex = weapon;
        weaponWidth = renderer.getImageWidth(weaponImages[weaponIndex]);
        weaponHeight = renderer.getImageHeight(weaponImages[weaponIndex]);
        // weaponHeight is half the image height.
        weaponHeight >>= 1;
    }

    /**
     * Every screen change resets the menu cursor and the timer, and records the screen being left
     * in savedState; timed screens measure their durations from this reset.
     */
    private void changeState(short state) {
        menuCursor = 0;
        timer.reset();
        savedState = gameState;
        gameState = state;
    }

    /**
     * Continues the round timer from where pauseGame paused it, and leaves pause mode so that
     * tickTimer updates the timer again.
     */
    private void resume() {
        timer.resume();
        showGameBackdrop = false;
    }

    /**
     * The bar width is 100 - 100 / loadStep: 0 at step 1, 50 at 2, 75 at 4 and 94 at 16. loadStep
     * is at least 1 here because drawLoading increments it before calling. The colour adds twice
     * the width to the base value.
     */
    private void drawLoadProgress(Graphics g) {
        int x = 38;
        int y = 75;
        int w = 100;
        int h = 12;
        w -= w / loadStep;
        renderer.setColor(g, 0);
        g.fillRect(0, 0, 176, 208);
        renderer.setColor(g, 0xFFAA00 + (w << 1));
        g.fillRect(x, y, w, h);
        if (loadStep > 0) {
            renderer.drawImageAt(g, logoImage, (176 - renderer.getImageWidth(logoImage)) >> 1, 208 - renderer.getImageHeight(logoImage));
        }
    }

    /**
     * Codes 1 to 5 are up, down, left, right and confirm, each acted on only when keyState is
     * true. Code 6 is handled in play whatever keyState is.
     */
    public void handleKey(int keyCode, boolean keyState) {
        switch (keyCode) {
            case 5: {
                if (keyState) {
                    confirmSelection();
                }
                break;
            }

            case 3: {
                if (keyState) {
                    cursorLeft();
                }
                break;
            }

            case 4: {
                if (keyState) {
                    cursorRight();
                }
                break;
            }

            case 1: {
                if (keyState) {
                    cursorUp();
                }
                break;
            }

            case 2: {
                if (keyState) {
                    cursorDown();
                }
                break;
            }

            case 6: {
                // In play, key 6 starts the flash sequence if the bar is full and otherwise
                // pauses.
                if (gameState == 0) {
                    if (barFull) {
                        changeState((short) 15);
                    } else {
                        pauseGame();
                    }
                }
                break;
            }
        }
        // Any key in the main menu restarts its 10-second idle timer. The attract loop
        // therefore starts only when no key is pressed.
        if (gameState == 5) {
            timer.reset();
        }
    }

    /**
     * Acts on the highlighted choice of the current screen. In play it attacks, but only once the
     * previous swing and idle delay are over.
     */
    public void confirmSelection() {
        switch (gameState) {
            case 0: {
                if (!readyForInput) break;
                attack();
                break;
            }

            case 2: {
                switch (menuCursor) {
                    case 0: {
                        // Resume sets gameState directly rather than through changeState, so the
                        // round timer is not reset and resume() continues it.
                        savedState = gameState;
                        gameState = 0;
                        resume();
                        break;
                    }

                    case 1: {
                        changeState((short) 10);
                        break;
                    }

                    case 2: {
                        changeState((short) 7);
                        break;
                    }

                    // Quitting a round saves settings, resets the run and returns to the main
                    // menu.
                    case 3: {
                        saveSettings();
                        setWeapon(0);
                        charIndex = 0;
                        timeLeft = (int) (timer.getDurationMs() / 1000L);
                        score = 0;
                        difficulty = 1;
                        roundNum = 0;
                        resetRound();
                        changeState((short) 5);
                        break;
                    }
                }
                break;
            }

            case 3:
            case 4:
            // Any confirm during the attract screens jumps to the main menu.
            case 9: {
                changeState((short) 5);
                break;
            }

            case 5: {
                // A confirm within 100 ms of entering the menu, or of the previous key, is
                // ignored, because handleKey resets the timer after each key in this state.
                if (timer.getElapsedMs() <= 100) break;
                switch (menuCursor) {
                    case 0: {
                        // Starting a game saves settings, opens weapon selection and resets the
                        // weapon, character, time, score and round.
                        saveSettings();
                        changeState((short) 14);
                        setWeapon(0);
                        charIndex = 0;
                        timeLeft = (int) (timer.getDurationMs() / 1000L);
                        score = 0;
                        difficulty = 1;
                        roundNum = 0;
                        resetRound();
                        break;
                    }

                    case 1: {
                        changeState((short) 10);
                        break;
                    }

                    case 2: {
                        changeState((short) 7);
                        break;
                    }

                    case 3: {
                        changeState((short) 3);
                        break;
                    }

                    case 4: {
                        // Exit saves settings before stopping the canvas.
                        saveSettings();
                        renderer.stopRunning();
                        break;
                    }
                }
                break;
            }

            case 7: {
                restoreState();
                break;
            }

            case 8: {
                // The cursor row is the language number. The labels are reloaded and the screen
                // returns to the one that opened the language list.
                text.setLanguage((byte) menuCursor);
                loadText();
                changeState(savedState);
                break;
            }

            case 10: {
                // drawSettings set settingsAction for the row highlighted on the last paint.
                switch (settingsAction) {
                    case 0: {
                        changeState((short) 8);
                        break;
                    }

                    case 1: {
                        musicOn = !musicOn;
                        if (musicOn) {
                            renderer.playSound(musicId, true);
                        } else {
                            renderer.stopSound(musicId);
                        }
                        break;
                    }

                    case 2: {
                        effectsOn = !effectsOn;
                        break;
                    }

                    case 3: {
                        vibration = !vibration;
                        break;
                    }

                    case 4: {
                        saveSettings();
                        // Returns to the pause menu when the settings were reached from a running
                        // round (backdrop shown), otherwise to the main menu.
                        changeState(showGameBackdrop ? (short) 2 : (short) 5);
                        break;
                    }
                }
                break;
            }

            case 14: {
                // setWeapon re-applies the chosen weapon's stats before play starts.
                playSound(roundSound);
                setWeapon(weaponIndex);
                playSound(roundSound);
                changeState((short) 0);
                break;
            }

            case 16: {
                changeState((short) 14);
                break;
            }
        }
    }

    /**
     * Sound effects play only while effects are enabled; music goes through the canvas directly.
     */
    public void playSound(int id) {
        if (effectsOn) {
            renderer.playSound(id, false);
        }
    }

    /**
     * Draws the screen for gameState. Exceptions from any screen are caught and printed so that
     * one failed frame does not escape paint, and the clip is reset to the full screen afterwards.
     */
    public void paint(Graphics g) {
        try {
            switch (gameState) {
                case 0: {
                    drawPlay(g);
                    break;
                }

                case 1: {
                    drawGameOver(g);
                    break;
                }

                case 2: {
                    drawPauseMenu(g);
                    break;
                }

                case 3: {
                    drawHighScores(g);
                    break;
                }

                case 4: {
                    drawSplash(g);
                    break;
                }

                case 5: {
                    drawMainMenu(g);
                    break;
                }

                case 6: {
                    drawLoading(g);
                    break;
                }

                case 7: {
                    drawHelpScreen(g);
                    break;
                }

                case 8: {
                    drawLanguages(g);
                    break;
                }

                case 9: {
                    drawTransition(g);
                    break;
                }

                case 10: {
                    drawSettings(g);
                    break;
                }

                case 11: {
                    drawBlank(g);
                    break;
                }

                case 12: {
                    drawScoreSummary(g);
                    break;
                }

                case 13: {
                    drawLifeLost(g);
                    break;
                }

                case 14: {
                    drawWeaponSelect(g);
                    break;
                }

                case 15: {
                    drawFlashEffect(g);
                    break;
                }

                case 16: {
                    drawCharacterSelect(g);
                }
            }
            g.setClip(0, 0, 176, 208);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only in play: pauses the round timer and marks pause mode, so menus draw the game
     * backdrop and settings return here, then shows the pause menu.
     */
    public void pauseGame() {
        if (gameState == 0) {
            timer.pause();
            showGameBackdrop = true;
            changeState((short) 2);
        }
    }

    public void tickTimer() {
        // The update is skipped while showGameBackdrop is set, which pauseGame sets when pausing.
        if (!showGameBackdrop) {
            timer.update();
        }
    }
}
