/*
 * Runs a small sushi-cooking story game on a 240x320 screen: scripted dialogue, a six-item main
 * menu, a timing gauge that scores each dish, and a scrolling ending or game-over text. A host
 * calls loadResources first, feeds keys through the static pressKey and clearInput, and repeatedly
 * calls update to act on the key flags and paint to compose a frame in an off-screen buffer.
 * screenState picks the mode, and while the menu is shown the flags in unlocked pick which panel
 * update and drawMyCuisines handle. Progress (stage, rounds, per-stage scores, owned ingredients,
 * cooked dishes) lives in fields written by update, is checked for stage advance when the menu is
 * painted, and is saved to or restored from one record of the "Subject" record store.
 */
package ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * screenState and inputFlags are static, so every instance and the static pressKey and clearInput
 * share one mode and one set of key flags.
 */
public final class SushiGameCanvas {

	// 按键代码
	private final static int N_KEY_VK_UP = 1;
	/**
	 * Key codes double as indexes into inputFlags, so they must stay within 1 to 7 for its 8
	 * slots; slot 0 is never set.
	 */
	private final static int N_KEY_VK_DOWN = 2;
	private final static int N_KEY_VK_LEFT = 3;
	private final static int N_KEY_VK_RIGHT = 4;
	private final static int N_KEY_VK_FIRE = 5;
	// 软键
	private final static int N_KEY_VK_A = 6;

	private final static int N_KEY_VK_B = 7;


	/**
	 * Every frame is drawn here first and then copied to the real Graphics in one call; reset
	 * creates it at 240x320 with the given font.
	 */
	private Image buffer; //缓存帧
	private Graphics bufferGraphics;
	private Font font;

	//动画计时
	private long lastTick;

	//对话计数器
	private byte dialogueIndex;

	// RecordStore
	private RecordStore recordStore = null;
	
	/**
	 * Modes used by paint and update: 13 dialogue, 10 main menu, 11 ending, 12 game over.
	 */
	private static int screenState = 13;

	//按键动作标志
	private static boolean[] inputFlags;


	//人物资料与结局
	private String[][] characterInfo;
	/**
	 * Rows are picked by bestStage; column 1 is shown when that stage's score is at least 500 and
	 * column 0 otherwise.
	 */
	private String[][] ending;

	/**
	 * Stage 0 to 2 indexes dialogue, characterInfo, passScores, retryTexts, examPrompts and the
	 * stage row of inventory; the advance in drawScene only increments it while it is below 2.
	 */
	public int stage;
	/**
	 * roundCount counts dishes cooked across all stages and is also the next free slot in dishes;
	 * charIndex is the next character of the current dialogue line; ingredientCursor is the
	 * selected ingredient row; score is the last dish's result.
	 */
	private int roundCount,charIndex,ingredientCursor,score;
	public boolean finished;
	/**
	 * typing1 is true while characters go into line1; typing2 becomes true once the page is full
	 * or the sentence is done, and only then does fire advance; saved lets the save panel write
	 * once per opening.
	 */
	private boolean typing1,typing2, menuHintVisible, saved;
	private StringBuffer line1, line2;

	/**
	 * Indexed [stage][ingredient] and loaded from "/ci_" + i + j + ".png".
	 */
	private Image [][] cuisines;
	private Image roomImage,examinerImage,menuImage,gauge,pointer;

	/**
	 * Fifteen slots of dish image paths filled in cooking order; an empty string marks a free
	 * slot.
	 */
	private String[] dishes;

	// MyCuisine
	private int[] mastered;
	/**
	 * Indexed [stage][ingredient]; a true cell means the ingredient can be cooked and is drawn in
	 * the kitchen and ability grids.
	 */
	public boolean[][] inventory;
	/**
	 * Mirrors the 2x3 menu grid [row][column]; a true cell means that panel is open, and while any
	 * cell is true the menu is replaced by drawMyCuisines.
	 */
	public boolean unlocked[][];

	//预先写好的对话内容
	private String [][] dialogue = {
			{"1爸爸为我开了这家寿司店，我一定要努力学习。","0当当当……（敲门声）","2玛丽你在干嘛？","1（没什么我在想着怎么做一些新的寿司呢？。）","1好女儿，只要你努力学习，将来一定会成功的","2谢谢爸爸，我一定努力学习做出好的寿司来。",
					"2嗯好的，现在爸爸也没有钱了","1？？？？？？？","2爸爸把所有的钱全部拿来开店了，所以以后只能你自己挣钱来学东西。","1嗯 好的爸爸，我会努力挣钱去学习更多的东西，并把店经营好。）","1而且我要把我们的店做成这里最好的寿司店","2真的吗？","1那还有假的？我小女子一言既出，驷马难追，什么时候还能说话不算数了。爸爸你就看着吧。",
					"2嗯，但是爸爸得考考你。","1好了，爸爸要怎么考我。","2给爸爸做5个爸爸爱吃的寿司来。","0赶快看看爸爸爱吃什么，不会的得去研究所学习"},

			{"2听你们的邻居说你的寿司不错所以想看看你的水平真的有那么好吗？",
					"1哪里只是一般般啦，都是邻居的太看得起我了","2哦忘了自我介绍我了，我叫雅昕是这次全国寿司达人赛的初赛评委","1（呆住了）我没有听错吧，你能来我这里简直是我的荣幸","2我来是想看看你的寿司技术怎么样，真如他们所说我会带你进入这次全国赛的决赛的？",
					"1好我一努力做出好的寿司","2（冷冷一笑的）你平时做的寿司可不行，得做我爱吃的或者我带来这种寿司","1（好我得看看他的要求，再去做）"},

			{"0一个阿姨来到店前，敲门",
					"2请问你是玛丽吗？",
					"1我是玛丽",
					"2恭喜你进入到这个寿司达人全国赛的决赛当中。",
					"1啊真的（很激动）",
					"2只要你能达到我的要求分数你就可以通过这次考核成为冠军",
					"1这次考核怎么考呢",
					"2很简单和之前一样，做出我爱吃的寿司就可以了",
					"1好的，我一定努力……"}

	};

	/**
	 * Indexed by stage and shown when the chosen ingredient and style were already cooked.
	 */
	private String retryTexts[] = {"好像这种寿司已经做了好多了。","不能换一种了吗？","孩子！多去研究所学习下！"};

