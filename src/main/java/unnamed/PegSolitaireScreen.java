/*
 * Runs one screen of a peg solitaire game on a 7x7 cross-shaped board through paint, update and
 * handleKey. An int state goes from 0, where paint loads one image per call behind a loading bar,
 * to 1 for play and then 2 for the end screen. Keys only move a pixel cursor or record the cell
 * under it. update turns that cell into a selection or a jump, animates the jumped peg away over
 * eight ticks, scores it, recomputes the arrow hints, tests whether any jump is left and counts
 * down a two-minute clock. paint draws from the shared board array and flags; besides drawing, it
 * only loads images, moves the loading bar and counts title frames.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主要界面
 */

public final class PegSolitaireScreen implements GameData
{
	//字体
	private Font font;
	
	//游戏的画面状态
	private int state = 0;
	
	/**
	 * Every image starts null and is filled by the loading branch of paint, in the order of its
	 * else-if chain; releaseImages sets them all back to null.
	 */
	private Image border1Image,border2Image,arrowUpImage,arrowDownImage,pieceImage,pieceSelectedImage,arrowLeftImage,
				  arrowRightImage,pauseImage,boardImage,winTitleImage,loseTitleImage,smokeImage1,smokeImage2,smokeImage3,
				  transformImage1,transformImage2;
	
	//动画帧
	private byte animFrame = 1;
	/**
	 * pieceFrame cycles 0..6 in update; paint shows border1Image for 0..2 and border2Image for
	 * 3..6, so the cursor frame alternates over a 7-tick cycle.
	 */
	private byte pieceFrame = 0;
	/**
	 * Cycles 0..3; values 0..1 show transformImage1 and 2..3 show transformImage2.
	 */
	private byte flameFrame = 0;
	/**
	 * Counts the update ticks of the current jump, 1..8, and goes back to 0 once the jump has
	 * scored.
	 */
	private byte jumpStep = 0;
	/**
	 * Rises from 0 to 1 when the first jump finishes and stays there until reset; the
	 * no-moves-left test runs only at 1.
	 */
	private byte stage = 0;
	/**
	 * Counts the paints the win title has been drawn; it shows only while the counter is below 45.
	 */
	public byte winAnim = 0;
	/**
	 * Also advanced by update on every tick in state 1 once the clock reads 0:00.
	 */
	public byte loseAnim = 0;
	private byte clearCount = 0;
	
	//棋盘数据：0-空位，1-棋子，2-被跳过的棋子，3~5-烟雾动画，9-棋盘外
	private byte[][] board = 
	{
		{9,9,1,1,1,9,9},
		{9,9,1,1,1,9,9},
		{1,1,1,1,1,1,1},
		{1,1,1,0,1,1,1},
		{1,1,1,1,1,1,1},
		{9,9,1,1,1,9,9},
		{9,9,1,1,1,9,9}
	};
	
	//标志位
	private boolean jumping = false;
	
	/**
	 * Recomputed by update for the selected peg on each tick; paint draws one arrow for each true
	 * flag, placed from selX and selY.
	 */
	private boolean canJumpUp = false,canJumpDown = false,canJumpLeft = false,canJumpRight = false; //标识是否可以填满这些空位
	/**
	 * Set by update when, after the first jump, no peg has a neighbouring peg with an empty cell
	 * beyond it; it moves state to 2.
	 */
	private boolean won = false; //标识是否赢了
	/**
	 * Set when the clock reaches 0:00 or on the give-up key; once set, the select key no longer
	 * changes cursorRow and cursorCol.
	 */
	private boolean lost = false; //标识是否输了
	/**
	 * Stays true only while every peg lies on row 3 or column 3.
	 */
	private boolean stuck = false;
	
	//坐标
	private int cursorX = 57,cursorY = 14; //选框的坐标
	/**
	 * Mapped as row = (cursorY - 14) / 21 and col = (cursorX - 57) / 21 + 2, so the start position
	 * 57,14 is row 0, col 2 and cursorX 15 is col 0.
	 */
	private int cursorRow = 0,cursorCol = 0; //框选棋子在二维数组中的位置
	
