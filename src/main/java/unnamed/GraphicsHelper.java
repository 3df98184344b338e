/*
 * Draws sub-regions of images, digit strips from a ten-glyph image and translucent bordered panels
 * on a fixed 240×320 screen, and measures text and number widths. One shared instance from
 * getInstance serves drawNumber; the other helpers are static.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsHelper implements GameData {
	/**
	 * Copies the part of the image starting at (offsetX, offsetY) into the clip rectangle by
	 * drawing the whole image shifted up and left by the offsets. A null image returns before the
	 * clip is touched; otherwise the clip always ends reset to the full screen.
	 */
	public static void drawImageClipped(int clipX, int clipY, int clipWidth, int clipHeight, int offsetX, int offsetY, Image image, Graphics g) {
		if (image == null)
			return;
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		g.drawImage(image, clipX - offsetX, clipY - offsetY, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * The strip holds ten equal-width glyphs, and digit d is cut at offset d × width/10. With a
	 * 100-pixel strip, 37 draws offset 30 at baseX and offset 70 at baseX+10. A negative number
	 * makes parseInt throw on the '-' sign.
	 */
	public final void drawNumber(int number, int baseX, int baseY, int digitSpacing, Image fontImage, Graphics g) {
		for (int i = 0; i < Integer.toString(number).length(); i++) {
			drawImageClipped(baseX + i * (fontImage.getWidth() / 10), baseY, fontImage.getWidth() / 10, fontImage.getHeight(), (fontImage
					.getWidth() / 10)
					* Integer.parseInt(Integer.toString(number).substring(i, i + 1)), 0, fontImage, g);
		}
	}

	public static int stringWidth(String text, Font font) {
		return font.charsWidth(text.toCharArray(), 0, text.length());
	}

	public static int numberWidth(int number, int digitSpacing, Image fontImage) {
		return Integer.toString(number).length() * fontImage.getWidth() / 10;
	}

	public static void drawPanel(int panelX, int panelY, int panelW, int panelH, int fillColor, Graphics g) {
		// drawRGB runs with alpha processing on, so the fill blends by the colour's top byte;
		// setColor then ignores that byte, and the two round rectangles give a solid two-pixel
		// outline.
		int[] pixels = new int[panelH * panelW];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = fillColor;
		g.drawRGB(pixels, 0, panelW, panelX, panelY, panelW, panelH, true);
		g.setColor(fillColor);
		g.drawRoundRect(panelX - 1, panelY - 1, panelW + 1, panelH + 1, 10, 10);
		g.drawRoundRect(panelX - 2, panelY - 2, panelW + 3, panelH + 3, 10, 10);
	}

	private static final GraphicsHelper INSTANCE = new GraphicsHelper();

	private GraphicsHelper() {
	}

	public static GraphicsHelper getInstance() {
		return INSTANCE;
	}
}