	/**
	 * Indexed by stage and shown on the exam panel before entering the kitchen.
	 */
	private String[] examPrompts = {"确定你的能通过考核？", "技术学好了吗？", "你随便做点你拿的吧！"};

	/**
	 * Only sets up text tables and the typing state; arrays, buffer and images come from
	 * loadResources, which must run before paint or update.
	 */
	public SushiGameCanvas(Font font) {
		super();
		// 菜单项
		String[] menuLabels = {"考核", "要求", "能力", "冰箱", "保存", "返回"};
		// Each row is one stage's examiner: entry 0 is the title drawn centred, entries 1 to 5 are
		// drawn as lines on the requirements panel.
		characterInfo = new String[][]{
				{"爸爸", "年龄 45岁", "希望女儿成", "为寿司达人", "职业 寿司店长", "喜好红鱼，带鱼寿司",
						"背景\n在开家寿司店之前曾经一直梦想成为寿司达人，但是梦想一直没有达成，只能把梦想寄托在女儿身上了。"},
				{"雅昕", "年龄 35岁", "初赛评审员", "挑选能力选手", "职业 评委", "喜好 牛肉、青花鱼",
						"背景\n一直在全国的寿司达人赛当中做评委，对寿司很有研究。"},
				{"晓微", "年龄 40岁", "身高 176cm", "决赛评委", "职业 评委", "喜好 钱鱼 河豚",
						"背景\n在这次全国的寿司达人比赛中做决赛的评委，对寿司有着相当的研究。"}};
		ending = new String[][]{
				{"玛丽通过自己不断的努力学习，在这次全国的寿司达人比赛中获得一等奖，成为了真正的寿司达人。",
						"玛丽通过自己不断的努力学习，在这次全国的寿司达人比赛中获得一等奖，成为了真正的寿司达人。"},
				{"玛丽通过自己不断的努力学习，在这次全国的寿司达人比赛中获得一等奖，成为了真正的寿司达人。",
						"玛丽通过自己不断的努力学习，在这次全国的寿司达人比赛中获得一等奖，成为了真正的寿司达人。"},
				{"玛丽通过自己不断的努力学习，在这次全国的寿司达人比赛中获得一等奖，成为了真正的寿司达人。",
						"玛丽通过自己不断的努力学习，在这次全国的寿司达人比赛中获得一等奖，成为了真正的寿司达人。"}};
		charIndex = 1;
		typing1 = true;
		this.font = font;
	}

	/**
	 * 重置游戏数据
	 */
	private void reset(){
		// Allocates every array and the buffer and puts the mode back to dialogue; loading a save
		// overwrites these only after this runs.
		screenState = 13;
		inputFlags = new boolean[8];
		unlocked = new boolean[2][3];
		inventory = new boolean[3][3];
		cuisines = new Image[3][3];
		dishes = new String[15];
		mastered = new int[3];
		stage = 0;
		roundCount = 0;
		bestStage = 0;
		money = 0;
		// Slots start as empty strings because hasDishes, isNewRecipe and the fridge all compare
		// with "", and save writes each slot with writeUTF.
		for(int i=0;i<15;i++){
			dishes[i] = "";
		}
		buffer = Image.createImage(240,320);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.setFont(font);
		line1 = new StringBuffer(); line2 = new StringBuffer();
		finished = false;
	}

