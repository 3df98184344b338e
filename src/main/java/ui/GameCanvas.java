/*
 * Runs the game's whole interface as one state machine keyed by screenIndex. The screens are the
 * title and its menus, an intro, a city map, three locations with mini-games and a shop, options,
 * help and credits. A thread started in the constructor ticks about every 50 ms. Each tick it
 * advances animations and marquees, loads location images one per tick and polls the embedded
 * games for completion, then repaints. paint draws the current state into a 240 by 320 back buffer
 * and copies it to the display. Key and touch events change screenIndex and the selection fields
 * on the event thread, so both threads share these fields, while money passes through progress
 * when games finish, events fire or purchases complete.
 */
package ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.GraphicsHelper;
import unnamed.MouseGame;
import unnamed.PegSolitaireScreen;

/**
 * Implements Runnable so the constructor can run the game loop on a thread of its own over this
 * same instance.
 */
public final class GameCanvas extends Canvas implements GameData, Runnable{

    /**
     * Public and static. playBgMusic receives it as its enable flag everywhere except the options
     * toggle when no player exists.
     */
    public static boolean musicOn;

	/**
	 * Tick counter shared by several screens: the blink toggles reset it at 5, the loading bar at
	 * 3 and the purchase delay at 20, and entering the loader sets it to 0.
	 */
	private int frameCounter = 0;
    /**
     * Counts loop ticks on the loading screen; at 100 ticks, about five seconds at 50 ms each, the
     * title screen takes over.
     */
    private int startCounter = 0;
    /**
     * Marquee x of the map location text; resetLabel sets it and run moves it 2 pixels left per
     * tick.
     */
    private int labelX;
    /**
     * Marquee x shared by the bottom-frame texts of screens 21, 31 and 41; each entry to those
     * screens sets it to 240, the right edge.
     */
    private int textX;
    /**
     * Direction key held on the help screen: -2 or -1 while pressed, 1000 when idle, which matches
     * no case in run's scroll switch.
     */
    private int scrollDir = 1000;
    private int labelY;
    /**
     * clipX, clipY, clipW and clipH form the window through which screen -8 shows the title
     * snapshot as it shrinks.
     */
    private int clipX;
    private int clipY;

    /**
     * Holds money, stage, inventory, unlocks and the save; every mini-game payout, event and
     * purchase changes its money field.
     */
    private SushiGameCanvas progress;         
    private GraphicsHelper util;            
    private GameScreen memoryGame;   
    private MouseGame catchingGame;       
    private PegSolitaireScreen puzzleGame; 
    /**
     * Chooses the random event row on the scene menus.
     */
    private Random random;          
    
    private Image bgImage;
    private Image startBg, startFont, startFrame, startSelect;
    private Image endImage;
    private Image shopImg, shopMenuImg, confirmImg, backImg;
    /**
     * Indexed [column][row] like progress.inventory and GameData.fishNames; filled one image per
     * tick by loadShopImages.
     */
    private Image[][] shopItemImgs = new Image[3][3];

    private Image gradeImg;
    /**
     * Receives a copy of the title menu frame when a new game starts; screen -8 draws it through
     * the shrinking clip.
     */
    private Image offscreen;
    private Graphics offscreenGraphics;         
    /**
     * Every screen except the loading one draws here first; paint then copies the result to the
     * display with one drawImage.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    private Font font;
    private Image mtImg;
    /**
     * Current screen: negative values are the title side, 13 the progress screen, 20 to 24
     * location 1, 30 to 36 location 2, 40 to 46 the shop of location 3, 98 options, 99 the city
     * map and 100 the loader.
     */
    public byte screenIndex;
    private Image goImg, numImg;
    private Image[] gameImgs = new Image[9];
    private Image countImg;
    private Image cityMap, bgFrame, cityMenuImg;
    private Image carnieImg, carnieGameImg;
    private Image menuBg;
    private Image sceneMenuImg;
    private Image resultImg;
    private Image bollImg0, bollImg1;
    private Image cursorImg;
    private Image barImg;
    
    /**
     * y that the reveal clip is tied to; it starts at 113 plus half the frame height and falls to
     * 113.
     */
    private int startY;
    /**
     * Height of the revealed band of the title frame, growing to the frame's full height.
     */
    private int revealHeight;
    /**
     * Set by the loop once screen -10 runs; until then keyPressed ignores keys on -10.
     */
    private boolean introActive;
    private boolean blinkOn;
    /**
     * Cleared together with waitingForKey, so the blinking prompt disappears as soon as the reveal
     * starts.
     */
    private boolean promptEnabled;
    private boolean waitingForKey;
    /**
     * Title menu row, wrapping over the length of GameData.rowOffsets.
     */
    private byte menuIndex;
    /**
     * Written by drawWrappedText during paint and read by run for the scroll limit, so the limit
     * uses the line count of the last frame drawn.
     */
    private int lineCount; 
    private int clipW, clipH;           
    /**
     * quitPrompt and showEndScreen form a two-stage quit: the question first, then the end image.
     */
    private boolean quitPrompt;         
    private boolean showEndScreen; 
    /**
     * Event row drawn in keyPressed, kept so the message screen shows column 2 of the same row.
     */
    private int randomIdx;        
    private byte listIndex = 0; 
    /**
     * y of the first wrapped text line; 112 is the top of the text window.
     */
    private int scrollY;         
    /**
     * Shop cursor: selCol wraps over 0 to 2, selRow only over 1 and 2.
     */
    private byte selCol, selRow; 
    /**
     * Carnival game choice, 0 or 1.
     */
    private byte submenuIndex;
    private byte optionIndex = 0;   
    /**
     * mapIndex is the city location 0 to 3, which also picks the music track and what the loader
     * loads; menuSel is the scene menu row, 0 to 2.
     */
    private byte mapIndex, menuSel = 0;      
    /**
     * Highlighted loading-bar segment, 0 to 4.
     */
    private byte animFrame;       
    private Player backgroundMusic;
    private InputStream musicStream;
    /**
     * Set while help was opened from the options menu, so leaving help returns to 98 and not to
     * the title menu; cleared on that return.
     */
    private boolean helpFromOptions;
    
    /**
     * Set by a press and cleared by the release, so one touch fires keys only once.
     */
    private boolean pointerHeld; 
    /**
     * Key code that the last touch produced, replayed as a release when the finger lifts.
     */
    private int lastPointerKey; 
    /**
     * Set by hideNotify; run idles and the next key or tap clears it.
     */
    private boolean paused;
   

    /**
     * Order matters here: the start images load before startY, which reads startFrame's height,
     * and the loop thread starts last so it finds the buffers and progress already built.
     */
    public GameCanvas(LittleGameMidlet midlet) {
        String[] musicFiles = {"musicSrc0.mid", "musicSrc1.mid", "musicSrc2.mid", "musicSrc3.mid", "musicSrc4.mid"};
    	// Stored statically so the quit branch of keyPressed can reach the midlet.
    	LittleGameMidlet.instance = midlet;

        setFullScreenMode(true);
       
        loadStartImages();
    
		util = GraphicsHelper.getInstance();
        
        font = GameData.font;
        random = new Random();
        // -127 is the loading screen, which run leaves after 100 ticks.
        screenIndex = -127;
        
        introActive = false;
        blinkOn = false;             
        promptEnabled = true;            
        waitingForKey = true;
        // The clip top is startY - 17, so it starts at the frame's middle, 96 plus half its
        // height; for a 120-pixel frame startY is 173.
        startY = 113 + startFrame.getHeight() / 2;
        revealHeight = 0;
        menuIndex = 0;
        frameCounter = 0;
        // Both buffers are a fixed 240 by 320, and every layout in this class uses those absolute
        // coordinates rather than getWidth or getHeight.
        backBuffer = Image.createImage(240, 320);
        backGraphics = backBuffer.getGraphics();
        backGraphics.setFont(font);
      
        offscreen = Image.createImage(240, 320);
        offscreenGraphics = offscreen.getGraphics();
      
        progress = new SushiGameCanvas(font);
        
        new Thread(this).start();
    }
    