	/**
	 * Starts at 0,0, an off-board cell whose neighbours are also 9, so no jump can start before a
	 * peg is selected.
	 */
	private int selRow = 0,selCol = 0; //选中棋子的位置
	/**
	 * The empty cell last chosen while no jump was animating.
	 */
	private int targetRow = 0,targetCol = 0;
	/**
	 * The cell whose peg is being removed; update writes codes 2..5 into it and then 0.
	 */
	private int jumpedRow = 0,jumpedCol = 0;
	
	/**
	 * Derived from selRow and selCol with the same mapping as the cursor, so the arrows follow the
	 * selected peg, not the cursor.
	 */
	private int selX = 0,selY = 0; //箭头的位置
	
	//分数,循环变量和计时
	private int minutes = 2,tensSeconds = 0,seconds = 0;
	/**
	 * Rises by 2 for each finished jump.
	 */
	public int score = 0;
	private int moveCount = 0;
	
	/**
	 * Cycles 1..30 while the clock runs; the seconds digit drops at 15 and at 30.
	 */
	private int blinkCounter = 1;
	
	
	private byte loadingIndex = 0; //加载进度条的索引
	private byte loadingTick = 0;  //加载动画的计时

    /**
     * Keeps the font that paint sets on every call; the images are loaded later by paint while
     * state is 0.
     */
    public PegSolitaireScreen(Font font)
    {
        this.font = font;
    }
	
