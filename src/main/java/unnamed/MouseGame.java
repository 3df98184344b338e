/*
 * Runs a timed key-press game on nine holes through five states. INIT loads one image per update
 * under a five-slot progress bar, START blinks a prompt until any key, COUNTDOWN shows three
 * frames for 60 ticks, PLAY lasts 30 seconds while each FishPond is updated and sent every key,
 * and END offers a replay or exit. The host must call update, render, keyPressed and keyReleased,
 * and poll isFinished. The shared score, random source and mouse image are reachable through
 * static package-level accessors.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MouseGame implements GameData {
	// Loads one image per call; returns true once all are loaded.
	private boolean loadImages() {
		// After an IOException the field stays null, so the next call retries the same image and
		// loading does not advance.
		try {
			if (backgroundImage == null) {
				backgroundImage = Image.createImage("/mouse/m_bg.png");
				return false;
			}
			if (bombImage == null) {
				bombImage = Image.createImage("/mouse/bomb.png");
				return false;
			}
			if (explosionImage == null) {
				explosionImage = Image.createImage("/mouse/peng.png");
				return false;
			}
			if (mouseImage == null) {
				mouseImage = Image.createImage("/mouse/ssm.png");
				return false;
			}
			if (digitImage == null) {
				digitImage = Image.createImage("/numY.png");
				return false;
			}
			if (countdownImage == null) {
				countdownImage = Image.createImage("/MemoryTest/123.png");
				return false;
			}
			if (frameImage == null) {
				frameImage = Image.createImage("/bgFrame.png");
				return false;
			}
			if (backImage == null) {
				backImage = Image.createImage("/back.png");
				return false;
			}
			if (confirmImage == null) {
				confirmImage = Image.createImage("/confirm.png");
				return false;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public MouseGame(Font font) {
		this.font = font;
		this.helper = GraphicsHelper.getInstance();
		this.random = new Random();
		state = STATE_INIT;
		timeLeft = 30;
		// holePositions is a field initializer and is filled before this loop runs, so pond i gets
		// the coordinates of hole i.
		for (int i = 0; i < ponds.length; i++)
			ponds[i] = new FishPond(this, holePositions[i][0], holePositions[i][1], i);
	}

	public final void render(Graphics g) {
		switch (state) {
			case STATE_INIT:
				g.setColor(0x000000);
				g.fillRect(0, 0, 240, 320);
				g.setColor(0x555555);
				for (int i = 0; i < 5; i++)
					g.fillRect(79 + i * 17, 212, 15, 5);
				g.setColor(0xaa2222);
				g.fillRect(79 + progress * 17, 212, 15, 5);
				break;
			case STATE_START:
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffff66);
				if (showPrompt)
					g.drawString("按任意键开始游戏", 120, 212 - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
				break;
			case STATE_COUNTDOWN:
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				// The countdown image holds three frames side by side, each width/3 wide and
				// centred on (120,160), so the left edge is 120 − width/6. Ticks 0–19 show the
				// rightmost frame, 20–39 the middle and 40–59 the leftmost.
				if (tickCount < 20)
					GraphicsHelper.drawImageClipped(120 - countdownImage.getWidth() / 6, 160 - countdownImage.getHeight() / 2,
							countdownImage.getWidth() / 3, countdownImage.getHeight(), (countdownImage.getWidth() / 3) * 2, 0, countdownImage, g);
				else if (tickCount < 40)
					GraphicsHelper.drawImageClipped(120 - countdownImage.getWidth() / 6, 160 - countdownImage.getHeight() / 2,
							countdownImage.getWidth() / 3, countdownImage.getHeight(), countdownImage.getWidth() / 3, 0, countdownImage, g);
				else if (tickCount < 60)
					GraphicsHelper.drawImageClipped(120 - countdownImage.getWidth() / 6, 160 - countdownImage.getHeight() / 2,
							countdownImage.getWidth() / 3, countdownImage.getHeight(), 0, 0, countdownImage, g);
				break;
			case STATE_PLAY:
				g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				for (int i = 0; i < ponds.length; i++) {
					ponds[i].paint(g);
					if (FishPond.isScored(ponds[i]))
						g.drawImage(explosionImage, FishPond.getX(ponds[i]) - 12, FishPond.getY(ponds[i]), Graphics.TOP | Graphics.LEFT);
				}
				// lastKey is set only to KEY_NUM1..KEY_NUM9 (49..57) when showPrompt turns true,
				// so lastKey - KEY_NUM1 is 0..8. showPrompt is cleared before play starts.
				if (showPrompt)
					g.drawImage(bombImage, holePositions[lastKey - Canvas.KEY_NUM1][0], holePositions[lastKey - Canvas.KEY_NUM1][1] - 18, Graphics.TOP | Graphics.LEFT);
				// Values of 10 or more start one digit-width left of x=120; below 10 a leading 0
				// takes that slot and the digit sits at 120, so 7 shows as "07".
				if (timeLeft >= 10)
					helper.drawNumber(timeLeft, 120 - digitImage.getWidth() / 10, 50, 10, digitImage, g);
				if (timeLeft < 10) {
					helper.drawNumber(0, 120 - digitImage.getWidth() / 10, 50, 10, digitImage, g);
					helper.drawNumber(timeLeft, 120, 50, 10, digitImage, g);
				}
				// The panel is drawn after the ponds so the top 30 rows stay readable over them.
				GraphicsHelper.drawPanel(0, 0, 240, 30, 0x22ff2222, g);
				g.setColor(0x22ff22);
				g.drawString("当前分数", 5, 15 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				helper.drawNumber(score, 5 + GraphicsHelper.stringWidth("当前分数", font) + 5, 15 - digitImage.getHeight() / 2, 10, digitImage, g);
				break;
			case STATE_END:
				g.drawImage(frameImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString("是否继续游戏", 120, 320 - frameImage.getHeight() / 2 - font.getHeight() / 2, Graphics.TOP
						| Graphics.HCENTER);
				g.drawImage(confirmImage, 10, 310, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(backImage, 230, 310, Graphics.BOTTOM | Graphics.RIGHT);
				break;
		}
	}

	public final void update() {
		switch (state) {
			case STATE_INIT:
				if (++tickCount == 3) {
					// The post-increment yields the old value while progress already holds the new
					// one: 0→1→2→3→4, and an old value of 4 gives 0. This runs every third tick.
					progress = (byte) ((progress++) >= 4 ? 0 : progress);
					tickCount = 0;
				}
				// tickCount is zeroed on leaving so START's blink counter begins fresh.
				if (loadImages()) {
					state = STATE_START;
					tickCount = 0;
				}
				break;
			case STATE_START:
				if (++tickCount == 3) {
					// In this state showPrompt only blinks the start text, every three frames.
					showPrompt = !showPrompt;
					tickCount = 0;
				}
				break;
			case STATE_COUNTDOWN:
				tickCount++;
				if (tickCount == 60) {
					tickCount = 0;
					// showPrompt now switches to meaning "a bomb is shown", so it starts false;
					// lastTickMillis starts the one-second clock.
					showPrompt = false;
					lastTickMillis = System.currentTimeMillis();
					state = STATE_PLAY;
				}
				break;
			case STATE_PLAY:
				for (int i = 0; i < ponds.length; i++)
					ponds[i].update();
				// Resetting lastTickMillis to now instead of adding 1000 drops the overshoot, so
				// each second lasts at least one full second of frames.
				if (System.currentTimeMillis() - lastTickMillis >= 1000L) {
					timeLeft--;
					lastTickMillis = System.currentTimeMillis();
				}
				// The round ends only after 0 has been shown for a second, when timeLeft drops to
				// −1; ponds are reset before END is entered.
				if (timeLeft < 0) {
					for (int i = 0; i < ponds.length; i++)
						ponds[i].reset();
					state = STATE_END;
				}
				break;
		}
	}

	public final void keyPressed(int keyCode) {
		switch (state) {
			case STATE_START:
				state = STATE_COUNTDOWN;
				break;
			case STATE_PLAY:
				// Keys 1–9 mark the bomb position until keyReleased clears it; every key, digit or
				// not, is still passed to every pond.
				if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
					lastKey = keyCode;
					showPrompt = true;
				}
				for (int i = 0; i < ponds.length; i++)
					ponds[i].onKey(keyCode);
				// Setting timeLeft to 0 ends the round at the next one-second step rather than at
				// once.
				if (keyCode == -7)
					timeLeft = 0;
				break;
			case STATE_END:
				switch (keyCode) {
					case -7:
						// release the images and leave the game
						if (backgroundImage != null)
							backgroundImage = null;
						if (bombImage != null)
							bombImage = null;
						if (explosionImage != null)
							explosionImage = null;
						if (mouseImage != null)
							mouseImage = null;
						if (digitImage != null)
							digitImage = null;
						if (countdownImage != null)
							countdownImage = null;
						if (frameImage != null)
							frameImage = null;
						if (backImage != null)
							backImage = null;
						if (confirmImage != null)
							confirmImage = null;
						// state stays END; the host is expected to see isFinished and drop this
						// game.
						finished = true;
						break;
					case -6:
						// play another round
						state = STATE_COUNTDOWN;
						tickCount = 0;
						showPrompt = false;
						timeLeft = 30;
						break;
				}
				break;
		}
	}

	public final void keyReleased() {
		switch (state) {
			case STATE_PLAY:
				// Any release in PLAY hides the bomb, whichever key was held.
				showPrompt = false;
				break;
		}
	}

	public final boolean isFinished() {
		return finished;
	}

	public final int getScore() {
		return score;
	}

	static Random getRandom(MouseGame game) {
		return game.random;
	}

	static Image getMouseImage(MouseGame game) {
		return game.mouseImage;
	}

	static int getScoreOf(MouseGame game) {
		return game.score;
	}

	static void setScore(MouseGame game, int score) {
		game.score = score;
	}

	/**
	 * Values 1..5; render, update and keyPressed each ignore states they have no case for.
	 */
	private static final byte STATE_INIT = 1;
	private static final byte STATE_START = 2;
	private static final byte STATE_COUNTDOWN = 3;
	private static final byte STATE_PLAY = 4;
	private static final byte STATE_END = 5;

	private byte progress;
	private byte state;
	private boolean finished;
	/**
	 * Frame counter shared by INIT, START and COUNTDOWN, zeroed at the transitions that need a
	 * clean count.
	 */
	private int tickCount;
	private int timeLeft;
	private int lastKey;
	private int score;
	private long lastTickMillis;
	private Font font;
	private Random random;
	private GraphicsHelper helper;
	private FishPond ponds[] = new FishPond[9];
	private boolean showPrompt;
	private Image backgroundImage;
	private Image bombImage;
	private Image explosionImage;
	/**
	 * Not drawn here; exposed only through getMouseImage.
	 */
	private Image mouseImage;
	private Image digitImage;
	private Image countdownImage;
	private Image frameImage;
	private Image confirmImage;
	private Image backImage;

	// screen positions of the nine holes, indexed by key 1..9
	private final short holePositions[][] = { { 27, 134 }, { 111, 140 }, { 193, 141 }, { 27, 185 }, { 107, 189 }, { 188, 187 }, { 28, 240 },
			{ 108, 240 }, { 190, 238 } };
}
