/*
 * Runs a 3x3 memory game: each level makes level+2 random digits from 1 to 9, replays them by
 * lighting grid cells, then compares them with the digits the player keys in. The byte state
 * drives the cycle: 0 countdown, 1 replay, 2 go image, 3 input, 4 result, 5 continue prompt.
 * render draws every frame and also counts frames for states 0, 2 and 4, while advance counts
 * frames for state 1. handleKey stores a digit or submits the answer, advanceInput moves to the
 * next slot, and onAction handles the soft key reply and sets finished when play ends.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements GameData 
{
	public final void render(Image bkImg, Image gridBkImg, 
			Image gridImg, Image[] gridNumbers, Image numbers, Image countdownImg, Image goImg, Image statusImg, Graphics g)
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		g.drawImage(bkImg, 0, 0, Graphics.TOP|Graphics.LEFT);
		
		// 绘制九宫格背景
		for (byte row = 0; row < 3; row++) 
		{
			for (byte col = 0; col < 3; col++) 
			{
				// Cell centres step by cell width plus 5 pixels around (120,160): column 0 is at
				// 120-w-5, column 1 at 120 and column 2 at 120+w+5. The row step also uses the
				// width.
				g.drawImage(gridBkImg, 120 - gridBkImg.getWidth() - 5 + (gridBkImg.getWidth() + 5) * col, 
						160 - gridBkImg.getHeight() - 5 + (gridBkImg.getWidth() + 5) * row, Graphics.HCENTER|Graphics.VCENTER);
			}

		}
		
		if (showInput == true) 
		{
			// Digit n lights the cell at row (n-1)/3 and column (n-1)%3. A value of 0, set on
			// submit, matches no case, so no cell is lit.
			switch (currentInput) 
			{
			case 1:
				drawCell(gridBkImg, gridImg, g, 0, 0);
				break;
			case 2:
				drawCell(gridBkImg, gridImg, g, 0, 1);
				break;
			case 3:
				drawCell(gridBkImg, gridImg, g, 0, 2);
				break;
			case 4:
				drawCell(gridBkImg, gridImg, g, 1, 0);
				break;
			case 5:
				drawCell(gridBkImg, gridImg, g, 1, 1);
				break;
			case 6:
				drawCell(gridBkImg, gridImg, g, 1, 2);
				break;
			case 7:
				drawCell(gridBkImg, gridImg, g, 2, 0);
				break;
			case 8:
				drawCell(gridBkImg, gridImg, g, 2, 1);
				break;
			case 9:
				drawCell(gridBkImg, gridImg, g, 2, 2);
				break;
			}
		}
		
		for (byte row = 0; row < 3; row++) 
		{
			for (byte col = 0; col < 3; col++) 
			{
				// The digit images are drawn after the highlight so they stay on top of it.
				g.drawImage(gridNumbers[(row * 3 + col)], 120 - gridBkImg.getWidth() - 5 + (gridBkImg.getWidth() + 5) * col, 
						160 - gridBkImg.getHeight() - 5 + (gridBkImg.getWidth() + 5) * row, Graphics.HCENTER|Graphics.VCENTER);
			}

		}
		drawLevel(g, numbers);
		
		drawScore(g, numbers);
		
		// 以下为状态SWICH
		switch (state) 
		{
			// 关卡开始动画，每20帧切换一格
			case 0:
			{
				frameCounter++;
				
				if(frameCounter < 20)
				{
					// The countdown image holds three equal slices. Frames 1 to 19 show the
					// rightmost slice (source x 2w/3), then the middle one, then the leftmost. The
					// x position 120-w/6 centres a slice of width w/3. At frame 60 the replay
					// state starts.
					GraphicsHelper.drawImageClipped(120-countdownImg.getWidth()/6, 160-countdownImg.getHeight()/2, countdownImg.getWidth()/3, 
							countdownImg.getHeight(), countdownImg.getWidth()/3<<1, 0, 
							countdownImg,g);
				}
				else if(frameCounter < 40)
				{
					GraphicsHelper.drawImageClipped(120-countdownImg.getWidth()/6, 160-countdownImg.getHeight()/2, countdownImg.getWidth()/3, 
							countdownImg.getHeight(),  countdownImg.getWidth()/3, 0, 
							countdownImg,g);
				}
				else if(frameCounter < 60)
				{
					GraphicsHelper.drawImageClipped(120-countdownImg.getWidth()/6, 160-countdownImg.getHeight()/2, countdownImg.getWidth()/3, 
							countdownImg.getHeight(),  0, 0, 
							countdownImg,g);
				}
				else
				{
					frameCounter = 0;
					state = 1;
				}
				break;
			}
			// 数字演示完毕后的提示
			case 2:
				frameCounter++;
				g.drawImage(goImg, 120, 160, Graphics.HCENTER|Graphics.VCENTER);

				if (frameCounter >= 20) 
				{
					frameCounter = 0;
					state = 3;
				}
				break;
			// 用户输入中
			case 3:
			{
				g.setFont(font);
				g.setColor(0xffffff);

				// 将"完成数："输出
				String levelLabel = "当前关：";

				// The label's x adds the width of the level label and the level number so it
				// follows the header that drawLevel drew.
				g.drawString("完成数：", 20 + GraphicsHelper.stringWidth(levelLabel, font)
						+ GraphicsHelper.numberWidth(level, 10, numbers), 15 - font.getHeight()
						/ 2, Graphics.TOP|Graphics.LEFT);
				// 输出已输入的数字个数
				drawer.drawNumber(inputCount, 20 + GraphicsHelper.stringWidth(levelLabel+"完成数：", font)
						+ GraphicsHelper.numberWidth(level, 10, numbers), 15 - numbers.getHeight()
						/ 2, 10, numbers, g);

				g.drawString("/", 20 + GraphicsHelper.stringWidth(levelLabel+"完成数：", font)
						+ GraphicsHelper.numberWidth(level, 10, numbers)
						+ GraphicsHelper.numberWidth(inputCount, 10, numbers), 15 - font.getHeight()
						/ 2, Graphics.TOP|Graphics.LEFT);
				// 输出本关需要输入的数字个数
				drawer.drawNumber(this.numbers.length, 20 + GraphicsHelper.stringWidth(levelLabel+"完成数：/", font)
						+ GraphicsHelper.numberWidth(level, 10, numbers)
						+ GraphicsHelper.numberWidth(inputCount, 10, numbers), 15 - numbers.getHeight()
						/ 2, 10, numbers, g);
			}
			break;
			// 显示本次结果
			case 4:
			{
				frameCounter++;
				// statusImg holds two halves stacked vertically. result 0 picks the top half and 1
				// the bottom, and y = 160-h/4 centres the chosen half.
				GraphicsHelper.drawImageClipped(120-statusImg.getWidth()/2, 160-statusImg.getHeight()/4, statusImg.getWidth(),
						statusImg.getHeight()/2, 0, result*statusImg.getHeight()/2, 
						statusImg, g);
				if(frameCounter >= 20)
				{
					frameCounter = 0;
					state = 5;
				}
			}
			break;
			// 询问是否继续
			case 5:
			{
				
				g.setFont(font);
				g.setColor(0x555555);
				g.fillRect(0, 160 - font.getHeight()/2-5, 240, font.getHeight()+10);
				g.setColor(0xffffff);
				// A failure on the last level asks to restart, as on the others.
				if(level < 10 || result == 1)
				{
					switch(result)
					{
						case 0:
							g.drawString("是否继续闯关", 120, 160 - font.getHeight()/2, Graphics.HCENTER|Graphics.TOP);
							break;
						case 1:
							g.drawString("是否重新开始", 120, 160 - font.getHeight()/2, Graphics.HCENTER|Graphics.TOP);
							break;
					}
					// 绘制软件提示
					g.setColor(0xaaaaaa);
					g.fillRect(0, 290, 240, 30);
					g.setColor(0xffffff);
					g.drawString("是", 0, 320, Graphics.BOTTOM|Graphics.LEFT);
					g.drawString("否", 240, 320,Graphics.BOTTOM|Graphics.RIGHT);
				}
				else if(level == 10)
				{
					g.setColor(0xffffff);
					g.drawString("恭喜全部闯关成功！按任意键返回", 120, 160 - font.getHeight()/2, Graphics.HCENTER|Graphics.TOP);
				}
			}
			break;
		}
	}

	public GameScreen(Font font) 
	{
		this.font = font;
		// The helper comes from GraphicsHelper.getInstance(), and one Random is kept for every
		// level.
		drawer = GraphicsHelper.getInstance();
		random = new Random();
	}

	private static void drawCell(Image gridBkImg,
			Image gridImg, Graphics g, int row, int col) 
	{
		// 根据行列定义得出输出的位置
		g.drawImage(gridImg, 120 - gridBkImg.getWidth() - 5 + (gridBkImg.getWidth() + 5) * col, 
				160 - gridBkImg.getHeight() - 5
						+ (gridBkImg.getWidth() + 5) * row, Graphics.HCENTER|Graphics.VCENTER);
	}
	
	private void drawLevel(Graphics g, Image numbers)
	{
		g.setFont(font);
		g.setColor(0xaaaaaa);
		g.fillRect(0, 0, 240, 30);
		g.setColor(0xffffff);
		// 将"当前关："输出
		String label = "当前关：";
		g.drawString(label, 10, 15 - font.getHeight()/2, Graphics.TOP|Graphics.LEFT);
		// 输出当前关数
		drawer.drawNumber(level, GraphicsHelper.stringWidth(label, font), 15
					- numbers.getHeight() / 2, 10, numbers, g);
	}
	
	private void drawScore(Graphics g, Image numbers)
	{
		g.setFont(font);
		g.setColor(0xaaaaaa);
		g.fillRect(0, 290, 240, 30);
		g.setColor(0xffffff);
		// 将"累积分数："输出
		String label = "累积分数：";
		g.drawString(label, 10, 305 - font.getHeight()/2, Graphics.TOP|Graphics.LEFT);
		// 输出累积分数
		drawer.drawNumber(cumulativeScore, GraphicsHelper.stringWidth(label, font), 305
					- numbers.getHeight() / 2, 10, numbers, g);
	}

	/**
	 * While replaying, each call shows numbers[index]. frameCounter keeps counting across digits,
	 * so each multiple of 20 moves to the next digit. It also turns the highlight off for that
	 * frame, which splits repeated digits. After the last digit the counters reset and state
	 * becomes 2.
	 */
	public final void advance() 
	{
		if (state == 1) 
		{
			if (index < numbers.length) 
			{
				currentInput = (byte) numbers[index];
				showInput = true;
				frameCounter++;
				if (frameCounter % 20 == 0) 
				{
					index++;
					showInput = false;
				}
			} 
			else 
			{
				showInput = false;
				frameCounter = 0;
				index = 0;
				state = 2;
			}
		}
	}

	/**
	 * Starts a session at level 1 with an empty cumulative score. startScore becomes the base
	 * total that later results add to.
	 */
	public final void startLevel(int startScore) 
	{
		totalScore = startScore;
		finished = false;
		this.level = 1;
		cumulativeScore = 0;
		initLevel();
	}

	public final void handleKey(int key)
	{
		showInput = true;
		// 键盘#发送键
		if ( key == Canvas.KEY_POUND || key == -5)
		{
			currentInput = 0;
			// 检查输入是否有错误
			byte i = 0;
			for (; i < numbers.length; i++) 
			{
				if (userInput[i] != numbers[i]) 
				{
					result = 1;
					break;
				}
			}
			
			// 循环走完说明全部猜对
			if (i >= numbers.length) 
			{
				result = 0;
				// Integer percent step: with bonusRate 100 the score goes 0 -> 50 ->
				// 50+(150*50/100)=125.
				cumulativeScore += (bonusRate + cumulativeScore) * 50 / 100;
			}
			state = 4;
		} 
		else 
		{
			// Digit key codes equal their character codes, so subtracting '0' gives 0 to 9. The
			// value is stored only while a free slot remains.
			currentInput = (byte) (key - '0');
			System.out.println("input="+currentInput);
			if(inputCount  < userInput.length)
			{
				userInput[inputCount] = currentInput;
			}
		}
	}
	
	public final void advanceInput()
	{
		showInput = false;
		// The post-increment tests the old count, so the count moves up by one but stops at
		// userInput.length. With length 3 it goes 0->1->2->3->3.
		inputCount = (byte)(inputCount++ >= userInput.length?userInput.length:inputCount);
	}


	/**
	 * On a successful level 10 it adds the cumulative score plus 200 to totalScore and falls
	 * through to set finished. In other cases only the -6 and -7 soft keys do anything. On success
	 * the left key goes to the next level and the right key adds the cumulative score to the
	 * total. On failure the left key restarts at level 1 with the cumulative score cleared, and
	 * the right key ends play without adding it.
	 */
	public final void onAction(int key) 
	{
		// 通关且当前切本次输入正确，则给予200积分的奖励
		if (level == 10 && result == 0)
		{
			
			totalScore += cumulativeScore + 200;
		}
		else if(level<10 || result == 1)
		{
			switch(key)
			{
				// 左软键
				case -6:
				{
					switch(result)
					{
					case 0:
						level++;
						initLevel();
						break;
					case 1:
						level = 1;
						cumulativeScore = 0;
						initLevel();
						break;
					}
					return;
				}
				// 右软键
				case -7:
				{
					switch(result)
					{
						case 0:
							totalScore += cumulativeScore;
							finished = true;
							break;
						case 1:
							finished = true;
							break;
					}
					return;
				}
			}
			return;
		}
		else
		{
			return;
		}
		finished = true;
	}

	private void initLevel() 
	{
		// The sequence length is level+2, so 3 digits at level 1 up to 12 at level 10. userInput
		// is replaced at the same time so both arrays stay the same length.
		numbers = new int[level + 2];
		userInput = new int[level + 2];
		for (byte i = 0; i < numbers.length; i++)
		{
			// The remainder of nextInt lies between -8 and 8, and abs plus one gives 1 to 9.
			numbers[i] = Math.abs(random.nextInt()%9)+1;
		}
		for(int i=0;i<numbers.length;i++)
		{
			System.out.println("curNum"+i+"="+numbers[i]);
		}
		index = 0;
		state = 0;
		frameCounter = 0;
		showInput = false;
		inputCount = 0;
	}
	
	public final int getTotalScore()
	{
		return totalScore;
	}
	
	public final void setBonusRate(int bonusRate)
	{
		this.bonusRate = bonusRate;
	}
	
	private Font font;
	
	private GraphicsHelper drawer;
	
	/**
	 * The game phase, from 0 to 5 as set by render, advance, handleKey and initLevel.
	 */
	public byte state;
	
	public boolean finished = false;

	/**
	 * One frame counter is shared by every timed state and reset at each change of state.
	 */
	private int frameCounter;

	// 是否高亮当前数字所在的格子
	private boolean showInput;

	// 当前高亮的数字
	private byte currentInput;

	// 当前用户所在关
	private byte level;

	// 生成的随机数
	private int[] numbers;

	// 从0位置开始偏移的偏移量
	private byte index;

	// 用户最后的输入
	private int[] userInput;

	// 当前用户输入的数字个数
	private byte inputCount;

	// 猜对还是猜错
	private byte result;
	
	// 累积得分
	private int cumulativeScore;
	
	// 总分数
	private int totalScore;
	
	// 过关时计入累积得分的加成基数
	private int bonusRate;

	private Random random;
}