	/**
	 * 绘制
	 */
	public final void paint(Graphics paramGraphics)
	{
        // Clears the 240x320 area to white on each paint before the current state draws over it.
        paramGraphics.setFont(font);
        paramGraphics.setColor(0xffffff);
        paramGraphics.fillRect(0, 0, 240, 320);
		// Any state other than 0, 1 or 2 draws only the white fill.
		switch(state)
		{
			case 0:
				paramGraphics.setColor(0x000000);
                paramGraphics.fillRect(0, 0, 240, 320);
				
				//加载动画
				paramGraphics.setColor(0x555555);
				// Five grey segments 17 px apart from x 79; the segment at loadingIndex is then
				// redrawn red.
				for(int i = 0; i < 5; i++)
				{
					paramGraphics.fillRect(79 + i * 17, 212, 15, 5);
				}
				paramGraphics.setColor(0xaa2222);
				paramGraphics.fillRect(79 + loadingIndex * 17, 212, 15, 5);
				
				if(++loadingTick == 3)
				{
					// The post-increment runs before the ternary reads loadingIndex, so 0..3 advance
					// to 1..4 and 4 wraps to 0; with loadingTick resetting at 3, the highlight moves
					// one segment every 3 frames.
					loadingIndex = (byte)(loadingIndex++ < 4 ? loadingIndex : 0); 
                    loadingTick = 0;
				}
				
				//加载资源
				try
				{
					// Each paint loads at most one image: the chain picks the first null field in
					// order, so the bar animates between loads. If a load throws, that field stays
					// null and the same image is tried again on the next paint, so state stays 0
					// while it keeps failing.
					if(border1Image == null)
					{
						border1Image = Image.createImage("/MainGame/border1.png");
					}
					else if(border1Image != null && border2Image == null)
					{
						border2Image = Image.createImage("/MainGame/border2.png");
					}
					else if(border2Image != null && arrowUpImage == null)
					{
						arrowUpImage = Image.createImage("/MainGame/jiantou1.png");
					}
					else if(arrowUpImage != null && arrowDownImage == null)
					{
						arrowDownImage = Image.createImage("/MainGame/jiantou2.png");
					}
					else if(arrowDownImage != null && arrowLeftImage == null)
					{
						arrowLeftImage = Image.createImage("/MainGame/jiantou3.png");
					}
					else if(arrowLeftImage != null && arrowRightImage == null)
					{
						arrowRightImage = Image.createImage("/MainGame/jiantou4.png");
					}
					else if(arrowRightImage != null && loseTitleImage == null)
					{
						loseTitleImage = Image.createImage("/MainGame/lose_title.png");
					}
					else if(loseTitleImage != null && pauseImage == null)
					{
						pauseImage = Image.createImage("/MainGame/pause.png");
					}
					else if(pauseImage != null && boardImage == null)
					{
						boardImage = Image.createImage("/MainGame/qipan.png");
					}
					else if(boardImage != null && winTitleImage == null)
					{
						winTitleImage = Image.createImage("/MainGame/win_title.png");
					}
					else if(winTitleImage != null && smokeImage1 == null)
					{
						smokeImage1 = Image.createImage("/MainGame/yanwu1.png");
					}
					else if(smokeImage1 != null && smokeImage2 == null)
					{
						smokeImage2 = Image.createImage("/MainGame/yanwu2.png");
					}
					else if(smokeImage2 != null && smokeImage3 == null)
					{
						smokeImage3 = Image.createImage("/MainGame/yanwu3.png");
					}
					else if(smokeImage3 != null && transformImage1 == null)
					{
						transformImage1 = Image.createImage("/MainGame/zhuanxing1.png");
					}
					else if(transformImage1 != null && transformImage2 == null)
					{
						transformImage2 = Image.createImage("/MainGame/zhuanxing2.png");
					}
					else if(transformImage2 != null && pieceSelectedImage == null)
					{
						pieceSelectedImage = Image.createImage("/MainGame/qizi2.png");
					}
					else if(pieceSelectedImage != null && pieceImage == null)
					{
						pieceImage = Image.createImage("/MainGame/qizi.png");
					}
					else
					{
						// Reached only when every image field in the chain is non-null.
						loadingTick = 0;
                        loadingIndex = 0;
						
						//进入游戏
						state = 1;
					}
				}
				catch(IOException ioe)
				{
					ioe.printStackTrace();
				}
				break;
			case 1:
				//绘制游戏画面
				paramGraphics.drawImage(boardImage, 0, 0, 0);
				
				// Pegs and smoke go over the board image and under the cursor border and arrows.
				// The border is drawn at cursorX + 31, cursorY + 55, 2 px left of and 3 px above
				// the peg of the same cell: for row 0, col 2 the cursor is 57,14, the border lands
				// at 88,69 and the peg at 90,72.
				drawBoard(paramGraphics);
				
				//绘制外边框
				if(pieceFrame >= 0 && pieceFrame <= 2)
					paramGraphics.drawImage(border1Image, cursorX + 31, cursorY + 55, 0);
				else
					paramGraphics.drawImage(border2Image, cursorX + 32, cursorY + 56, 0);
				
				//绘制火焰边框
				if(flameFrame >= 0 && flameFrame <= 1)
					paramGraphics.drawImage(transformImage1, cursorX + 34, cursorY + 58, 0);
				else
					paramGraphics.drawImage(transformImage2, cursorX + 36, cursorY + 60, 0);
				
				//绘制箭头
				if(this.canJumpUp)
					paramGraphics.drawImage(arrowUpImage, selX + 37, selY + 25, 0);
				if(this.canJumpDown)
					paramGraphics.drawImage(arrowDownImage, selX + 37, selY + 65, 0);
				if(this.canJumpLeft)
					paramGraphics.drawImage(arrowLeftImage, selX, selY + 63, 0);
				if(this.canJumpRight)
					paramGraphics.drawImage(arrowRightImage, selX + 40, selY + 63, 0);
				
				//显示分数和计时
				paramGraphics.setColor(0xffff00);
				// Each clock part is a single digit drawn at its own fixed x, which keeps m:ss
				// aligned.
				paramGraphics.drawString("" + score, 60, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + moveCount, 130, 305, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + minutes, 206, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString(":", 212, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + tensSeconds, 218, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + seconds, 226, 285, Graphics.HCENTER | Graphics.TOP);
				break;
			// Same drawing as play, plus the win or lose title; update does nothing in this state,
			// so the board stays still.
			case 2:
				//绘制游戏画面
				paramGraphics.drawImage(boardImage, 0, 0, 0);
				
				drawBoard(paramGraphics);
				
				//绘制外边框
				if(pieceFrame >= 0 && pieceFrame <= 2)
					paramGraphics.drawImage(border1Image, cursorX + 31, cursorY + 55, 0);
				else
					paramGraphics.drawImage(border2Image, cursorX + 32, cursorY + 56, 0);
				
				//绘制火焰边框
				if(flameFrame >= 0 && flameFrame <= 1)
					paramGraphics.drawImage(transformImage1, cursorX + 34, cursorY + 58, 0);
				else
					paramGraphics.drawImage(transformImage2, cursorX + 36, cursorY + 60, 0);
				
				//绘制箭头
				if(this.canJumpUp)
					paramGraphics.drawImage(arrowUpImage, selX + 37, selY + 25, 0);
				if(this.canJumpDown)
					paramGraphics.drawImage(arrowDownImage, selX + 37, selY + 65, 0);
				if(this.canJumpLeft)
					paramGraphics.drawImage(arrowLeftImage, selX, selY + 63, 0);
				if(this.canJumpRight)
					paramGraphics.drawImage(arrowRightImage, selX + 40, selY + 63, 0);
				
				//显示分数和计时
				paramGraphics.setColor(0xffff00);
				paramGraphics.drawString("" + score, 60, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + moveCount, 130, 305, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + minutes, 206, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString(":", 212, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + tensSeconds, 218, 285, Graphics.HCENTER | Graphics.TOP);
				paramGraphics.drawString("" + seconds, 226, 285, Graphics.HCENTER | Graphics.TOP);
				
				//赢了
				if(won && winAnim < 45)
				{
					// Counted per paint, so the title disappears after 45 paints; reset sets it
					// back to 0.
					winAnim++;
					paramGraphics.drawImage(winTitleImage, 88, 60, Graphics.HCENTER | Graphics.TOP);
				}
				//输了
				if(lost && loseAnim < 45)
				{
					// loseAnim may already be raised by update's clock-out branch, which shortens
					// how long this title shows.
					loseAnim++;
					paramGraphics.drawImage(loseTitleImage, 88, 40, Graphics.HCENTER | Graphics.TOP);
				}
				break;
		}
	}
	
	/**
	 * 绘制棋盘
	 */
	private final void drawBoard(Graphics paramGraphics)
	{
		// Cells are drawn at 21 px steps from 48,72. Values 1 and 2 use the peg images, 3 to 5 use
		// the smoke images with their own offsets, and 0 and 9 draw nothing.
		for(int i = 0; i < 7; i++)
		{
			for(int j = 0; j < 7; j++)
			{
				switch(board[i][j])
				{
					case 1:
						paramGraphics.drawImage(pieceImage, 48 + j * 21, 72 + i * 21, 0);
						break;
					case 2:
						paramGraphics.drawImage(pieceSelectedImage, 48 + j * 21, 72 + i * 21, 0);
						break;
					case 3:
						paramGraphics.drawImage(smokeImage1, 43 + j * 21, 65 + i * 21, 0);
						break;
					case 4:
						paramGraphics.drawImage(smokeImage2, 43 + j * 21, 67 + i * 21, 0);
						break;
					case 5:
						paramGraphics.drawImage(smokeImage3, 41 + j * 21, 67 + i * 21, 0);
						break;
				}
			}
		}
	}
	
	
	/**
	 * 重置游戏
	 */
	public final void reset()
	{
        // Puts every game field back to its start value and sets state 1 directly, with no loading
        // pass; the loading bar fields are left as they are.
        animFrame = 1;
        pieceFrame = 0;
        flameFrame = 0;
		jumpStep = 0;
		stage = 0;
        winAnim = 0;
        loseAnim = 0;
		clearCount = 0;
		
		//棋盘数据：0-空位，1-棋子，2-被跳过的棋子，3~5-烟雾动画，9-棋盘外
		board = new byte[][]
		{
			{9,9,1,1,1,9,9},
			{9,9,1,1,1,9,9},
			{1,1,1,1,1,1,1},
			{1,1,1,0,1,1,1},
			{1,1,1,1,1,1,1},
			{9,9,1,1,1,9,9},
			{9,9,1,1,1,9,9}
		};
		
		//坐标
		cursorX = 57;
		cursorY = 14;
		
		cursorRow = 0;
		cursorCol = 0;
		selRow = 0;
		selCol = 0;
		
		targetRow = 0;
		targetCol = 0;
		
		jumpedRow = 0;
		jumpedCol = 0;
	
		selX = 0;
		selY = 0;
		
		minutes = 2;
		tensSeconds = 0;
		seconds = 0;
		
		score = 0;
        moveCount = 0;
		
		blinkCounter = 1;
		
		//标识位
		jumping = false;
		canJumpUp = false; 
		canJumpDown = false;
		canJumpLeft = false;
		canJumpRight = false;
		won = false;
		lost = false; 
		stuck = false;
		
		// paint draws the images as soon as state is 1, so they must still be loaded; drawImage
		// throws NullPointerException for a null image.
		this.state = 1;
	}
	
	
	/**
	 * 更新数据
	 */
	public final void update()
	{
		// Only state 1 does anything, so the board and clock stay still in states 0 and 2.
		switch(state)
		{
			case 1:
				//棋子向上下左右边框的动画
				if(animFrame < 16)
					animFrame++;
				else
					animFrame = 1;
				
				if(pieceFrame < 6)
					pieceFrame++;
				else
					pieceFrame = 0;
				
				if(flameFrame < 3)
					flameFrame++;
				else
					flameFrame = 0;
				
				//跳跃：移动一个选中的子，跳过被跳过的子
				if(board[cursorRow][cursorCol] == 1)
				{
					// A peg under the last chosen cell becomes the selection on each tick. After a
					// jump the cursor cell holds the landed peg, so the next tick selects it for a
					// follow-up jump.
					selRow = cursorRow;
					selCol = cursorCol;
					
					selX = (selCol - 2) * 21 + 57;
					selY = (selRow * 21) + 14;
				}
				
				// A target chosen while a jump still animates waits until that jump has scored.
				if(board[cursorRow][cursorCol] == 0 && !jumping)
				{
					// Each direction tests the row or column, then the distance of 2, before it
					// reads the middle cell; && stops early, so the middle index is read only when
					// it lies between two cells inside the array. The source is cleared and the
					// target filled at once, and the middle peg stays 1 until the jump block later
					// in this tick marks it 2.
					targetRow = cursorRow;
					targetCol = cursorCol;
					
					//向右
					if(targetRow == selRow &&
						targetCol - selCol == 2 &&
						board[selRow][selCol + 1] == 1)
					{
						board[selRow][selCol] = 0;
						
						jumping = true;
						
						jumpedRow = selRow;
						jumpedCol = selCol + 1;
						
						board[targetRow][targetCol] = 1;
					}
					
					//向左
					if(targetRow == selRow &&
						selCol - targetCol == 2 &&
						board[selRow][selCol - 1] == 1)
					{
						board[selRow][selCol] = 0;
						
						jumping = true;
						
						jumpedRow = selRow;
						jumpedCol = selCol - 1;
						
						board[targetRow][targetCol] = 1;
					}
					
					//向上
					if(targetCol == selCol &&
						selRow - targetRow == 2 &&
						board[selRow - 1][selCol] == 1)
					{
						board[selRow][selCol] = 0;
						
						jumping = true;
						
						jumpedRow = selRow - 1;
						jumpedCol = selCol;
						
						board[targetRow][targetCol] = 1;
					}
					
					//向下
					if(targetCol == selCol &&
						targetRow - selRow == 2 &&
						board[selRow + 1][selCol] == 1)
					{
						board[selRow][selCol] = 0;
						
						jumping = true;
						
						jumpedRow = selRow + 1;
						jumpedCol = selCol;
						
						board[targetRow][targetCol] = 1;
					}
				}
				
				
				//跳跃
				if(jumping)
				{
					// Tick 1 marks the jumped cell 2, ticks 2-3 write 5, ticks 4-5 write 3, ticks
					// 6-7 write 4, and tick 8 empties it and scores. Codes 2..5 are neither 0 nor
					// 1, so while the cell animates, no selection, target or arrow test treats it
					// as a peg or a hole.
					jumpStep++;
					
					if(jumpStep >= 0 && jumpStep <= 1)
					{
						board[jumpedRow][jumpedCol] = 2;
					}
					else if(jumpStep >= 2 && jumpStep <= 3)
					{
						board[jumpedRow][jumpedCol] = 5;
					}
					else if(jumpStep >= 4 && jumpStep <= 5)
					{
						board[jumpedRow][jumpedCol] = 3;
					}
					else if(jumpStep >= 6 && jumpStep <= 7)
					{
						board[jumpedRow][jumpedCol] = 4;
					}
					else if(jumpStep >= 8)
					{
						board[jumpedRow][jumpedCol] = 0;
						
						// Scored once per jump, because jumpStep is reset at the end of this same
						// tick.
						score += 2;
                        moveCount++;
						
						//第一阶段
						if(stage <= 0)
						{
							stage++;
						}
					}
					
					if(jumpStep == 8)
					{
						jumpStep = 0;
						jumping = false;
					}
				}
				
				//判断是否可以填满箭头
				if(selRow >= 2)
				{
					// A direction is tested only when the cell two steps away is inside the array.
					// Out of range, the flag keeps its old value, which the edge overrides below
					// clear.
					if(board[selRow - 2][selCol] == 0 &&
						board[selRow - 1][selCol] == 1)
						canJumpUp = true;
					else
						canJumpUp = false;
				}
				
				if(selRow <= 4)
				{
					if(board[selRow + 2][selCol] == 0 &&
						board[selRow + 1][selCol] == 1)
						canJumpDown = true;
					else
						canJumpDown = false;
				}
				
				if(selCol >= 2)
				{
					if(board[selRow][selCol - 2] == 0 &&
						board[selRow][selCol - 1] == 1)
						canJumpLeft = true;
					else
						canJumpLeft = false;
				}
				
				if(selCol <= 4)
				{
					if(board[selRow][selCol + 2] == 0 &&
						board[selRow][selCol + 1] == 1)
						canJumpRight = true;
					else
						canJumpRight = false;
				}
				
				// Forces the flags off at the edges, so a value left from a previous selection
				// cannot show an arrow off the board.
				if(selCol == 5 || selCol == 6)
				{
					canJumpRight = false;
				}
				
				if(selCol == 1 || selCol == 0)
				{
					canJumpLeft = false;
				}
				
				if(selRow == 1 || selRow == 0)
				{
					canJumpUp = false;
				}
				
				if(selRow == 5 || selRow == 6)
				{
					canJumpDown = false;
				}
				
				//检查棋子的分布
				// Any one peg off the centre row and column clears the flag for the whole board.
				stuck = true;
				
				for(int i = 0; i < 7; i++)
				{
					for(int j = 0; j < 7; j++)
					{
						if(board[i][j] == 1 && i != 3 && j != 3)
						{
							stuck = false;
						}
					}
				}
				
				//第二阶段
				// Only between jumps: the jumped cell is neither a peg nor empty until it clears.
				if(stage == 1 && !jumping)
				{
					// won starts true and is cleared by any peg that still has a jump up, down,
					// left or right, so it ends true only when no move is left. The i and j guards
					// keep i ± 2 and j ± 2 inside the array.
					won = true;
					
					for(int i = 0; i < 7; i++)
					{
						for(int j = 0; j < 7; j++)
						{
							if(board[i][j] == 1)
							{
								if(i >= 2)
								{
									if(board[i - 1][j] == 1 &&
										  board[i - 2][j] == 0)
									{
										won = false;
									}
								}
								
								if(i <= 4)
								{
									if(board[i + 1][j] == 1 &&
											board[i + 2][j] == 0)
									{
										won = false;
									}
								}
								
								if(j >= 2)
								{
									if(board[i][j - 1] == 1 &&
										  board[i][j - 2] == 0)
									{
										won = false;
									}
								}
								
								if(j <= 4)
								{
									if(board[i][j + 1] == 1 &&
										board[i][j + 2] == 0)
									{
										won = false;
									}
								}
							}
						}
					}
					
					if(won && stuck && clearCount == 0)
					{
						clearCount++;
					}
				}
				
				//输赢判断
				if(won)
				{
					// The break also skips the clock for this tick, and state 2 keeps update idle
					// after that.
					state = 2;
					break;
				}
				
				//计时
				// Every digit, 0 included, shows for a full step before it borrows.
				if(seconds <= 9 && (seconds > 0 || minutes != 0 || tensSeconds != 0))
				{
					if(blinkCounter < 30)
						blinkCounter++;
					else
						blinkCounter = 1;
					
					// blinkCounter starts at 1, so the first decrement comes after 14 ticks and
					// each later one 15 ticks apart.
					if(blinkCounter % 15 == 0)
						seconds--;
				}
				
				// This borrows when the seconds digit steps below 0. For example, 2:00 becomes 1:59,
				// 1:00 becomes 0:59 and 0:10 becomes 0:09. At 0:00 there is nothing to borrow.
				if(seconds < 0 && (minutes != 0 || tensSeconds != 0))
				{
					if(tensSeconds == 0 && seconds < 0 && minutes > 0)
					{
						minutes--;
					}
					
					if(tensSeconds == 0)
					{
						tensSeconds = 5;
					}
					else
					{
						tensSeconds--;
					}
					
					seconds = 9;
				}
				
				// At 0:00 the countdown and the borrow both stop. state stays 1, so lost is set
				// again and loseAnim rises on every later tick.
				if(minutes == 0 && tensSeconds == 0 && seconds == 0)
				{
					lost = true;
					loseAnim++;
				}
				break;
		}
	}
	
	
	/**
	 * 按键处理
	 */
	public final void handleKey(int key)
	{
		// Only state 1 takes keys. Direction keys move cursorX or cursorY by one 21 px cell, and
		// the select key only records the cell; update acts on it in its next tick.
		switch(state)
		{
			case 1:
				switch(key)
				{
					//确定键：选择光标处的格子
					case -5:
						// Ignored once lost is set, so no new cell can be chosen after the clock
						// runs out.
						if(!lost)
						{
							cursorRow = (cursorY - 14) / 21;
							cursorCol = (cursorX - 57) / 21 + 2;
						}
							
						break;
					//光标下移
					case -2:
						// Columns 0-1 and 5-6 (cursorX 15..36 and 120..141) exist only in rows
						// 2-4, so there the cursor moves down only from cursorY 56 or 77. Columns
						// 2-4 go down to row 6 at cursorY 140. The two x ranges do not overlap, so
						// at most one test applies.
						if((cursorX >= 15 && cursorX <= 36 ||
							cursorX >= 120 && cursorX <= 141)
							&& cursorY <= 77)
						{
							cursorY += 21;
						}
						if(cursorX >= 57 && cursorX <= 99 &&
							cursorY <= 119)
						{
							cursorY += 21;
						}
						break;
					//光标右移
					case -4:
						// Rows 0-1 and 5-6 reach only columns 2-4, so x stops at 99; rows 2-4
						// reach column 6 at cursorX 141.
						if((cursorY >= 14 && cursorY <= 35 ||
								cursorY >= 119 && cursorY <= 140)
								&& cursorX <= 78)
						{
							cursorX += 21;
						}
						if(cursorY >= 56 && cursorY <= 98 &&
							cursorX <= 120)
						{
							cursorX += 21;
						}
						break;
					//光标上移
					case -1:
						// Mirrors the down move: side columns stop at cursorY 56 and middle
						// columns at 14.
						if((cursorX >= 15 && cursorX <= 36 ||
								cursorX >= 120 && cursorX <= 141)
								&& cursorY >= 77)
						{
							cursorY -= 21;
						}
						if(cursorX >= 57 && cursorX <= 99 &&
							cursorY >= 35)
						{
							cursorY -= 21;
						}
						break;
					//光标左移
					case -3:
						// Mirrors the right move: outer rows stop at cursorX 57 and middle rows at
						// 15.
						if((cursorY >= 14 && cursorY <= 35 ||
								cursorY >= 119 && cursorY <= 140)
								&& cursorX >= 78)
						{
							cursorX -= 21;
						}
						if(cursorY >= 56 && cursorY <= 98 &&
							cursorX >= 36)
						{
							cursorX -= 21;
						}
						break;
					//放弃本局
					case -7:
						// Giving up zeroes the clock and goes straight to the end screen, where
						// the lose title shows.
						lost = true;
						
						minutes = 0;
						tensSeconds = 0;
						seconds = 0;
                        state = 2;
						break;
				}
				break;
		}
	}


    /**
     * Drops every image reference and asks the VM to collect. state is left unchanged, and paint
     * loads images only while state is 0.
     */
    public final void releaseImages() {
        border1Image = null;
        border2Image = null;
        arrowUpImage = null;
        arrowDownImage = null;
        pieceImage = null;
        pieceSelectedImage = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        pauseImage = null;
        boardImage = null;
        winTitleImage = null;
        loseTitleImage = null;
        smokeImage1 = null;
        smokeImage2 = null;
        smokeImage3 = null;
        transformImage1 = null;
        transformImage2 = null;
        System.gc();
    }

    /**
     * Reports the flag update sets when no jump is left; reset clears it.
     */
    public final boolean isWon() {
        return won;
    }

    /**
     * True after the clock runs out or after the give-up key.
     */
    public final boolean isLost() {
        return lost;
    }
}