	/**
	 * 加载资源
	 */
	public final void loadResources(boolean fromSave)
	{
		// Both branches call reset and load the same images; this one also restores progress from
		// the record store in between.
		if(fromSave == true){
			reset();
			// hasSaveRecord opens the store with create set to true, so a missing store becomes an
			// empty one and the restore is skipped.
			if(hasSaveRecord()){
				try {
					recordStore = RecordStore.openRecordStore("Subject", true);
					// The save lives in record id 1, the id that save's first addRecord gets in a
					// new store.
					if(recordStore.getNumRecords() > 0){
						ByteArrayInputStream inStream = new ByteArrayInputStream(recordStore.getRecord(1));
						DataInputStream inputStream = new DataInputStream(inStream);
						// Fields are read in exactly the order save writes them: 9 inventory flags
						// row by row, 15 dish paths, then money, stage, roundCount, the three
						// scores and screenState.
						inventory[0][0] = inputStream.readBoolean();
						inventory[0][1] = inputStream.readBoolean();
						inventory[0][2] = inputStream.readBoolean();
						inventory[1][0] = inputStream.readBoolean();
						inventory[1][1] = inputStream.readBoolean();
						inventory[1][2] = inputStream.readBoolean();
						inventory[2][0] = inputStream.readBoolean();
						inventory[2][1] = inputStream.readBoolean();
						inventory[2][2] = inputStream.readBoolean();
						dishes[0] = inputStream.readUTF();
						dishes[1] = inputStream.readUTF();
						dishes[2] = inputStream.readUTF();
						dishes[3] = inputStream.readUTF();
						dishes[4] = inputStream.readUTF();
						dishes[5] = inputStream.readUTF();
						dishes[6] = inputStream.readUTF();
						dishes[7] = inputStream.readUTF();
						dishes[8] = inputStream.readUTF();
						dishes[9] = inputStream.readUTF();
						dishes[10] = inputStream.readUTF();
						dishes[11] = inputStream.readUTF();
						dishes[12] = inputStream.readUTF();
						dishes[13] = inputStream.readUTF();
						dishes[14] = inputStream.readUTF();
						money = inputStream.readInt();
						stage = inputStream.readInt();
						roundCount = inputStream.readInt();
						mastered[0] = inputStream.readInt();
						mastered[1] = inputStream.readInt();
						mastered[2] = inputStream.readInt();
						// Restoring screenState resumes the saved mode, so a save made from the
						// menu reopens on the menu instead of the dialogue.
						screenState = inputStream.readInt();
						inputStream.close();
						inStream.close();
					}
					recordStore.closeRecordStore();
				} catch(Exception e) {
					System.out.println("Can't load Role RMS");
				}
			}
			try {
				roomImage = Image.createImage("/room.png");
				menuImage = Image.createImage("/menu1.png");
				System.out.println(stage);
				// The examiner portrait depends on the restored stage, so this must run after the
				// save is read; stage 1 loads "/hbp_10.png".
				examinerImage = Image.createImage("/hbp_"+stage+"0.png");
				heroineImage = Image.createImage("/hbp_man.png");
				frame = Image.createImage("/bgFrame.png");
				pBG = Image.createImage("/pBG.png");
				gauge = Image.createImage("/st.png");
				pointer = Image.createImage("/down.png");
				for(int i=0;i<3;++i){
					for(int j=0;j<3;++j){
						cuisines[i][j] = Image.createImage("/ci_"+i+j+".png");
					}
				}
				// The first ingredient of stage 0 is owned on every load, even when the save had
				// it false.
				inventory[0][0] = true;
				dish = Image.createImage("/bp_000.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			reset();
			try {
				roomImage = Image.createImage("/room.png");
				menuImage = Image.createImage("/menu1.png");
				System.out.println(stage);
				examinerImage = Image.createImage("/hbp_"+stage+"0.png");
				heroineImage = Image.createImage("/hbp_man.png");
				frame = Image.createImage("/bgFrame.png");
				pBG = Image.createImage("/pBG.png");
				gauge = Image.createImage("/st.png");
				pointer = Image.createImage("/down.png");
				for(int i=0;i<3;++i){
					for(int j=0;j<3;++j){
						cuisines[i][j] = Image.createImage("/ci_"+i+j+".png");
					}
				}
				inventory[0][0] = true;
				dish = Image.createImage("/bp_000.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected final void paint(Graphics g) 
	{
		// The clip is reset because drawScene narrows it per menu cell; the whole buffer is then
		// cleared to black.
		bufferGraphics.setClip(0, 0, 240, 320);
		bufferGraphics.setColor(0x000000);
		bufferGraphics.fillRect(0, 0, 240, 320);
		
		switch (screenState) {
		case 13: // 剧情对话
			bufferGraphics.drawImage(roomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			bufferGraphics.setColor(0xffffff);
			bufferGraphics.drawString("按左软键跳过", 120, 15 - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
			bufferGraphics.setColor(0xffffff);
			bufferGraphics.drawImage(frame, 120, 320, Graphics.HCENTER | Graphics.BOTTOM);//画框
			// Character 0 of every dialogue entry is a speaker code, not text. '1' shows
			// heroineImage at the left, '2' shows examinerImage at the right, anything else shows no
			// portrait. For this reason charIndex starts at 1.
			switch (dialogue[stage][dialogueIndex].charAt(0)) {
			case '1':
				bufferGraphics.drawImage(heroineImage, 0, 320 - frame.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
				break;
			case '2':
				bufferGraphics.drawImage(examinerImage, 240, 320 - frame.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
				break;
			default:
				break;
			}
			if(typing1) {
				//先画第一行
				if(charIndex < dialogue[stage][dialogueIndex].length()) {
					if(line1.length() == 0) {
						line1.append(dialogue[stage][dialogueIndex].charAt(charIndex));
					} else {
						if(measureWidth(line1.toString() + dialogue[stage][dialogueIndex].charAt(charIndex), font) <= 154) {
							line1.append(dialogue[stage][dialogueIndex].charAt(charIndex));
						} else {
							typing1 = false;
							charIndex --;
						}
					}
				} else {
					typing2 = true;
				}
				bufferGraphics.drawString(line1.toString(), 43, 320 - frame.getHeight() / 2 - (font.getHeight() * 2 + 5) / 2, Graphics.TOP | Graphics.LEFT);
			} else {
				//画第二行
				if(charIndex < dialogue[stage][dialogueIndex].length()) {
					if(line2.length() == 0) {
						line2.append(dialogue[stage][dialogueIndex].charAt(charIndex));
					} else {
						if(measureWidth(line2.toString() + dialogue[stage][dialogueIndex].charAt(charIndex), font) <= 154) {
							line2.append(dialogue[stage][dialogueIndex].charAt(charIndex));
						} else {
							typing2 = true;
						}
					}
				} else {
					typing2 = true;
				}
				bufferGraphics.drawString(line1.toString(), 43, 320 - frame.getHeight() / 2 - (font.getHeight() * 2 + 5) / 2, Graphics.TOP | Graphics.LEFT);
				bufferGraphics.drawString(line2.toString(), 43, 320 - frame.getHeight() / 2 - (font.getHeight() * 2 + 5) / 2 + font.getHeight() + 5, Graphics.TOP | Graphics.LEFT);
			}
			if(!typing2) {
				// Clamps the index at the line length; for a 10-character line, index 9 is
				// appended and then set to 10, which marks the sentence as fully shown.
				if(charIndex + 1 >= dialogue[stage][dialogueIndex].length()) {
					charIndex = dialogue[stage][dialogueIndex].length();
				} else {
					charIndex ++;
				}
			}
			break;
		case 10: // 主菜单
			// drawScene also runs the round and stage checks, so progression happens while the
			// menu is being painted.
			drawScene(bufferGraphics);
			break;
		case 11: // 通关结局
			drawEnding(bufferGraphics, 11);
			break;
		case 12: // 游戏失败
			drawEnding(bufferGraphics, 12);
			break;
		default:
			break;
		}
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	/**
	 * pointerPos doubles as the scroll offset here, so the text starts at y = 320 - pointerPos and
	 * rises as it grows.
	 */
	private void drawEnding(Graphics g, int state){
		int charHeight = font.getHeight();
		int charWidth = font.stringWidth("爱");
		g.drawImage(pBG, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(0xffffff);
		if(menuHintVisible){
			g.drawString("主菜单",	240 - charWidth * 4 - 15, 305 - charHeight, Graphics.TOP | Graphics.LEFT);
		}
		if(state == 11){
			// 500 is the score that picks the second ending text for the best stage.
			if(mastered[bestStage] >= 500){
				g.drawImage(examinerImage, (240 - examinerImage.getWidth()) / 2, 320 - pointerPos, Graphics.TOP | Graphics.LEFT);
				drawWrappedText(g, ending[bestStage][1],
						210, 15, 320 - pointerPos + examinerImage.getHeight() + charHeight, charHeight);
			}else{
				g.drawImage(examinerImage, (240 - examinerImage.getWidth()) / 2, 320 - pointerPos, Graphics.TOP | Graphics.LEFT);
				drawWrappedText(g, ending[bestStage][0],
						210, 15, 320 - pointerPos + examinerImage.getHeight() + charHeight, charHeight);
			}
		}
		if(state == 12){
			g.drawString("GAME OVER", 15, 320 - pointerPos, Graphics.TOP | Graphics.LEFT);
			drawWrappedText(g, "一个人的成功不在于他的天赋，得看自己怎么努力。", 210, 15, 320 - pointerPos + charHeight * 2, charHeight);
		}
		// 文字向上滚动，滚到顶后显示主菜单提示
		if(320 - pointerPos > 15){
			if(System.currentTimeMillis() - lastTick > 30){
				pointerPos ++;
				lastTick = System.currentTimeMillis();
			}
		}else{
			menuHintVisible = true;
		}
	}
	/**
	 * 绘制内容信息
	 * @param:g，图形类
	 */
	private void drawScene(Graphics g){
		// The menu sheet is cut into 3 columns and 4 rows, one cell per item and state.
		g.drawImage(roomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		int width = menuImage.getWidth() / 3;
		int yOffset = roomImage.getHeight(); 
		int height = menuImage.getHeight() / 4;
		g.drawImage(frame, 0, roomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
		// 我的菜品
		if(anyUnlocked()){
			drawMyCuisines(g);
			return;
		}

		for (int col = 0; col < 3; col++) {
			for (int row = 0; row < 2; row++) {
				// Cell x is 20 + col*(width + 40), so columns are spaced 40 pixels apart; rows are
				// 3 pixels apart below the room image.
				g.setClip(20 + col * (width + 40), yOffset + (height + 3) * row + 20, width, height);
				// menuColumn (0-2) and menuRow (0-1) index unlocked[row][col]: row 0 is exam,
				// requirements, ability and row 1 is fridge, save, back.
				if(menuColumn == col && menuRow == row){
					// menuImage is a 3x4 sheet. Rows 0-1 hold the highlighted cells and rows 2-3 the
					// normal ones. The clip selects one cell, and the image is shifted so that
					// cell's sprite lands in the clip.
					g.drawImage(menuImage, 20 + col * (width + 40) - width * col, yOffset + (height + 3) * row + 20 - height * row, Graphics.TOP | Graphics.LEFT);
				}else{
					// Subtracting two more cell heights shows rows 2 to 3 of the sheet, the
					// non-highlighted versions.
					g.drawImage(menuImage, 20 + col * (width + 40) - width * col, yOffset + (height + 3) * row + 20 - height * row - height * 2, Graphics.TOP | Graphics.LEFT);
				}	
			}
		}
		// A stage is judged once 5, 10 and 15 dishes in total have been cooked for stages 0, 1 and
		// 2.
		if (roundCount >= 5 * (stage + 1)) {
			// Meeting passScores for the stage (300, 350 or 400) advances it; falling short ends
			// the game.
			if (mastered[stage] >= passScores[stage]) {
				// 进入下一关
				if (stage < 2) {
					++stage;
				}
				examinerImage = null;
				try {
					examinerImage = Image.createImage("/hbp_"+stage+"0.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 观看剧情对话
				screenState = 13;
				// The first ingredient of the new stage is granted so the kitchen has something to
				// cook.
				inventory[stage][0] = true;
			} else {
				// Game over
				screenState = 12;
			}
			// Once 15 rounds are played, a pass of the last stage opens the ending; a fail stays game
			// over.
			if (roundCount >= 15 && mastered[stage] >= passScores[stage]) {
				// 成功
				if (mastered[0] >= mastered[1]
						&& mastered[0] >= mastered[2]) {
					// bestStage is the stage with the highest score, ties going to the lower
					// index: scores {300, 420, 410} give 1.
					bestStage = 0;
				} else {
					if (mastered[1] >= mastered[2]) {
						bestStage = 1;
					} else {
						bestStage = 2;
					}
				}
				examinerImage = null;
				try {
					examinerImage = Image.createImage("/hbp_"+bestStage+"0.png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// This overrides the dialogue mode set above, so the final pass goes straight to
				// the ending.
				screenState = 11;
			}
		}
	}

	/**
	 * 绘制已打开的菜单项
	 */
	private void drawMyCuisines(Graphics g){
		// Panels are drawn in order over one background, so later blocks such as cooking cover
		// what earlier ones drew.
		int charHeight = font.getHeight();
		int charWidth = font.stringWidth("爱");
		g.setClip(0, 0, 240, 320);
		g.drawImage(pBG, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Used doubled minus 15 as the portrait x, placing the examiner right of centre.
		int portraitMargin = (240 - examinerImage.getWidth()) / 2;
		if(unlocked[1][0]){ // 冰箱
			// The fridge shows the dish image that update loads from dishes[recordIndex].
			if(!hasDishes()){
				g.drawString("没有寿司", (240 - (charWidth << 2)) / 2, (320 - charHeight) / 2, Graphics.TOP | Graphics.LEFT);
			}else{
				g.drawImage(dish, (240 - dish.getWidth()) / 2, (320 - dish.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			}
		}
		if(unlocked[0][0]){ // 考核
			// Outside the kitchen the exam panel shows the examiner and prompt; A in update enters
			// the kitchen.
			if(inKitchen){
				int titleX = (240 - charWidth * 3) / 2;
				g.setColor(0xffffff);
				if(inventory[stage][ingredientCursor]){
					g.drawString(ingredientNames[stage][ingredientCursor], titleX, 10, Graphics.TOP | Graphics.LEFT);
					drawWrappedText(g, ingredientDescs[stage][ingredientCursor], 210, 15, 315 - charHeight * 3, charHeight);
				}
				g.setColor(0xff0000);
				// The red box follows the cursor inside the current stage's column, at x = 25 +
				// (24 + icon width)*stage and y = 35 + (14 + icon height)*row.
				g.drawRect(25 + (24 + cuisines[0][0].getWidth()) * stage,
						35 + (14 + cuisines[0][0].getHeight()) * ingredientCursor, 26, 26);
				for(int i = 0; i < 3; i++){
					if(inventory[stage][i]){
						g.drawImage(cuisines[stage][i], 25 + (24 + cuisines[stage][i].getWidth()) * stage,
								35 + (14 + cuisines[stage][i].getHeight()) * i, Graphics.TOP | Graphics.LEFT);
					}
				}
				// The style bar lists the three cuisine names, with the one under toolCursor in
				// red.
				if(choosingStyle){
					g.drawImage(frame, 0, (320 - frame.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
					for(int i = 0; i < cuisineNames.length; i++){
						if(toolCursor == i){
							g.setColor(0xff0000);
						}else{
							g.setColor(0xffffff);
						}
						// Each name's x grows by its character count times the width of one wide
						// character plus 15.
						g.drawString(cuisineNames[i], 15 + (15 + cuisineNames[i].length() * charWidth) * i,
								(320 - charHeight) / 2, Graphics.TOP | Graphics.LEFT);
					}
					// A combination already in dishes cannot be cooked again, so this stage's
					// retry message is shown instead.
					if(!isNewRecipe()){
						g.drawImage(frame, 0, roomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
						g.setColor(0xff0000);
						g.drawString(retryTexts[stage], 15, roomImage.getHeight() + 15, Graphics.TOP | Graphics.LEFT);
					}
				}
			}else{
				g.drawImage(roomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(examinerImage, (portraitMargin << 1) - 15, roomImage.getHeight() - examinerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.setColor(0xffffff);
				g.drawString(examPrompts[stage], (240 - examPrompts[stage].length() * charWidth) / 2,
						315 - (charHeight << 1), Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("考核", 15, 315 - charHeight, Graphics.TOP | Graphics.LEFT);
			// Cooking redraws the room and frame over the kitchen, showing the dish with either
			// the moving gauge or the result.
			if(isCooking){
				int gaugeX = (240 - gauge.getWidth()) / 2;
				int gaugeY = (320 - gauge.getHeight()) / 2;
				g.drawImage(roomImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.drawImage(frame, 0, roomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				g.drawImage(dish, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(0xffffff);
				if(!gaugeStopped){
					g.drawImage(gauge, gaugeX, gaugeY, Graphics.TOP | Graphics.LEFT);
					g.drawImage(pointer, gaugeX - pointer.getWidth() / 2 + pointerPos, gaugeY - pointer.getHeight(), Graphics.TOP | Graphics.LEFT);
					// 指针在刻度条上来回移动
					if(System.currentTimeMillis() - lastTick > 15){
						if(!pointerReverse){
							pointerPos += pointerSpeed;
						}else{
							pointerPos -= pointerSpeed;
						}
						lastTick = System.currentTimeMillis();
					}
					// The pointer can step past either edge by up to pointerSpeed before turning,
					// since the turn is checked after the move.
					if(pointerPos >= gauge.getWidth()){
						pointerReverse = true;
					}
					if(pointerPos <= 0){
						pointerReverse = false;
					}
					g.drawString("考核", 15, 315 - charHeight, Graphics.TOP | Graphics.LEFT);
				}else{
					g.drawImage(frame, 0, (320 - frame.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
					// score is the dish just judged and mastered[stage] the running total compared
					// with passScores.
					g.drawString("得分：" + score, 120, 155, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawString("总分：" + mastered[stage], 120, 165, Graphics.TOP | Graphics.HCENTER);
				}
			}
		}
		if(unlocked[0][1]){ // 要求
			int titleX = (240 - (charWidth << 1)) / 2;
			g.setColor(0xffffff);
			g.drawImage(examinerImage, (portraitMargin << 1) - 15, 50, Graphics.TOP | Graphics.LEFT);
			g.drawString(characterInfo[stage][0], titleX, 10, Graphics.TOP | Graphics.LEFT);
			for(int i = 1; i < 6; i++){
				g.drawString(characterInfo[stage][i], 15, (charHeight + 5) * i + 10, Graphics.TOP | Graphics.LEFT);
			}
			g.drawString("当前分数:" + mastered[stage], 15, (charHeight + 5) * 6 + 10, Graphics.TOP | Graphics.LEFT);
			g.drawString("过关分数:" + passScores[stage], 15, (charHeight + 5) * 7 + 10, Graphics.TOP | Graphics.LEFT);
		}else if(unlocked[0][2]){ // 能力
			int titleX = (240 - charWidth * 3) / 2;
			g.setColor(0xffffff);
			if(inventory[toolCursor][ingredientCursor]){
				g.drawString(ingredientNames[toolCursor][ingredientCursor], titleX, 10, Graphics.TOP | Graphics.LEFT);
				drawWrappedText(g, ingredientDescs[toolCursor][ingredientCursor], 210, 15, 315 - charHeight * 3, charHeight);
			}else{
				g.drawString("无此物品", titleX, 10, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0xff0000);
			g.drawRect(25 + (24 + cuisines[0][0].getWidth()) * toolCursor, 35 + (14 + cuisines[0][0].getHeight()) * ingredientCursor,
					26, 26);
			for(int i = 0; i < 3; i++){
				for(int j = 0; j < 3; j++){
					if(inventory[i][j]){
						g.drawImage(cuisines[i][j], 25 + (24 + cuisines[i][j].getWidth()) * i,
								35 + (14 + cuisines[i][j].getHeight()) * j, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}
		if(unlocked[1][1]){ // 保存进度
			if(!saved){
				g.setColor(0xffffff);
				g.drawString("保存中", 120, (320 - charHeight) / 2, Graphics.TOP | Graphics.HCENTER);
				// save runs from paint on the first frame the panel is open; saved stays true
				// until the back key clears it, so each opening writes once.
				save();
				saved = true;
			}else{
				g.setColor(0xffffff);
				g.drawString("保存成功", 120, (320 - charHeight) / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}
		g.setColor(0xffffff);
		g.drawString("返回", 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/**
	 * True when any of the six menu panels is open.
	 */
	private boolean anyUnlocked() {
		for(int i = 0; i < 3; i ++) {
			for(int j = 0; j < 2; j ++) {
				if(unlocked[j][i]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when any of the 15 slots holds a path; all empty gives false.
	 */
	private boolean hasDishes(){
		boolean result = true;
		for(int i=0;i<15;i++){
			if(!dishes[i].equals("")){
				result = true;
				break;
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * Opening with create set to true makes the store if it is missing, which then reports zero
	 * records.
	 */
	public final boolean hasSaveRecord() {
		try {
			recordStore = RecordStore.openRecordStore("Subject", true);
			int records = recordStore.getNumRecords();
			recordStore.closeRecordStore();
			if(records <= 0){
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Writes one record in the same field order that loadResources reads.
	 */
	private void save(){
		try {
			recordStore = RecordStore.openRecordStore("Subject", true);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(outStream);
			dos.writeBoolean(inventory[0][0]);
			dos.writeBoolean(inventory[0][1]);
			dos.writeBoolean(inventory[0][2]);
			dos.writeBoolean(inventory[1][0]);
			dos.writeBoolean(inventory[1][1]);
			dos.writeBoolean(inventory[1][2]);
			dos.writeBoolean(inventory[2][0]);
			dos.writeBoolean(inventory[2][1]);
			dos.writeBoolean(inventory[2][2]);
			dos.writeUTF(dishes[0]);
			dos.writeUTF(dishes[1]);
			dos.writeUTF(dishes[2]);
			dos.writeUTF(dishes[3]);
			dos.writeUTF(dishes[4]);
			dos.writeUTF(dishes[5]);
			dos.writeUTF(dishes[6]);
			dos.writeUTF(dishes[7]);
			dos.writeUTF(dishes[8]);
			dos.writeUTF(dishes[9]);
			dos.writeUTF(dishes[10]);
			dos.writeUTF(dishes[11]);
			dos.writeUTF(dishes[12]);
			dos.writeUTF(dishes[13]);
			dos.writeUTF(dishes[14]);
			dos.writeInt(money);
			dos.writeInt(stage);
			dos.writeInt(roundCount);
			dos.writeInt(mastered[0]);
			dos.writeInt(mastered[1]);
			dos.writeInt(mastered[2]);
			dos.writeInt(screenState);
			dos.close();
			outStream.close();
			// An empty store gets its first record added; otherwise record 1 is overwritten, so
			// only one save exists.
			if(recordStore.getNumRecords() <= 0){
				byte[] saveData = outStream.toByteArray();
				recordStore.addRecord(saveData, 0, saveData.length);
			}else{
				byte[] saveData = outStream.toByteArray();
				recordStore.setRecord(1, saveData, 0, saveData.length);
			}
			recordStore.closeRecordStore();
		} catch(Exception e) {
			System.out.println("Can't save Role RMS");
			// The store may not be open if the failure came from opening it, so a close error is
			// ignored.
			try { recordStore.closeRecordStore(); } catch(Exception notOpen) { }
		}
	}
	
	/**
	 * 清空命令
	 */
	protected static void clearInput(){
		// Needs inputFlags, which reset allocates.
		for(int i=0; i < inputFlags.length; ++i){
			inputFlags[i] = false;
		}
	}
	/**
	 * 按键动作
	 */
	protected static void pressKey(int keyCode){
		// Math.abs maps a negative code to the same flag, so -5 sets fire; codes outside 1 to 7
		// are ignored.
		switch (Math.abs(keyCode)) {
		case N_KEY_VK_UP:
			inputFlags[N_KEY_VK_UP] = true;
			break;
		case N_KEY_VK_DOWN:
			inputFlags[N_KEY_VK_DOWN] = true;
			break;
		case N_KEY_VK_LEFT:
			inputFlags[N_KEY_VK_LEFT] = true;
			break;
		case N_KEY_VK_RIGHT:
			inputFlags[N_KEY_VK_RIGHT] = true;
			break;
		case N_KEY_VK_FIRE:
			inputFlags[N_KEY_VK_FIRE] = true;
			break;
		case N_KEY_VK_A:
			inputFlags[N_KEY_VK_A] = true;
			break;
		case N_KEY_VK_B:
			inputFlags[N_KEY_VK_B] = true;
			break;
		default:
			break;
		}
	}

	/**
	 * The dish path the cursors currently point at, rebuilt in update while choosing a style.
	 */
	private String currentPath;
	/**
	 * False when currentPath already appears in dishes, true otherwise, including when every slot
	 * is empty.
	 */
	private boolean isNewRecipe(){
		boolean result = true;
		for(int i = 0;i<15;i++){
			if(dishes[i].equals(currentPath)){
				result = false;
				break;
			}
			result = true;
		}
		return result;
	}
	/**
	 * The dish image shown by the fridge and the cooking screen, reloaded whenever the selection
	 * changes.
	 */
	private Image dish ;
	/**
	 * recordIndex is the fridge position in dishes; bestStage picks the ending text and portrait.
	 */
	private int recordIndex,bestStage;

	/**
	 * gaugeStopped freezes the pointer and shows the result; pointerReverse makes it move left.
	 */
	private boolean gaugeStopped,pointerReverse;
	/**
	 * pointerPos is shared by the cooking gauge and the ending scroll; the back key sets it to 0
	 * when a panel closes.
	 */
	private int pointerSpeed = 10,pointerPos,toolCursor;
	/**
	 * 状态更新
	 */
	public final void update()
	{
		// Each branch clears the flags it uses, so one press acts once.
		switch (screenState) {
		case 13:
			// Fire is read only once the page is complete, so a press while text is still typing
			// stays set until then.
			if(typing2 && inputFlags[N_KEY_VK_FIRE]){
				inputFlags[N_KEY_VK_FIRE] = false;
				// Some of the sentence is still unshown, so the lines are cleared and typing
				// resumes from charIndex.
				if(charIndex < dialogue[stage][dialogueIndex].length()){
					// 本句还没显示完，清空后继续显示
					line1.delete(0, line1.length());
					line2.delete(0, line2.length());
					typing1 = true;
					typing2 = false;
				}else if(dialogueIndex < dialogue[stage].length - 1){
					// 下一句
					dialogueIndex ++;
					line1.delete(0, line1.length());
					line2.delete(0, line2.length());
					typing1 = true;
					typing2 = false;
					charIndex = 1;
				}else{
					// 对话结束，进入主菜单
					dialogueIndex = 0;
					line1.delete(0, line1.length());
					line2.delete(0, line2.length());
					typing1 = true;
					typing2 = false;
					charIndex = 1;
					screenState = 10;
				}
			}
			// The left soft key skips the rest of the dialogue and resets the typing state for the
			// next scene.
			if(inputFlags[N_KEY_VK_A]){
				inputFlags[N_KEY_VK_A] = false;
				dialogueIndex = 0;
				line1.delete(0, line1.length());
				line2.delete(0, line2.length());
				typing1 = true;
				typing2 = false;
				charIndex = 1;
				screenState = 10;
			}
			break;
		case 10:
			// With no panel open the keys move the menu cursor and fire opens a panel; the break
			// keeps panel handling below from running in the same frame.
			if(!anyUnlocked()){
				if(inputFlags[N_KEY_VK_A]){
					inputFlags[N_KEY_VK_A] = false;
				}
				if(inputFlags[N_KEY_VK_LEFT]){
					inputFlags[N_KEY_VK_LEFT] = false;
					menuColumn --;
					if(menuColumn < 0){
						menuColumn = 2;
					}
				}
				if(inputFlags[N_KEY_VK_RIGHT]){
					inputFlags[N_KEY_VK_RIGHT] = false;
					menuColumn ++;
					if(menuColumn > 2){
						menuColumn = 0;
					}
				}	

				// With only two rows, up and down both just switch between them.
				if(inputFlags[N_KEY_VK_UP]){
					inputFlags[N_KEY_VK_UP] = false;
					if(menuRow == 0){
						menuRow = 1;
					}else{
						menuRow = 0;
					}
				}
				if(inputFlags[N_KEY_VK_DOWN]){
					inputFlags[N_KEY_VK_DOWN] = false;
					if(menuRow == 0){
						menuRow = 1;
					}else{
						menuRow = 0;
					}
				}
				if(inputFlags[N_KEY_VK_FIRE]){
					inputFlags[N_KEY_VK_FIRE] = false;
					// Fire opens the cell under the cursor, which closes the menu view on the next
					// paint.
					if(unlocked[menuRow][menuColumn] == false){
						unlocked[menuRow][menuColumn] = true;							
					}
					// Opening "back", cell [1][2], sets finished.
					if(unlocked[1][2]){
						finished = true;
					}
					// The fridge dish image is loaded in advance from dishes[recordIndex].
					if(hasDishes()){
						dish = null;

						try {
							dish = Image.createImage(dishes[recordIndex]);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}							
				}
				break;
			}


			//返回主菜单
			if(inputFlags[N_KEY_VK_B]){
				// Back closes the open panel and resets every kitchen, gauge and cursor value, so
				// the next panel starts fresh.
				inputFlags[N_KEY_VK_B] = false;
				if(unlocked[menuRow][menuColumn] == true){
					unlocked[menuRow][menuColumn] = false;
				}
				inKitchen  = false;
				choosingStyle = false;
				isCooking = false;
				saved = false;
				gaugeStopped = false;
				toolCursor = 0;
				ingredientCursor = 0;
				pointerPos = 0;
				score = 0;
			}
			// 冰箱：左右翻看做过的寿司
			if(unlocked[1][0] && hasDishes()){
				// Left stops at slot 0 and right stops at slot 14 or before the first empty slot;
				// with slots 0 to 2 filled, right from 2 stays at 2.
				if(inputFlags[N_KEY_VK_LEFT]){
					inputFlags[N_KEY_VK_LEFT] = false;
					if(recordIndex > 0){
						-- recordIndex;							
					}
					dish = null; 
					try {
						dish = Image.createImage(dishes[recordIndex]);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}	
				if(inputFlags[N_KEY_VK_RIGHT]){
					inputFlags[N_KEY_VK_RIGHT] = false;
					if(recordIndex < 14 && !dishes[recordIndex + 1].equals("")){
						++ recordIndex;
					}
					dish = null;
					try {
						dish = Image.createImage(dishes[recordIndex]);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(inputFlags[N_KEY_VK_FIRE]){
					inputFlags[N_KEY_VK_FIRE] = false;
				}
			}
			if(unlocked[0][0]){ // 考核
				if(!inKitchen){								
					// A enters the kitchen; fire is cleared here so it cannot act elsewhere.
					if(inputFlags[N_KEY_VK_A]){
						inputFlags[N_KEY_VK_A] = false;
						inKitchen = true;
					}
					if(inputFlags[N_KEY_VK_FIRE]){
						inputFlags[N_KEY_VK_FIRE] = false;
					}
				}else{
					if(!choosingStyle){
						if(inputFlags[N_KEY_VK_UP]){
							inputFlags[N_KEY_VK_UP] = false;
							ingredientCursor --;
							if(ingredientCursor<0){
								ingredientCursor = 2;
							}
						}
						if(inputFlags[N_KEY_VK_DOWN]){
							inputFlags[N_KEY_VK_DOWN] = false;
							ingredientCursor ++;
							if(ingredientCursor>2){
								ingredientCursor = 0;
							}
						}
						// A or fire opens style choice only if the ingredient under the cursor is
						// owned.
						if(inputFlags[N_KEY_VK_A]||inputFlags[N_KEY_VK_FIRE]){
							inputFlags[N_KEY_VK_A] = false;
							inputFlags[N_KEY_VK_FIRE] = false;
							if(inventory[stage][ingredientCursor]){
								choosingStyle = true;
							}
						}		
						if(inputFlags[N_KEY_VK_FIRE]){
							inputFlags[N_KEY_VK_FIRE] = false;
						}
					}else{
						// 选择菜式
						if(!isCooking){
							if(inputFlags[N_KEY_VK_LEFT]){
								inputFlags[N_KEY_VK_LEFT] = false;
								toolCursor --;
								if(toolCursor<0){
									toolCursor = 2;
								}
							}
							if(inputFlags[N_KEY_VK_RIGHT]){
								inputFlags[N_KEY_VK_RIGHT] = false;
								toolCursor ++;
								if(toolCursor>2){
									toolCursor = 0;
								}
							}	
							// For stage 1, ingredient 2 and style 0 this gives "/bp_120.png", used
							// for the dish image, the repeat check and the fridge.
							currentPath = "/bp_" + stage + ingredientCursor + toolCursor +".png";
							// A starts cooking only for a combination not yet in dishes; otherwise
							// drawMyCuisines shows the retry message.
							if(inputFlags[N_KEY_VK_A]&&isNewRecipe()){
								inputFlags[N_KEY_VK_A] = false;
								isCooking = true;
								dish = null;
								try {
									dish = Image.createImage("/bp_"+stage + ingredientCursor + toolCursor+".png");
								} catch (IOException e) {
									e.printStackTrace();
								}					
							}
							if(inputFlags[N_KEY_VK_FIRE]){
								inputFlags[N_KEY_VK_FIRE] = false;
							}
						}else{
							//Cooking
							if(inputFlags[N_KEY_VK_A]){
								if(!gaugeStopped){
									inputFlags[N_KEY_VK_A] = false;
									gaugeStopped = true;
									// The result scales scoreTable by distance from 50;
									// scoreTable[0][1][0] is 95, so pointerPos 50 gives 95*12/10 =
									// 114 and pointerPos 60 gives 95*7/10 = 66 with integer
									// division.
									if(Math.abs(pointerPos-50)<2){
										// 最完美的赛果
										score = scoreTable[stage][ingredientCursor][toolCursor] * 12 / 10;
									}else if(Math.abs(pointerPos-50)<5){
										score = scoreTable[stage][ingredientCursor][toolCursor] * 9 / 10;
									}else if(Math.abs(pointerPos-50)<8){
										score = scoreTable[stage][ingredientCursor][toolCursor] * 8 / 10;
									}else if(Math.abs(pointerPos-50)<15){
										score = scoreTable[stage][ingredientCursor][toolCursor] * 7 / 10;
									}else if(Math.abs(pointerPos-50)<25){
										score = scoreTable[stage][ingredientCursor][toolCursor] * 6 / 10;
									}else{
										score = scoreTable[stage][ingredientCursor][toolCursor] * 5 / 10;
									}
									// Scores of 100 or more get a 100-point bonus, so 114 becomes
									// 214.
									if(score >= 100){
										score += 100;
									}
									mastered[stage] += score;
									// The path goes into the slot for this round, and the round
									// count that drawScene checks for stage ends grows by one.
									dishes[roundCount] = "/bp_" + stage + ingredientCursor + toolCursor+".png";
									System.out.println(roundCount);
									roundCount ++;
								}
							}
							if(inputFlags[N_KEY_VK_FIRE]){
								inputFlags[N_KEY_VK_FIRE] = false;
							}
						}
					}
				}
			}
			if(unlocked[0][2]){ // 能力
				if(inputFlags[N_KEY_VK_LEFT]){
					inputFlags[N_KEY_VK_LEFT] = false;
					toolCursor --;
					if(toolCursor<0){
						toolCursor = 2;
					}
				}
				if(inputFlags[N_KEY_VK_RIGHT]){
					inputFlags[N_KEY_VK_RIGHT] = false;
					toolCursor ++;
					if(toolCursor>2){
						toolCursor = 0;
					}
				}	
				if(inputFlags[N_KEY_VK_UP]){
					inputFlags[N_KEY_VK_UP] = false;
					ingredientCursor --;
					if(ingredientCursor<0){
						ingredientCursor = 2;
					}
				}
				if(inputFlags[N_KEY_VK_DOWN]){
					inputFlags[N_KEY_VK_DOWN] = false;
					ingredientCursor ++;
					if(ingredientCursor>2){
						ingredientCursor = 0;
					}
				}
				if(inputFlags[N_KEY_VK_FIRE]){
					inputFlags[N_KEY_VK_FIRE] = false;
				}
			}
			break;
		case 12:
		case 11:
			// Back works only after the scroll has reached the top, the same point where
			// drawEnding shows the menu hint.
			if(inputFlags[N_KEY_VK_B] && 320 - pointerPos <= 15){
				// 回到主菜单
				LittleGameMidlet.instance.canvas.loadStartImages();
				LittleGameMidlet.instance.canvas.screenIndex = -9;
			}
			break;
		default:
			break;
		}
	}
	// 绘制自动换行的字符串
	private static void drawWrappedText(Graphics g, String text, int width, int x, int y, int lineHeight) {
		// Each pass draws one line and cuts it off the front of text, moving y down by lineHeight
		// until the rest fits; it measures with the Graphics' own font.
		while (true) {
			Font f = g.getFont();
			//计算该行的所有字符串占用宽度，如果到了设定的最大宽度，或者是遇到了换行符，跳出循环
			int curWidth=0, breakIndex=0;
			int maxWidth = width;
			for(int i=0; i<text.length(); i++) {
				char curChar=text.charAt(i);
				if (curChar=='\n') {
					// Breaking after the newline lets the substring below drop it, and a leading
					// newline yields an empty line.
					breakIndex = i + 1;
					break;
				}

				int charWidth = f.charWidth(curChar);
				curWidth+=charWidth;
				// With width 210 and 20-pixel characters, the 11th character brings the sum to
				// 220, so the break falls at index 10 and ten characters are drawn.
				if (curWidth > maxWidth) {
					breakIndex = i;
					break;
				}
			}

			if (breakIndex == 0) {
				//剩下的文字一行放得下（或一个字都放不下），直接画出
				g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
				return;
			} else {
				String subString;
				if (text.charAt(breakIndex-1)=='\n')
					subString = text.substring(0, breakIndex-1);
				else
					subString = text.substring(0, breakIndex);
				g.drawString(subString, x, y, Graphics.TOP | Graphics.LEFT);
				text = text.substring(breakIndex, text.length());
				y += lineHeight;
			}
		}
	}
	/**
	 * 计算字符串占用宽度
	 */
	private static int measureWidth(String text, Font f) {
		// Measures the whole string at once; paint uses it to test whether one more character
		// still fits in a 154-pixel line.
		return f.charsWidth(text.toCharArray(), 0, text.length());
	}

	/**
	 * inKitchen, choosingStyle and isCooking are the nested steps of the exam panel, each set only
	 * while the one before is true.
	 */
	private boolean inKitchen,choosingStyle,isCooking;
	private int menuColumn,menuRow;
	private Image heroineImage, frame,pBG;
	/**
	 * Base dish score indexed [stage][ingredient][style]; the gauge result scales it by 50% to
	 * 120%.
	 */
	private int scoreTable[][][] = {{{80, 80, 80}, {95, 85, 75}, {75, 95, 85}}, 
			{{80, 80, 80}, {95, 85, 75}, {85, 95, 75}}, 
			{{80, 80, 80}, {85, 75, 95}, {75, 85, 95}}};
	// 3种菜式
	private String[] cuisineNames = {"中式", "日式", "韩式"};
	private String[][] ingredientNames = {{"三文鱼", "红鱼", "带鱼"}, 
			{"比目鱼", "牛肉", "青花鱼"}, 
			{"大黄鱼", "钱鱼", "河豚"}};
	private String[][] ingredientDescs = {{" ", "  ", " "}, 
			{" ", " ", " "}, 
			{" ", " ", " "}};
	/**
	 * Per-stage totals that mastered must reach when the stage's rounds end.
	 */
	private int[] passScores = {300, 350, 400};

	/**
	 * reset sets this to 0 before play, and it is saved and restored with the rest.
	 */
	public int money = 10000;

}