    /**
     * Runs on the UI thread after run's repaint. While paused a plain notice replaces everything;
     * otherwise the current screen is drawn into backBuffer and copied out at the end.
     */
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        // Clears the real display, which may be larger than the 240 by 320 picture copied onto it.
        g.fillRect(0,0, getWidth(), getHeight()); 
        if(paused){
        	g.setColor(0x000000);
        	g.fillRect(0,0, getWidth(), getHeight());
        	g.setColor(0x00ffffff);
        	g.drawString("游戏已暂停", getWidth()/2, getHeight()/2, Graphics.HCENTER | Graphics.TOP);
        	g.drawString("点击继续", getWidth()/2, getHeight()/2 + 25, Graphics.HCENTER | Graphics.TOP);
        	System.out.println("aaaaaaaaaaaaaaaaaaaa");
        }else{
        	System.out.println("screenIndex " + screenIndex);
            switch(screenIndex) {
                // The loading screen draws straight onto the display; the final copy skips this
                // state.
                case -127: {
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(0x00FFFFFF);
                    g.drawString("加载中", 240 / 2, 320 / 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                } break;
                case -10: {
                    Graphics gr = backGraphics;
                    gr.setColor(0xffffff);
                    gr.drawImage(startBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    
                    // Until the loop sets introActive only the background shows.
                    if(introActive){
                        if(!waitingForKey){
                            // reveal the menu frame from its centre outwards
                            gr.setClip(94, startY - 17, startFrame.getWidth(), revealHeight);
                            // The band widens 3 pixels up and 3 down each tick. A 120-pixel frame
                            // begins as a zero-height band at y 156 and is fully shown from 96
                            // after 20 ticks.
                            gr.drawImage(startFrame, 94, 96, Graphics.TOP | Graphics.LEFT);
                            gr.drawImage(startFont, 107, 105, Graphics.TOP | Graphics.LEFT);
                            // Restores the full clip so later drawing on the shared Graphics is
                            // not cut.
                            gr.setClip(0, 0, 240, 320);
                        }
                        if(blinkOn&&promptEnabled){
                            gr.drawString("按任意键开始游戏", 240 / 2, 290 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                } break;
                case -9:{
                    Graphics gr = backGraphics;
                    gr.drawImage(startBg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    gr.drawImage(startFrame, 94, 96, Graphics.TOP | Graphics.LEFT);
                    // The selection bar y comes from rowOffsets, shifted by the same 17 pixels
                    // that take 113 to the frame's 96.
                    gr.drawImage(startSelect, 102, GameData.rowOffsets[menuIndex] - 17, Graphics.TOP | Graphics.LEFT);
                    gr.drawImage(startFont, 107, 105, Graphics.TOP | Graphics.LEFT);

                    // The question covers the menu; keyPressed pairs its left label with -6 and
                    // its right label with -7.
                    if(quitPrompt&&!showEndScreen){
                        gr.setColor(0x000000);
                        gr.fillRect(0,0, 240, 320);         
                        gr.setColor(0x00FFFFFF);
                        gr.drawString("是否退出游戏?", (240 - gr.getFont().stringWidth("是否退出游戏?")) / 2, (320 - gr.getFont().getHeight()) / 2, 0);
                        gr.drawString("确定", 5, 320 - gr.getFont().getHeight() - gr.getFont().getHeight() / 2, 0);
                        gr.drawString("返回", 240 - gr.getFont().stringWidth("返回") - 5, 320 - gr.getFont().getHeight() - gr.getFont().getHeight() / 2, 0); 
                    } else if(quitPrompt&&showEndScreen){
                        try {
                            if(endImage == null)
                                endImage = Image.createImage("/logo/last.png");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        gr.setColor(0x000000);
                        gr.fillRect(0,0, 240, 320);         
                        gr.drawImage(endImage, 0, 0, 0);
                    }
                } break;
                // bgImage fills the buffer, then the title snapshot shows only inside the window
                // that run shrinks each tick.
                case -8: {
                    Graphics gr = backGraphics;
                    gr.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    gr.setClip(clipX, clipY, clipW, clipH);
                    gr.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);  
                } break;
                case -7: {
                    Graphics gr = backGraphics;
                    gr.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    gr.setColor(0xFFFFFF);
                    // The story text is wrapped at scrollY, which run lowers each tick so it
                    // crawls up.
                    drawWrappedText(146, 97, 5, font, "\u5728\u8fd9\u4e2a\u73b0\u4ee3\u90fd\u5e02\u4e2d\uff0c\u6bcf\u4e2a\u4eba\u90fd\u5728\u4e3a\u81ea\u5df1\u7684\u68a6\u60f3\u62fc\u640f\u5fd9\u788c\u7740\u3002\u739b\u4e3d\u505a\u4e3a\u4e00\u4e2a\u521a\u51fa\u8eab\u793e\u4f1a\uff0c\u5728\u4e00\u6b21\u6b21\u4e0d\u540c\u7684\u8003\u6838\u4e2d\u6210\u957f\u5411\u7740\u81ea\u5df1\u7684\u68a6\u60f3\u53bb\u52aa\u529b\uff0c\u8fbe\u6210\u81ea\u5df1\u7684\u76ee\u6807", gr);
                    if(blinkOn){gr.drawString("按任意键进入游戏", 240 / 2, 56 - font.getHeight() / 2 + 160 + 48, Graphics.HCENTER | Graphics.TOP);}
                } break;
                case -6:{ 
                    // Help page listIndex: column 0 is the title, column 1 the scrolled body.
                    drawMultiLineClipped(GameData.helpTexts[listIndex][0], GameData.helpTexts[listIndex][1], backGraphics, true);
                } break;
                case -5:{ 
                    // Credits reuse the help layout but show gradeImg in place of text.
                    drawMultiLineClipped(GameData.credits[0], GameData.credits[1], backGraphics, false);
                } break;
                case -4:{
                    Graphics gr = backGraphics;
                    gr.setColor(0);
                    gr.fillRect(0,0, 240, 320);         
                    gr.setColor(0x00FFFFFF);
                    // The two answers sit in the bottom corners; keyPressed turns music on for -6,
                    // the left one, and off for -7, the right one.
                    gr.drawString("是否开启音乐", 240 / 2, 320 / 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
                    gr.drawString("是", 0, 320 - font.getHeight(), 0);
                    gr.drawString("否", 240, 320 - font.getHeight(), Graphics.TOP | Graphics.RIGHT);
                } break;
                case 13:{
                    // The progress object paints its own screen.
                    progress.paint(backGraphics);
                } break;
                case 20:{
                    drawSceneMenu(barImg, sceneMenuImg, GameData.miniGameOptions, backGraphics);
                } break;
                case 21: {
                    Graphics gr = backGraphics;
                    gr.drawImage(barImg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    gr.drawImage(bgFrame, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                    gr.drawImage(menuBg, 120, 78, Graphics.HCENTER | Graphics.VCENTER);
                    gr.drawImage(mtImg, 120, 78, Graphics.HCENTER | Graphics.VCENTER);
                    gr.setColor(0x00FFFFFF);
                    // The clip keeps the long description inside the bottom frame with 10 pixels
                    // of margin on each side while textX scrolls it.
                    gr.setClip(10, 320 - bgFrame.getHeight(), bgFrame.getWidth() - 20, bgFrame.getHeight());
                    gr.drawString("\u6e38\u620f\u8bf4\u660e\uff1a\u7cfb\u7edf\u968f\u673a\u5ba2\u4eba\u6240\u7684\u5bff\u53f8\u5e76\u4f9d\u6b21\u663e\u793a\uff0c\u73a9\u5bb6\u5728\u5168\u90e8\u663e\u793a\u7ed3\u675f\u540e\u5f00\u59cb\u8f93\u5165\u76f8\u5e94\u6309\u952e\uff0c\u5168\u90e8\u5bf9\u5e94\u6b63\u786e\u540e\u672c\u5173\u6e38\u620f\u7ed3\u675f\u3002\u6e38\u620f\u5171\u670910\u4e2a\u5c0f\u5173\uff0c\u6bcf\u6b21\u8fdb\u5165\u6e38\u620f\u540e\u4ece\u7b2c\u4e00\u5173\u5f00\u59cb\uff0c\u7b2c\u4e00\u5173\u67093\u79cd\u5bff\u53f8\uff0c\u6bcf\u5173\u589e\u52a0\u4e00\u4e2a\uff0c\u4f9d\u6b64\u7c7b\u63a8\u3002\u6bcf\u5173\u95ef\u5173\u6210\u529f\u540e\u73a9\u5bb6\u4f1a\u5f97\u523050\u91d1\u5e01\u52a0\u5f53\u524d\u7d2f\u79ef\u91d1\u989d\u768450%\u4f5c\u4e3a\u5956\u52b1\uff0c\u7ee7\u7eed\u95ef\u5173\u5219\u7d2f\u79ef\u91d1\u989d\uff0c\u7ed3\u675f\u95ef\u5173\u5219\u8ba1\u7b97\u672c\u8f6e\u6e38\u620f\u6240\u83b7\u5f97\u7684\u6700\u7ec8\u5956\u52b1\u3002\u4e2d\u95f4\u4efb\u610f\u5c0f\u5173\u95ef\u5173\u5931\u8d25\u5219\u6e38\u620f\u7ed3\u675f\u5e76\u53d6\u6d88\u5168\u90e8\u5956\u52b1\u3002\u5168\u90e810\u5173\u6210\u529f\u540e\u4f1a\u83b7\u5f97\u989d\u5916\u5956\u52b1\u3002",
							textX, 320 - bgFrame.getHeight() / 2 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                    gr.setClip(0, 0, 240, 320);
                    break;
                } 
                case 22:{
                    drawEventMessage(barImg, backGraphics);
                } break;
                case 24:{
                    // The memory game receives every image the loader prepared, and draws itself
                    // each frame.
                    memoryGame.render(bgImage, bollImg0, bollImg1, gameImgs, numImg, countImg, goImg, resultImg, backGraphics);
                } break;
                case 30:{
                    drawSceneMenu(carnieImg, sceneMenuImg, GameData.miniGameOptions, backGraphics);
                } break;
                case 31:{
                    drawCarnieMenu(backGraphics);
                } break;
                case 32: {
                    puzzleGame.paint(backGraphics);
                } break;
                case 33: {
                  // A one-line message over the last picture, with confirm and back images in the
                  // corners for -6/-5 and -7.
                  showTransitionMessage("闯关成功！是否继续", backGraphics);
                  backGraphics.drawImage(confirmImg, 10, 310, Graphics.BOTTOM | Graphics.LEFT);
                  backGraphics.drawImage(backImg, 230, 310, Graphics.BOTTOM | Graphics.RIGHT);
              } break;
                case 34: {
                    showTransitionMessage("闯关失败！是否继续", backGraphics);
                    backGraphics.drawImage(confirmImg, 10, 310, Graphics.BOTTOM | Graphics.LEFT);
                    backGraphics.drawImage(backImg, 230, 310, Graphics.BOTTOM | Graphics.RIGHT);
                } break;
                // The catching game draws itself.
                case 35: {
                    catchingGame.render(backGraphics);
  					 break;
                } 
                case 36:{
                    drawEventMessage(carnieImg, backGraphics);
                  } break;
                case 40:{
                    drawSceneMenu(shopImg, shopMenuImg, GameData.studyOptions, backGraphics);
                } break;
                case 41:{
                    drawFishInfoPanel(backGraphics);
                } break;
                case 42:{
                    showTransitionMessage("此寿司已购买", backGraphics);
                } break;
                case 43:{
                    Graphics gr = backGraphics;
                    gr.drawImage(bgFrame, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
                    gr.setColor(0x00FFFFFF); 
                    gr.drawString("当前金币数不足", 240 / 2, 320 - bgFrame.getHeight() + 10, Graphics.HCENTER | Graphics.TOP);
                    gr.setColor(0x00FF2255);
                    backGraphics.drawImage(confirmImg, 10, 310, Graphics.BOTTOM | Graphics.LEFT);
                    backGraphics.drawImage(backImg, 230, 310, Graphics.BOTTOM | Graphics.RIGHT);
                } break;
                case 44:{ 
                    showTransitionMessage("确定购买“" +
						GameData.fishNames[selCol][selRow]+"”", backGraphics);
                    backGraphics.drawImage(confirmImg, 10, 310, Graphics.BOTTOM | Graphics.LEFT);
                    backGraphics.drawImage(backImg, 230, 310, Graphics.BOTTOM | Graphics.RIGHT);
                } break;
                case 45:{ 
                    // Shown for 20 loop ticks before run completes the purchase.
                    showTransitionMessage("购买成功", backGraphics);
                } break;
                case 46:{
                    drawEventMessage(shopImg, backGraphics);
                } break;
                case 98:{
                    drawOptionsMenu(backGraphics);
                } break;
                case 99: {
                    Graphics gr = backGraphics;
                    gr.drawImage(cityMap, 0,0, Graphics.TOP | Graphics.LEFT);
                    // The cursor is anchored by its top-right corner at the location's entry in
                    // cursorPositions.
                    gr.drawImage(cursorImg, GameData.cursorPositions[mapIndex][0], GameData.cursorPositions[mapIndex][1], Graphics.TOP | Graphics.RIGHT);
                    gr.setColor(0x00FFFFFF); 
                    gr.drawImage(menuBg, GameData.labelPositions[mapIndex][0], GameData.labelPositions[mapIndex][1], Graphics.TOP | Graphics.LEFT);
                    // A 55 by 25 window starting 10 pixels into the label background, through
                    // which labelX scrolls the location text.
                    gr.setClip(GameData.labelPositions[mapIndex][0]+10, GameData.labelPositions[mapIndex][1], 55, 25);
                    gr.drawString(GameData.locationDescriptions[mapIndex], labelX, labelY, Graphics.TOP | Graphics.LEFT);
                    gr.setClip(0, 0, 240, 320);
                    break;
                } 
                case 100:{
                    drawLoadingBar(212, backGraphics);
                } break;
                default:
                    break;
            } 
            // Every state except the loading screen reaches the display only through this copy.
            if(!(screenIndex == -127)) g.drawImage(backBuffer, 0,0, Graphics.TOP | Graphics.LEFT);             
        }
    }
    /**
     * Each tick applies the time-based step of the current screen, then repaint and
     * serviceRepaints, which waits for paint to finish before the 50 ms sleep. The blocks are
     * separate ifs, so when an earlier block changes the screen a later one can act in the same
     * tick; for example the tick that turns -10 into -9 also counts the -9 blink.
     */
    public void run() {
    	
        while(true){
            // While paused nothing moves until a key or touch resumes play.
            if(paused){ try { Thread.sleep(50); } catch (InterruptedException e) { e.printStackTrace(); } continue; }

            // After 100 ticks the title screen starts, and track 4 plays only if musicOn is set.
            if(screenIndex == -127){ if(startCounter < 100){startCounter++;}else{screenIndex = -10;    playBgMusic((byte)4,musicOn);  }}
            if(screenIndex == -10){
                introActive = true;
                if(!waitingForKey){
                    // Moves only after a key clears waitingForKey: startY falls 3 and revealHeight
                    // grows 6 per tick, each clamped at its limit. For a 120-pixel frame both
                    // reach their limits on tick 20.
                    startY = (startY - 3) <= 113 ? 113 : (startY - 3);
                    revealHeight = (revealHeight + 6) >= startFrame.getHeight() ? startFrame.getHeight() : (revealHeight + 6);                
                }
                // Flips the prompt every 5 ticks, about a quarter second.
                if(++frameCounter == 5){blinkOn = !blinkOn;frameCounter = 0;}
            
                // The main menu opens only when both limits are reached.
                if((startY == 113) && (revealHeight == startFrame.getHeight()) ){screenIndex = -9;}
            }
            if(screenIndex == -9 && ++frameCounter == 5){blinkOn = !blinkOn;frameCounter = 0;} 
           
            if(screenIndex == -8){ 
                // Collapses the window toward the centre point (120,160). From (-40,0,320,320) x
                // and y gain 4 and width and height lose 8 per tick, so all four reach their
                // targets on tick 40, about two seconds.
                clipX = (clipX + 4) >= 120 ? 120 : (clipX + 4);
                clipY = (clipY + 4) >= 160 ? 160 : (clipY + 4);
                clipW = (clipW - 8) <= 0 ? 0 : (clipW - 8);
                clipH = (clipH - 8) <= 0 ? 0 : (clipH - 8);
                if(clipX == 120 &&
                   clipY == 160 &&
                   clipW == 0 &&
                   clipH == 0){screenIndex = -7;}
            }
            if(screenIndex == -7){
                // Crawls 2 pixels per tick until the whole block, lineCount lines with 5-pixel
                // gaps, sits above the window top at 112. With 4 lines of a 16-pixel font the
                // floor is 112 - 64 - 15 = 33.
                scrollY = ((scrollY - 2) <= 112 - lineCount * font.getHeight() - (lineCount - 1) * 5 ? 112 - lineCount * font.getHeight() - (lineCount - 1) * 5 :(scrollY - 2));
                if(++frameCounter == 5){blinkOn = !blinkOn;frameCounter = 0;}
            }
            if(screenIndex == 100){
                // resources are loaded one per tick while the loading bar animates
                switch(mapIndex){
                    case 1:
                        memoryGame = new GameScreen(font);
                        loadMemoryTestImages();
                        break;
                    case 2:
                        loadCarnieImages();
                        break;
                    case 3:
                        loadShopImages();
                        break;
                    default:
                        break;
                }
                // animFrame++ yields the old value, so the bar steps 0, 1, 2, 3, 4 and back to 0,
                // one step every 3 ticks.
                if(++frameCounter == 3){animFrame = animFrame ++ >= 4?(byte)0:animFrame;  frameCounter = 0;}
            }
            // Moves 2 pixels per tick; once the text's right end would pass the window's left side
            // it restarts at that side plus 55, the right edge.
            if(screenIndex == 99){ labelX = (labelX - 2) <= GameData.labelPositions[mapIndex][0] - GraphicsHelper.stringWidth(GameData.locationDescriptions[mapIndex], font) ? GameData.labelPositions[mapIndex][0] + 55: labelX - 2;}
            // Same marquee for the description, 3 pixels per tick, restarting at 240 once the text
            // has fully passed x 10.
            if(screenIndex == 21){ textX = (textX - 3) <= 10 - GraphicsHelper.stringWidth("\u6e38\u620f\u8bf4\u660e\uff1a\u7cfb\u7edf\u968f\u673a\u5ba2\u4eba\u6240\u7684\u5bff\u53f8\u5e76\u4f9d\u6b21\u663e\u793a\uff0c\u73a9\u5bb6\u5728\u5168\u90e8\u663e\u793a\u7ed3\u675f\u540e\u5f00\u59cb\u8f93\u5165\u76f8\u5e94\u6309\u952e\uff0c\u5168\u90e8\u5bf9\u5e94\u6b63\u786e\u540e\u672c\u5173\u6e38\u620f\u7ed3\u675f\u3002\u6e38\u620f\u5171\u670910\u4e2a\u5c0f\u5173\uff0c\u6bcf\u6b21\u8fdb\u5165\u6e38\u620f\u540e\u4ece\u7b2c\u4e00\u5173\u5f00\u59cb\uff0c\u7b2c\u4e00\u5173\u67093\u79cd\u5bff\u53f8\uff0c\u6bcf\u5173\u589e\u52a0\u4e00\u4e2a\uff0c\u4f9d\u6b64\u7c7b\u63a8\u3002\u6bcf\u5173\u95ef\u5173\u6210\u529f\u540e\u73a9\u5bb6\u4f1a\u5f97\u523050\u91d1\u5e01\u52a0\u5f53\u524d\u7d2f\u79ef\u91d1\u989d\u768450%\u4f5c\u4e3a\u5956\u52b1\uff0c\u7ee7\u7eed\u95ef\u5173\u5219\u7d2f\u79ef\u91d1\u989d\uff0c\u7ed3\u675f\u95ef\u5173\u5219\u8ba1\u7b97\u672c\u8f6e\u6e38\u620f\u6240\u83b7\u5f97\u7684\u6700\u7ec8\u5956\u52b1\u3002\u4e2d\u95f4\u4efb\u610f\u5c0f\u5173\u95ef\u5173\u5931\u8d25\u5219\u6e38\u620f\u7ed3\u675f\u5e76\u53d6\u6d88\u5168\u90e8\u5956\u52b1\u3002\u5168\u90e810\u5173\u6210\u529f\u540e\u4f1a\u83b7\u5f97\u989d\u5916\u5956\u52b1\u3002", font) ? 240 : (textX - 3); }
            if(screenIndex == 24){
                // finished is tested before advance(). When set, the round's money goes back to
                // progress and the description screen returns.
                if(memoryGame.finished){progress.money = memoryGame.getTotalScore(); screenIndex = 21;}
                memoryGame.advance();
            }
            // Rule marquee for the selected carnival game.
            if(screenIndex == 31){ textX = (textX - 3) <= 10 - GraphicsHelper.stringWidth(GameData.ruleDescriptions[submenuIndex], font) ? 240 : (textX - 3); }
            if(screenIndex == 32){
                // The result waits until the win or lose animation counter is exactly 45; only a
                // win adds the puzzle's score to progress.
                if(puzzleGame.isWon()&&puzzleGame.winAnim == 45){ System.out.println("win");screenIndex = 33; progress.money = progress.money+ puzzleGame.score; }
                else if(puzzleGame.isLost()&&puzzleGame.loseAnim == 45){  System.out.println("lose");screenIndex = 34; }
                else puzzleGame.update();
            }
            if(screenIndex == 35){
                // Updated first, then polled: on finishing, its score is added, the game object
                // dropped and the carnival menu shown.
                catchingGame.update(); 
                if (catchingGame.isFinished()){progress.money += catchingGame.getScore();
                catchingGame = null; screenIndex = 31;}
            }
            // Marquee of the selected recipe name in the shop.
            if(screenIndex == 41){ textX = (textX - 3) <= 10 - GraphicsHelper.stringWidth(GameData.recipeNames[selCol][selRow], font) ? 240 : (textX - 3); }
            // The purchase is charged and the ingredient owned only after the message has shown
            // for 20 ticks.
            // The test uses exact equality, so frameCounter must be below 20 on entry; the other
            // screens reset it at 5 or 3.
            if(screenIndex == 45 && ++frameCounter == 20){
                    screenIndex = 41;
                    progress.money = progress.money - GameData.recipePrices[selCol][selRow];
                    progress.inventory[selCol][selRow] = true;
                    frameCounter = 0;
                }
            if(screenIndex == 13){
                // The progress screen updates itself and hands over to the map once it reports
                // finished.
                progress.update();
                if(progress.finished) screenIndex = 99;
            }
            if(screenIndex == -6){
            // Follows the held key: -2 moves the text up to the same floor as the intro crawl, -1
            // moves it back down to 112, and 1000 leaves it still.
            switch(scrollDir){
                case -2: scrollY = (scrollY - 2) <= 112 - lineCount * font.getHeight() - (lineCount - 1) * 5 ? 112 - lineCount * font.getHeight() - (lineCount - 1) * 5 : (scrollY - 2);    break;
                case -1:  scrollY = (scrollY + 2) >= 112 ? 112 : (scrollY + 2);    break;
                default: break;
            }}
            
            repaint(); 
            serviceRepaints(); 
            try {
                Thread.sleep(50); 
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
   
    /**
     * Dispatches on screenIndex on the event thread. The touch pad places -1 above, -2 below, -3
     * left and -4 right of -5, with -6 and -7 as the soft keys, and most screens use them in that
     * sense.
     */
    public void keyPressed(int key){
        // Any key only resumes play, and the current screen's track restarts.
        if(paused){
        	paused = false;
        	playBgMusic(currentTrack(), musicOn);
        	return;
        }else{
        switch(screenIndex){
            
            case -10:{
                // The first key only starts the reveal; later presses on -10 fall through because
                // waitingForKey is already false.
                if (introActive&&waitingForKey) {
                    waitingForKey = false;
                    promptEnabled = false;
                    return;}} break;
            case -9:{
                switch(key){
                    // -7 cancels the question, and on the end image quits the midlet.
                    case -7:
                        if(menuIndex == 6){
                            if(quitPrompt&&!showEndScreen){
                                quitPrompt = false;
                            }else if(quitPrompt&&showEndScreen){
                                LittleGameMidlet.instance.quit();
                            }
                        }
                        break;
                    // -6 moves from the question to the end image, and from the end image launches
                    // GameLoader.
                    case -6:
                        if(menuIndex == 6){
                            if(quitPrompt&&!showEndScreen){
                                showEndScreen = true;
                                return;
                            }else if(quitPrompt&&showEndScreen){
                                startLoader();
                                return;
                            }
                        }
                        break;
                    case -5: 
                        switch(menuIndex){
                            // New game: the menu frame is copied into offscreen before the start
                            // images are released, the window starts at full size, progress loads
                            // fresh and the intro text starts at 208, the bottom of the 112 to 209
                            // text window.
                            case 0:offscreenGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);  releaseStartImages();loadCityImages();clipX = -40;clipY = 0;clipW = 320;clipH = 320;progress.loadResources(false);scrollY = 208;   screenIndex = -8; break;
                            case 1: startLoader(); break;
                            // Continue works only with a save record; otherwise the cursor goes
                            // back to row 0.
                            case 2: if(progress.hasSaveRecord()){releaseStartImages();loadCityImages();progress.loadResources(true);screenIndex = 13;}else menuIndex = 0; break;
                            case 3: screenIndex = -4; break;
                            case 4: listIndex = 0; scrollY = 112; loadGradeImages(); screenIndex = -6; break;
                            case 5: scrollY = 112; loadGradeImages(); screenIndex = -5; break;
                            // Raises the question once; the return skips the shared break.
                            case 6: if(!quitPrompt && !showEndScreen) quitPrompt = true; return;
                            default: break;
                        }
                        break;
                    // The post-increment leaves menuIndex one higher unless the old value was the
                    // last row, which wraps to 0; -1 wraps 0 to the last row. Neither moves while
                    // the question is up.
                    case -2: if(!quitPrompt) menuIndex = menuIndex ++ >= GameData.rowOffsets.length - 1?(byte)0: menuIndex;  break;
                    case -1: if(!quitPrompt) menuIndex = (byte)(menuIndex-- <= 0 ? GameData.rowOffsets.length - 1 : menuIndex); break;
                    default: break;
                }
                break;} 
            // Any key ends the intro and opens the progress screen.
            case -7: { screenIndex = 13; return; }
            case -6: {
                         switch(key){
                             // Back returns to options when help came from there, otherwise to the
                             // title menu.
                             case -7: if(helpFromOptions){screenIndex = 98; helpFromOptions = false;} else screenIndex = -9;  break;
                             // Page turns wrap over helpTexts and restart each page at the window
                             // top.
                             case -4: listIndex = listIndex ++ >= GameData.helpTexts.length - 1?(byte)0: listIndex;   scrollY = 112;break;
                             case -3: listIndex = (byte)(listIndex-- <= 0 ? GameData.helpTexts.length - 1 : listIndex); scrollY = 112;   break;
                             case -2:
                             // Only the direction is stored; run scrolls while it is held and
                             // keyReleased clears it.
                             case -1: scrollDir = key; break;
                             default: break;
                        }  
                 break;
                   }
            // Closing the credits also drops the grade image.
            case -5:{ switch(key){ case -7: screenIndex = -9;  gradeImg = null; break; default: break;} } break;
            // Track 4 is restarted or stopped at once, then the title menu returns.
            case -4:{ switch(key){ case -7: musicOn = false; playBgMusic((byte)4, musicOn); screenIndex = -9;  break; case -6: musicOn = true;  playBgMusic((byte)4, musicOn);  screenIndex = -9; break; default: break; } } break;
            // The progress screen takes raw keys through a static entry point.
            case 13: SushiGameCanvas.pressKey(key); return;
            case 20:
            case 30:
            case 40: {
                     switch(key){
                        // -5 acts on menuSel: 0 enters the location's activity, 1 draws a random
                        // event, 2 returns to the map.
                        case -5: switch(menuSel){ 
                                case 0: switch(mapIndex){
                                    // Each activity starts its marquee at 240; the shop starts on
                                    // column 0, row 1, because only rows 1 and 2 can be selected.
                                    case 1: textX = 240; screenIndex = 21; break;
                                    case 2: textX = 240; submenuIndex = 0; screenIndex = 31; break; 
                                    case 3: selCol = 0; selRow = 1; textX = 240; screenIndex = 41; break;
                                    default: break;
                               } break; 
                                // eventTable rows are type, amount and message. Type "1" adds the
                                // amount and type "0" subtracts it with a floor of 0: money 30
                                // less 50 gives 0, money 80 less 50 gives 30. Any other type
                                // changes nothing but still shows the message.
                                case 1:  randomIdx = Math.abs(random.nextInt()) % GameData.eventTable.length;
                                           if((GameData.eventTable[randomIdx][0].equals("1")))progress.money = progress.money + Integer.parseInt(GameData.eventTable[randomIdx][1]);
                                            else if((GameData.eventTable[randomIdx][0].equals("0"))) progress.money = (progress.money - Integer.parseInt(GameData.eventTable[randomIdx][1]) <= 0 ? 0:progress.money - Integer.parseInt(GameData.eventTable[randomIdx][1]));
                                            switch(mapIndex){
                                                case 1: screenIndex = 22; break; 
                                                case 2: screenIndex = 36; break;
                                                case 3: screenIndex = 46; break;
                                                default: break;
                                            } break;
                                // Leaving frees the location's images so the loader fetches them
                                // again next visit; confirmImg and backImg belong to both
                                // locations 2 and 3, and either one frees them.
                                case 2: switch(mapIndex){
                                        case 1:
                                            memoryGame = null;
                                            if(barImg != null) barImg = null;
                                            if(goImg != null) goImg = null;
                                            if(bollImg0 != null) bollImg0 = null;
                                            if(bollImg1 != null) bollImg1 = null;
                                            if(numImg != null) numImg = null;
                                            for(byte i = 0; i < gameImgs.length; i++) if(gameImgs[i] != null) gameImgs[i] = null;
                                            if(countImg != null) countImg = null;
                                            if(resultImg != null) resultImg = null;
                                            break;
                                        case 2: if(carnieImg != null) carnieImg = null; if(carnieGameImg != null) carnieGameImg = null; if(confirmImg != null) confirmImg = null; if(backImg != null) backImg = null; break;
                                        case 3:  if(shopImg != null) shopImg = null; if(shopMenuImg != null) shopMenuImg = null; if(confirmImg != null) confirmImg = null; if(backImg != null) backImg = null; for(int i = 0; i < this.shopItemImgs.length; ++i)for(int j = 0; j < this.shopItemImgs[0].length; ++j) if(shopItemImgs[i][j] != null) shopItemImgs[i][j] = null; break;
                                        default: break;
                                    } screenIndex = 99;   playBgMusic((byte)4, musicOn); return;
                                default: return;
                            }  
                            break;
                        // menuSel wraps over 0 to 2 with the same post-increment pattern as the
                        // title menu.
                        case -2: menuSel = menuSel++ >= 2 ? (byte) 0 : menuSel; break;
                        case -1: menuSel = menuSel-- <= 0 ? (byte) 2 : menuSel; break;
                        default: break;
                    } break;}
            // Starting the test passes the current stage's bonus rate and the current money; when
            // the round ends run replaces progress.money with the game's total score.
            case 21:{ switch(key){ case -7: screenIndex = 20; break; case -5: memoryGame.setBonusRate(GameData.bonusRates[progress.stage]); memoryGame.startLevel(progress.money); screenIndex = 24; break; default: break; } break; }
            case 22:
            case 36:
            // Either -5 or -7 closes the event message and returns to that location's scene menu.
            case 46: { if(key == -5 || key == -7){ switch(mapIndex){ case 1: screenIndex = 20; break; case 2: screenIndex = 30; break; case 3: screenIndex = 40; break; default: break; } } } break;
            // Input goes to the memory game only in states 3 and 5.
            case 24:{switch(memoryGame.state){ case 3: memoryGame.handleKey(key); break; case 5: memoryGame.onAction(key); break; default: break; }} break;
            case 31:{
                    switch(key){
                        case -7: screenIndex = 30;  break;
                        // A new game object is built on every start: 0 the catching game, 1 the
                        // peg puzzle.
                        case -5: switch(submenuIndex){ case 0: catchingGame = new MouseGame(font); screenIndex = 35; break; case 1: puzzleGame = new PegSolitaireScreen(font); screenIndex = 32; break; default: break;}break;
                        // Both directions just toggle between 0 and 1 and restart the rule
                        // marquee.
                        case -2: submenuIndex = submenuIndex++ > 0 ? (byte)0: submenuIndex; textX = 240; break;
                        case -1:  submenuIndex = submenuIndex-- <= 0 ? (byte)1: submenuIndex; textX = 240; break;
                        default: break;
                    }
                } break;
            case 32: puzzleGame.handleKey(key); return;
            case 33: 
            case 34: {
                    switch(key){
                        // -7 frees the puzzle and returns to the carnival menu; -6 or -5 resets
                        // the same puzzle and replays it. A win's score was already added on
                        // entering 33.
                        case -7: puzzleGame.releaseImages(); puzzleGame = null; textX = 240; screenIndex = 31; break;
                        case -6: case -5: puzzleGame.reset(); screenIndex = 32; break;
                        default: break;
                    }
                } break;
            // The loop drops a finished game on its own thread, so it is read once here.
            case 35: { MouseGame game = catchingGame; if(game != null) game.keyPressed(key); } return;
            case 41:{
                    switch(key){
                        case -7: screenIndex = 40; break;
                        // The left soft key gives the already-bought message only when both
                        // selectable rows of the current column are owned. Otherwise it does
                        // nothing.
                        case -6: if(progress.inventory[selCol][1] && progress.inventory[selCol][2]) screenIndex = 42; break;
                        // An owned item gives the already-bought message, a negative balance after
                        // the price gives the not-enough screen, and otherwise the confirm screen.
                        // With money 40 and price 50 the balance would be -10, so 43.
                        case -5: if(progress.inventory[selCol][selRow]){ screenIndex = 42; } else if(progress.money - GameData.recipePrices[selCol][selRow] < 0){ screenIndex = 43; } else { screenIndex = 44; } break;
                        // Columns wrap over 0 to 2; rows over 1 and 2 only, so -2 on row 2 gives 1
                        // and -1 on row 1 gives 2.
                        case -4: selCol = selCol++ >= 2 ? (byte)0: selCol; textX = 240; break;
                        case -3: selCol = selCol-- <= 0 ? (byte)2: selCol; textX = 240; break;
                        case -2: selRow = selRow++ >= 2 ? (byte)1: selRow; textX = 240; break;
                        case -1: selRow = selRow-- <= 1 ? (byte)2: selRow; textX = 240; break;
                        default: break;
                    } break;
                }
            case 42: closeShopMessage(key); return;
            case 43: closeShopMessage(key); return;
            // Confirming goes to 45, where run charges the price after 20 ticks; -7 cancels back
            // to the panel.
            case 44: { switch(key){ case -7: screenIndex = 41; textX = 240; break; case -6: case -5: screenIndex = 45; return; default: break; } } break;
            case 98: {
                    switch(key){
                        case -7: if(!helpFromOptions) screenIndex = 99; break;
                        case -5:
                            switch(optionIndex){
                                // The title images freed when the game began are reloaded before
                                // returning there.
                                case 0: loadStartImages(); screenIndex = -9; break;
                                // Flips musicOn, then stops a playing player (which also discards
                                // it) or restarts a stopped one; with no player it builds track 4,
                                // the options screen's track.
                                case 1: musicOn = !musicOn;
                                    if(backgroundMusic != null){
                                        if(backgroundMusic.getState() == Player.STARTED){
                                            stopMusic();
                                        }else{
                                            try{backgroundMusic.start();}catch(MediaException e){e.printStackTrace();}
                                        }
                                    }
                                    else{playBgMusic((byte)4,true);} break;
                                case 2: 
                                    // Opens help only when the flag is clear; the flag then makes
                                    // help's -7 return here.
                                    if(!helpFromOptions){
                                        helpFromOptions = true;
                                        scrollY = 112;
                                        screenIndex = -6; 
                                    }
                                    break;
                                default: break;
                            }
                            break;
                        case -2: optionIndex = optionIndex++ >= 2 ? (byte)0 : optionIndex; break;
                        case -1: optionIndex = optionIndex-- <= 0 ? (byte)2 : optionIndex; break;
                        default: break;
                    }
                } break;
            case 99: {
                switch(key){
                    // Options always open on row 0.
                    case -6: optionIndex = 0;screenIndex = 98;break;
                    case -5:    
                        // Location 0 is the progress screen: its finished flag and unlocked[1][2]
                        // are cleared before returning to it. Other locations enter the loader
                        // with its counters and the menu row reset, and each location plays its
                        // own track.
                        if(mapIndex == 0){
                            screenIndex = 13;
                            progress.finished = false;
                            progress.unlocked[1][2] = false;
                        }
                        else{animFrame = 0; frameCounter = 0; menuSel = 0; screenIndex = 100;} playBgMusic( mapIndex, musicOn);break;
                    case -4:
                        // The four locations have a fixed neighbour for each direction.
                        // resetLabel restarts the marquee for the new one.
                        if(mapIndex == 0){mapIndex = 1;
                        } else if(mapIndex == 3){ mapIndex = 0;
                        } else if(mapIndex == 1) mapIndex = 3;
                        else if(mapIndex == 2){ mapIndex = 3;}
                          resetLabel();break;
                    case -3: if(mapIndex == 0) mapIndex = 3; else if(mapIndex == 3) mapIndex = 2; else if(mapIndex == 1) mapIndex = 0; else if(mapIndex == 2) mapIndex = 0;resetLabel();break;
                    case -2: if(mapIndex == 0) mapIndex = 2; else if(mapIndex == 3) mapIndex = 2; else if(mapIndex == 1) mapIndex = 3; else if(mapIndex == 2) mapIndex = 1;resetLabel();break;
                    case -1: if(mapIndex == 0) mapIndex = 1; else if(mapIndex == 3) mapIndex = 1; else if(mapIndex == 1) mapIndex = 2; else if(mapIndex == 2) mapIndex = 3;resetLabel();break;
                    default: break;
                } 
                break;
            }
            default: break;
          }
        }
    }
    /**
     * x1 and y1 are a width and a height, and the edges are excluded: (3,250) lies outside a
     * rectangle whose left edge is at x 3.
     */
    private static boolean pointInRect(int x, int y, int x0, int y0, int x1, int y1) {
		if(x > x0 && x < (x0 + x1) && y > y0 && y < (y0 + y1))
			return true;
		return false;
	} 

    /**
     * Replays the release for the key the touch produced, then stores a value no handler matches
     * and allows the next press.
     */
    public void pointerReleased(int px, int py) { 
       keyReleased(lastPointerKey);
       lastPointerKey = 99999999; 
       pointerHeld = false; 
    }

    /**
     * A tap while paused only resumes, like a key. Otherwise each rectangle containing the point
     * fires keyPressed with its code; the pad is a strip from y 243 down, with soft and direction
     * keys on the left and the keypad on the right.
     */
    public void pointerPressed(int px, int py) {
    	if(paused){
    		paused = false;
    		playBgMusic(currentTrack(), musicOn);
    		return;
    	}
		// 999 remains when no rectangle is hit, and is still stored as the key to release.
		int key = 999;

		// Presses are ignored until pointerReleased clears the flag.
		if (pointerHeld)
			return;

		if (paused && pointInRect(px, py, 160, 250, 80, 70)) {
			key = -7;
			keyPressed(key);
		}
		if (pointInRect(px, py, 3, 243, 30, 19)) {
			key = -6;
			keyPressed(key);
		}
		if (pointInRect(px, py, 41, 244, 37, 20)) {
			key = -1;
			keyPressed(key);
		}
		if (pointInRect(px, py, 84, 243, 30, 19)) {
			key = -7;
			keyPressed(key);
		}
		if (pointInRect(px, py, 4, 269, 37, 17)) {
			key = -3;
			keyPressed(key);
		}
		if (pointInRect(px, py, 41, 298, 37, 20)) {
			key = -2;
			keyPressed(key);
		}
		if (pointInRect(px, py, 83, 268, 37, 20)) {
			key = -4;
			keyPressed(key);
		}
		if (pointInRect(px, py, 43, 265, 32, 31)) {
			key = -5;
			keyPressed(key);
		}
		if (pointInRect(px, py, 122, 243, 36, 16)) {
			// The keypad rows hold 1 to 9, then *, 0 and #.
			key = KEY_NUM1;
			keyPressed(key);
		}
		if (pointInRect(px, py, 163, 243, 36, 16)) {
			key = KEY_NUM2;
			keyPressed(key);
		}
		if (pointInRect(px, py, 202, 243, 36, 16)) {
			key = KEY_NUM3;
			keyPressed(key);
		}
		if (pointInRect(px, py, 122, 261, 36, 16)) {
			key = KEY_NUM4;
			keyPressed(key);
		}
		if (pointInRect(px, py, 162, 261, 36, 16)) {
			key = KEY_NUM5;
			keyPressed(key);
		}
		if (pointInRect(px, py, 202, 261, 36, 16)) {
			key = KEY_NUM6;
			keyPressed(key);
		}
		if (pointInRect(px, py, 122, 281, 36, 16)) {
			key = KEY_NUM7;
			keyPressed(key);
		}
		if (pointInRect(px, py, 162, 281, 36, 16)) {
			key = KEY_NUM8;
			keyPressed(key);
		}
		if (pointInRect(px, py, 202, 281, 36, 16)) {
			key = KEY_NUM9;
			keyPressed(key);
		}
		if (pointInRect(px, py, 122, 302, 36, 16)) {
			key = KEY_STAR;
			keyPressed(key);
		}
		if (pointInRect(px, py, 162, 302, 36, 16)) {
			key = KEY_NUM0;
			keyPressed(key);
		}
		if (pointInRect(px, py, 202, 302, 36, 16)) {
			key = KEY_POUND;
			keyPressed(key);
		}

		// Stored so pointerReleased can send the matching keyReleased.
		lastPointerKey = key;
		pointerHeld = true;
		System.out.println(key + " mykey");
	}
    
	/**
	 * Only four screens react to releases: help stops scrolling, the progress screen clears its
	 * input, the memory test in state 3 moves on and the catching game is told, guarded against a
	 * dropped game as in keyPressed.
	 */
	public void keyReleased(int key){
        switch(screenIndex){
            case -6: scrollDir = 1000; return;  
            case 13: SushiGameCanvas.clearInput(); return;
            case 24: switch(memoryGame.state){case 3: memoryGame.advanceInput(); break; default: break; } return;
            case 35: { MouseGame game = catchingGame; if(game != null) game.keyReleased(); } break;
            default: break;
        }
    }
    /**
     * Loads all four title images together; an IOException is printed and leaves the images after
     * the failed one unloaded.
     */
    public void loadStartImages() {
        try {
            startBg = Image.createImage("/startImg/s_BG.png");
            startFont = Image.createImage("/startImg/s_font.png");
            startFrame = Image.createImage("/startImg/s_frame.png");
            startSelect = Image.createImage("/startImg/s_select.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Drops the references while the game runs; option 0 of the options menu loads them again.
     */
    private void releaseStartImages(){
        startBg = null; startFont = null; startFrame = null; startSelect = null;
    }
    
    /**
     * Layout shared by help and credits: background, then a centred title at y 56 with the wrapped
     * body, or the centred grade image, then a label in the bottom-right corner.
     */
    private void drawMultiLineClipped(String title, String text, Graphics g, boolean withText){
        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0x00FFFFFF);
        if(withText){ 
            g.drawString(title, 240 / 2, 56 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
            drawWrappedText(146, 97, 5, font, text, g);}
        else {g.drawImage(gradeImg, 120, 160, Graphics.HCENTER | Graphics.VCENTER);}
        g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
    }
    
    /**
     * Wraps by a fixed character count: 146 divided by the first character's width, so every
     * character is assumed that wide and text must not be empty. With 12-pixel characters that is
     * 12 per line, and 100 characters give 8 full lines plus one of 4.
     */
    private void drawWrappedText(int width, int height, int gap, Font font, String text, Graphics g){
        int maxCharInLine = 146 / font.charWidth(text.charAt(0));      
        g.setClip(47, 112, 146, 97);
        // lineCount stays in the field for run's scroll limit; the last line holds only the
        // remainder.
        if(text.length() % maxCharInLine > 0){lineCount = (text.length() / maxCharInLine) + 1;   int spare = text.length() %maxCharInLine;
        for(int j = 0; j < lineCount - 1; j++){
                g.drawString(text.substring(j * maxCharInLine, j * maxCharInLine + maxCharInLine), 47, scrollY + (j * (font.getHeight() + 5)), Graphics.TOP | Graphics.LEFT);    }
            g.drawString(text.substring((lineCount - 1) * maxCharInLine, (lineCount - 1) * maxCharInLine + spare), 47, scrollY + (lineCount - 1) * (font.getHeight() + 5), Graphics.TOP | Graphics.LEFT);   
        }else {    lineCount = (text.length() / maxCharInLine); 
            for(int j = 0; j < lineCount; j++){
                g.drawString(text.substring(j * maxCharInLine, j * maxCharInLine + maxCharInLine), 47, scrollY + (j * (font.getHeight() + 5)), Graphics.TOP | Graphics.LEFT);}
        } 
        g.setClip(0, 0, 240, 320); 
    } 
    
    /**
     * bgImage is shared with the city screens and loaded only if missing; gradeImg is loaded once
     * and kept until the credits close.
     */
    private void loadGradeImages(){
        try {
            if(bgImage == null) bgImage = Image.createImage("/pBG.png");
            if(gradeImg != null) return;
            gradeImg = Image.createImage("/grade.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    } 
    
    /**
     * Shows the message column of the event row drawn in keyPressed over the given location
     * background.
     */
    private void drawEventMessage(Image background, Graphics g){
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(bgFrame, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0x00FFFFFF);
        g.drawString(GameData.eventTable[randomIdx][2], 240 / 2, 320 - bgFrame.getHeight() / 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    } 
    
    /**
     * Cell centres are panelSize/2 minus one cell plus an index step, so column 1 and row 1 sit at
     * the panel centre. With panelSize[0] 236, 50-pixel images and a 10-pixel gap, columns centre
     * at 58, 118 and 178. Every cell uses shopItemImgs[0][0]'s size, and only rows 1 and 2 are
     * drawn.
     */
    private void drawFishInfoPanel(Graphics g){
        g.drawImage(shopImg, 0, 0,Graphics.TOP | Graphics.LEFT);
        g.drawImage(bgFrame, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
       
        GraphicsHelper.drawPanel(2,17,GameData.panelSize[0], GameData.panelSize[1], 0x6600FFFF, g);
       
        for(int r = 1; r < 3; ++r)
            for(int c = 0 ; c < 3; ++c){ 
                g.setColor(0x00FFFFFF); 
                // The rounded backing starts half an image up and left of the centre, because the
                // image below is centred on that point.
                g.fillRoundRect(GameData.panelSize[0] / 2 - shopItemImgs[0][0].getWidth() - GameData.cellGap[0] + c * (shopItemImgs[0][0].getWidth() + GameData.cellGap[0]) - shopItemImgs[0][0].getWidth() / 2, GameData.panelSize[1] / 2 - GameData.cellGap[1] - shopItemImgs[0][0].getHeight() + r * (shopItemImgs[0][0].getHeight() + GameData.cellGap[1]) - shopItemImgs[0][0].getHeight() / 2, shopItemImgs[0][0].getWidth(), shopItemImgs[0][0].getHeight(), 10, 10);
                g.drawImage(shopItemImgs[c][r], GameData.panelSize[0] / 2 - shopItemImgs[0][0].getWidth() - GameData.cellGap[0] + c * (shopItemImgs[0][0].getWidth() + GameData.cellGap[0]), GameData.panelSize[1] / 2 - GameData.cellGap[1] - shopItemImgs[0][0].getHeight() + r * (shopItemImgs[0][0].getHeight() + GameData.cellGap[1]), Graphics.VCENTER | Graphics.HCENTER );  
                g.setColor(0x00FF2200);         
                // Owned items carry a label centred just above their middle.
                if(progress.inventory[c][r])g.drawString("已购买",GameData.panelSize[0] / 2 - shopItemImgs[0][0].getWidth() - GameData.cellGap[0] + c * (shopItemImgs[0][0].getWidth() + GameData.cellGap[0]), GameData.panelSize[1] / 2 - GameData.cellGap[1] - shopItemImgs[0][0].getHeight() + r * (shopItemImgs[0][0].getHeight() + GameData.cellGap[1]) - font.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(0x00AA3333);
            // Three info lines around y 200, one font height plus 2 apart: the name, the price and
            // the current money.
            g.drawString("寿司名称", 2, 200 - font.getHeight() / 2 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(GameData.fishNames[selCol][selRow], 2 + GraphicsHelper.stringWidth("寿司名称", font) + 2, 200 - font.getHeight() / 2 - font.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("寿司价格", 2, 200 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(GameData.recipePrices[selCol][selRow]), 2 + GraphicsHelper.stringWidth("寿司价格", font) + 2,200 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            g.drawString("当前金币", 2, 200 - font.getHeight() / 2 + font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(progress.money), 2 + GraphicsHelper.stringWidth("当前金币", font) + 2, 200 - font.getHeight() / 2 + font.getHeight() + 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x00FF2200);         
            // The selection outline uses the same cell formula with selCol and selRow.
            g.drawRoundRect(GameData.panelSize[0] / 2 - shopItemImgs[0][0].getWidth() - GameData.cellGap[0] + selCol * (shopItemImgs[0][0].getWidth() + GameData.cellGap[0]) - shopItemImgs[0][0].getWidth() / 2, GameData.panelSize[1] / 2 - GameData.cellGap[1] - shopItemImgs[0][0].getHeight() + selRow * (shopItemImgs[0][0].getHeight() + GameData.cellGap[1]) - shopItemImgs[0][0].getHeight() / 2, shopItemImgs[0][0].getWidth(), shopItemImgs[0][0].getHeight(), 10, 10);
            g.setColor(0x00FFFFFF); 
            g.setClip(10, 320 - bgFrame.getHeight(), bgFrame.getWidth() - 20, bgFrame.getHeight());
            g.drawString(GameData.recipeNames[selCol][selRow], textX ,320 - bgFrame.getHeight() + 10, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, 240, 320);
    } 
    /**
     * The buffer is not cleared first, so screens 33, 34 and 42 to 45 keep the previous picture
     * behind the frame.
     */
    private void showTransitionMessage(String s, Graphics g){
        g.drawImage(bgFrame, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0x00FFFFFF);
        g.drawString(s, 240 / 2, 320 - bgFrame.getHeight() / 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    } 
    /**
     * -7 or -5 returns to the shop panel with its marquee restarted; other keys leave the message
     * up.
     */
    private void closeShopMessage(int key){ 
        switch(key){ 
            case -7: case -5: screenIndex = 41; textX = 240; break; case -6: return; default: break;} 
    }
    
    /**
     * Five grey segments 17 pixels apart from x 79, with the animFrame segment in red; animFrame 2
     * puts it at x 113.
     */
    private void drawLoadingBar(int y, Graphics g){
        g.setColor(0x00000000); 
        g.fillRect(0,0, 240, 320); 
        g.setColor(0x00555555);
        for(int i = 0; i < 5; ++i) g.fillRect(79 + i * 17, 212, 15, 5);  
        g.setColor(0xAA2222);
        g.fillRect(79 + animFrame * 17, 212, 15, 5);
    } 
    
    /**
     * Loads at most one missing image per call and returns, so run's single call per tick spreads
     * loading over ticks while the bar animates. Once none is missing it opens the carnival menu,
     * and a failed load is printed and tried again next tick.
     */
    private void loadCarnieImages(){
        try {
            if(carnieImg == null){carnieImg = Image.createImage("/carnie.png");return;}
            if(carnieGameImg == null){ carnieGameImg = Image.createImage("/f_carnieGame.png"); return;}
            if(confirmImg == null){ confirmImg = Image.createImage("/confirm.png");return;}
            if(backImg == null){  backImg = Image.createImage("/back.png");return;}
            screenIndex = 30;
        } catch (IOException e) {
            e.printStackTrace();
        }
    } 
    
    /**
     * Same one-per-tick pattern over thirteen images, ending on the shop scene menu.
     */
    private void loadShopImages(){
        try {
            if(shopImg == null){ shopImg = Image.createImage("/shop.png");return;}
            if(shopMenuImg == null){ shopMenuImg = Image.createImage("/f_shopMenu.png"); return;}
            if(confirmImg == null){  confirmImg = Image.createImage("/confirm.png");return;}
            if(backImg == null){ backImg = Image.createImage("/back.png");return;}
            if(shopItemImgs[0][0] == null){shopItemImgs[0][0] = Image.createImage("/ci_00.png");return;}
            if(shopItemImgs[0][1] == null){shopItemImgs[0][1] = Image.createImage("/ci_01.png");return;}
            if(shopItemImgs[0][2] == null){shopItemImgs[0][2] = Image.createImage("/ci_02.png");return;}
            if(shopItemImgs[1][0] == null){shopItemImgs[1][0] = Image.createImage("/ci_10.png");return;}
            if(shopItemImgs[1][1] == null){shopItemImgs[1][1] = Image.createImage("/ci_11.png");return;}
            if(shopItemImgs[1][2] == null){shopItemImgs[1][2] = Image.createImage("/ci_12.png");return;}
            if(shopItemImgs[2][0] == null){shopItemImgs[2][0] = Image.createImage("/ci_20.png");return;}
            if(shopItemImgs[2][1] == null){shopItemImgs[2][1] = Image.createImage("/ci_21.png");return;}
            if(shopItemImgs[2][2] == null){shopItemImgs[2][2] = Image.createImage("/ci_22.png");return;}
            screenIndex = 40;
        } catch (IOException e) {
            e.printStackTrace();
        }
    } 
    
    /**
     * Same one-per-tick pattern over seventeen images, ending on the memory test scene menu.
     */
    private void loadMemoryTestImages(){
        try {
            if(barImg == null){ barImg = Image.createImage("/MemoryTest/bar.png");return;}
            if(mtImg == null){ mtImg = Image.createImage("/f_mt.png"); return;}
            if(goImg == null){ goImg = Image.createImage("/MemoryTest/go.png"); return;}
            if(bollImg0 == null){  bollImg0 = Image.createImage("/MemoryTest/boll0.png");return;}
            if(bollImg1 == null){  bollImg1 = Image.createImage("/MemoryTest/boll1.png");return;}
            if(numImg == null){  numImg = Image.createImage("/numY.png");return;}
            if(gameImgs[0] == null){ gameImgs[0] = Image.createImage("/MemoryTest/games1.png"); return;}
            if(gameImgs[1] == null){ gameImgs[1] = Image.createImage("/MemoryTest/games2.png"); return;}
            if(gameImgs[2] == null){ gameImgs[2] = Image.createImage("/MemoryTest/games3.png"); return;}
            if(gameImgs[3] == null){ gameImgs[3] = Image.createImage("/MemoryTest/games4.png"); return;}
            if(gameImgs[4] == null){ gameImgs[4] = Image.createImage("/MemoryTest/games5.png"); return;}
            if(gameImgs[5] == null){ gameImgs[5] = Image.createImage("/MemoryTest/games6.png"); return;}
            if(gameImgs[6] == null){ gameImgs[6] = Image.createImage("/MemoryTest/games7.png"); return;}
            if(gameImgs[7] == null){ gameImgs[7] = Image.createImage("/MemoryTest/games8.png"); return;}
            if(gameImgs[8] == null){ gameImgs[8] = Image.createImage("/MemoryTest/games9.png"); return;}
            if(countImg == null){  countImg = Image.createImage("/MemoryTest/123.png"); return;}
            if(resultImg == null){ resultImg = Image.createImage("/MemoryTest/result.png"); return;}
            screenIndex = 20;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Loads every missing image in one call, unlike the per-tick loaders, then places the cursor
     * on location 0 and restarts its label.
     */
    private void loadCityImages(){
        try {
            if(cityMap == null) cityMap = Image.createImage("/cityMap.png");
            if(cursorImg == null) cursorImg = Image.createImage("/cursor.png");
            if(bgFrame == null) bgFrame = Image.createImage("/bgFrame.png");
            if(cityMenuImg == null) cityMenuImg = Image.createImage("/f_cityMenu.png");
            if(sceneMenuImg == null) sceneMenuImg = Image.createImage("/f_sceneMenu.png");
            if(menuBg == null) menuBg = Image.createImage("/s_bg.png");  
            if(bgImage == null) bgImage = Image.createImage("/pBG.png");  
        } catch (IOException e) {
            e.printStackTrace();
        }
        mapIndex = 0;
        resetLabel();
    } 
    
    /**
     * cityMenuImg holds three rows in two halves: each row is drawn from the right half, then the
     * selected row is drawn again from the left half over it.
     */
    private void drawOptionsMenu(Graphics g){
        g.drawImage(cityMap, 0, 0, Graphics.LEFT | Graphics.TOP);
        for(int j = 0; j < 3; j++){
            g.drawImage(menuBg, 120, 150 - menuBg.getHeight() / 2 + j * (menuBg.getHeight() + 10), Graphics.VCENTER | Graphics.HCENTER);
            GraphicsHelper.drawImageClipped(120 - cityMenuImg.getWidth() / 4, 160 - menuBg.getHeight() / 3 - cityMenuImg.getHeight() / 4 -10 + j * (menuBg.getHeight() + 10), cityMenuImg.getWidth() / 2, cityMenuImg.getHeight() / 3, cityMenuImg.getWidth() / 2, j *  cityMenuImg.getHeight() / 3, cityMenuImg, g);
        }
        GraphicsHelper.drawImageClipped(120 - cityMenuImg.getWidth() / 4, 160 - menuBg.getHeight() / 3 - cityMenuImg.getHeight() / 4 -10 + optionIndex * (menuBg.getHeight() + 10), cityMenuImg.getWidth() / 2, cityMenuImg.getHeight() / 3, 0, optionIndex *  cityMenuImg.getHeight() / 3, cityMenuImg, g);
    } 
    /**
     * Starts the label at the right edge of its 55-pixel window and centres the text on the box's
     * y plus 12.
     */
    private void resetLabel(){
        labelX = GameData.labelPositions[mapIndex][0] + 55;
        labelY = GameData.labelPositions[mapIndex][1] + 12 - font.getHeight() / 2;
    } 
    /**
     * Same two-half sheet as the options menu over three rows, plus the selected item's text
     * centred in the bottom frame.
     */
    private void drawSceneMenu(Image background, Image titleImage, String[] items, Graphics g){
            g.drawImage(background, 0,0,Graphics.LEFT | Graphics.TOP);
            g.drawImage(bgFrame, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
            for(int j = 0; j < 3; j++){
                g.drawImage(menuBg, 120, 68 - menuBg.getHeight() + j * (menuBg.getHeight() + 10), Graphics.VCENTER | Graphics.HCENTER);
                GraphicsHelper.drawImageClipped(120 - titleImage.getWidth() / 4, 68 - menuBg.getHeight() - titleImage.getHeight() / 6 + j * (menuBg.getHeight() + 10), titleImage.getWidth() / 2, titleImage.getHeight() / 3, titleImage.getWidth() / 2, j *  titleImage.getHeight() / 3, titleImage, g);
            }
            GraphicsHelper.drawImageClipped(120 - titleImage.getWidth() / 4, 68 - menuBg.getHeight() - titleImage.getHeight() / 6 + menuSel * (menuBg.getHeight() + 10), titleImage.getWidth() / 2, titleImage.getHeight() / 3, 0, menuSel *  titleImage.getHeight() / 3, titleImage, g);
            g.setColor(0x00FFFFFF);
            g.drawString(items[menuSel], 240 / 2, 320 - bgFrame.getHeight() / 2 - font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    } 
    
    /**
     * Two rows, so the sheet is split into halves vertically; the selected rule scrolls through
     * the bottom-frame clip at textX.
     */
    private void drawCarnieMenu(Graphics g){
        g.drawImage(carnieImg, 0,0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(bgFrame, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
        for(int j = 0; j < 2; j++){
            g.drawImage(menuBg, 120, 68 - menuBg.getHeight() / 2 + j * (menuBg.getHeight() + 10), Graphics.VCENTER | Graphics.HCENTER);
            GraphicsHelper.drawImageClipped(120 - carnieGameImg.getWidth() / 4, 78 - menuBg.getHeight() / 2 - carnieGameImg.getHeight() / 4 - 10 + j * (menuBg.getHeight() + 10), carnieGameImg.getWidth() / 2, carnieGameImg.getHeight() / 2, carnieGameImg.getWidth() / 2, j *  carnieGameImg.getHeight() / 2, carnieGameImg, g);
        }
        GraphicsHelper.drawImageClipped(120 - carnieGameImg.getWidth() / 4, 78 - menuBg.getHeight() / 2 - carnieGameImg.getHeight() / 4 - 10 + submenuIndex * (menuBg.getHeight() + 10), carnieGameImg.getWidth() / 2, carnieGameImg.getHeight() / 2, 0, submenuIndex *  carnieGameImg.getHeight() / 2, carnieGameImg, g);
        g.setColor(0x00FFFFFF);
        g.setClip(10, 320 - bgFrame.getHeight(), bgFrame.getWidth() - 20, bgFrame.getHeight());
        g.drawString(GameData.ruleDescriptions[submenuIndex], textX, 320 - bgFrame.getHeight() / 2 - font.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, 240, 320);
    } 
    /**
     * The title screens, the options menu and the map play track 4, and a location its own.
     */
    private byte currentTrack(){
        // Location screens reuse mapIndex, which is also the track that location plays, 2 for the
        // carnival screens.
        return screenIndex < 0 || screenIndex == 98 || screenIndex == 99 ? (byte)4 : mapIndex;
    }
    /**
     * Runs GameLoader on a new thread with this canvas.
     */
    private void startLoader(){ 
        new Thread(new GameLoader(this)).start();
    }
    
    /**
     * Stops a running player first, then, only when enabled, builds a MIDI player for
     * /musicSrcN.mid that loops without end (loop count -1). With music disabled the result is
     * silence, and any exception is printed and leaves no music.
     */
    private void playBgMusic(byte musicIndex, boolean enableMusic) {
        if(backgroundMusic != null && (backgroundMusic.getState() == Player.STARTED) ){
            stopMusic();
        }
        if(enableMusic){
            try {
                musicStream = this.getClass().getResourceAsStream("/musicSrc"+String.valueOf(musicIndex)+".mid");
                backgroundMusic = null;
                backgroundMusic = Manager.createPlayer(musicStream, "audio/midi"); 
                backgroundMusic.realize();
                backgroundMusic.setLoopCount(-1);
                backgroundMusic.start();
                musicStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } 
   /**
    * Stopping also closes the player and drops it, so the next playBgMusic builds a new one.
    */
   private void stopMusic() {
        try {
        	backgroundMusic.stop();
        	backgroundMusic.close();
        	backgroundMusic = null;
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
    /**
     * The platform calls this when the canvas leaves the screen; run then idles, and the next key
     * or tap resumes with currentTrack.
     */
    public void hideNotify(){
    	// A second hide before any key finds the player already closed and nulled.
    	if(musicOn && backgroundMusic != null){
            stopMusic();
    	}
    	paused = true;
    }
}
