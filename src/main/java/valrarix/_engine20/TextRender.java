package valrarix._engine20;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import valrarix._engine30.Mesh;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

/**
 * Draws a string one character quad at a time from a 16x16 glyph atlas. Widths come per character
 * code 0..255, with optional wrapping to a maximum width and height.
 */
public class TextRender {
	// Private constants
	private static final float ONE_16TH = (1.0f / 16.0f);
	private static final float ONE_32ND = (1.0f / 32.0f);

	// Property varaibles
	protected String meshName = "mesh_character";
	protected String shaderName = "type";
	protected String texName = "arial_narrow";

	// Character constants
	private static final int CHAR_TAB = 9;
	private static final int CHAR_NEWLINE = 10;
	private static final int CHAR_CARRIAGERETURN = 13;
	private static final int CHAR_SPACE = 32;

	// Private variables
	private int _animCurrentFrame = 0;
	private final float[] _charWidthList = new float[256];

	private String _text = "Text goes here...";
	private char[] _textArray = _text.toCharArray();
	private float _textPadding = 0f;
	private float _lineSpacing = 0f;
	private Vector4 color = new Vector4(1f, 1f, 1f, 1f);
	private float _textWidth, _textHeight;
	private Vector3 scale = new Vector3(1f, 1f, 1f);
	private float _maxTextWidth = 0f;
	private float _maxTextHeight = 0f;

	public TextRender(String textString, String fontTexAndWidthName,
			float fontImageWidth, float maxTextWidth, float maxTextHeight,
			Context context) {
		// Read the font widths
		boolean success = readFontWidths(fontTexAndWidthName, fontImageWidth, context);
		if (!success) {
			Log.v("KF Engine", "ERROR: Failed to read font widths!");
			for (int kk = 0; kk < _charWidthList.length; kk++) {
				// The fallback width applies to every character; widths already parsed before a
				// failure are overwritten too.
				_charWidthList[kk] = (0.9411765f); // Set to 16/17
			}
		}
		// Set variables
		_maxTextWidth = maxTextWidth;
		_maxTextHeight = maxTextHeight;
		setText(textString);
		// The same name serves as both the width resource and the texture.
		texName = fontTexAndWidthName;
	}

	public TextRender(String textString, String fontTexAndWidthName,
			float fontImageWidth, Context context) {
		// Read the font widths
		boolean success = readFontWidths(fontTexAndWidthName, fontImageWidth, context);
		if (!success) {
			Log.v("KF Engine", "ERROR: Failed to read font widths!");
			for (int kk = 0; kk < _charWidthList.length; kk++) {
				_charWidthList[kk] = (0.9411765f); // Set to 16/17
			}
		}
		// Set variables
		setText(textString);
		texName = fontTexAndWidthName;
	}

	public void precache(RenderManager rm) {
		rm.meshManager.createMeshFromFile(rm.gl, meshName);
		rm.shaderManager.createProgram(rm.gl, shaderName, "typewriter_vs", "typewriter_ps");
		rm.texManager.loadTextureFromPath(rm.gl, texName);
	}
	
	/**
	 * This rebuilds from the raw string, so newlines added by an earlier wrap are dropped. The
	 * other setters re-measure the already wrapped array.
	 */
	public void setText(String textString) {
		// Set variables
		_text = textString;
		_textArray = textString.toCharArray();

		// Get some info about the dimensions including _textWidth and
		// _textHeight
		calculateStringDimensions();
	}

	public void setScale(float x, float y, float z) {
		this.scale.set(x, y, z);
		calculateStringDimensions();
	}

	public void setSpacing(float letterSpacing, float lineSpacing) {
		_textPadding = letterSpacing;
		_lineSpacing = lineSpacing;
		calculateStringDimensions();
	}

	public void setColor(float r, float g, float b, float a) {
		color.set(r, g, b, a);
	}
	
	public void setColor(Vector4 aColor) {
		color.set(aColor);
	}

	public void setMaxTextWidth(float maxTextWidth) {
		_maxTextWidth = maxTextWidth;
		calculateStringDimensions();
	}

	public void setMaxTextHeight(float maxTextHeight) {
		_maxTextHeight = maxTextHeight;
		calculateStringDimensions();
	}

	/**
	 * Each line reads "code=pixelWidth"; lines without '=' are ignored. The width plus 0.5 is
	 * divided by the cell width: with texWidth 512 the cell is 32 px, so 15 gives 15.5/32 ≈ 0.484.
	 * A code outside 0..255 or a bad number throws, which is caught, and the method returns false.
	 */
	private boolean readFontWidths(String fontWidthFilename, float texWidth, Context context) {
		Resources r = context.getResources();
		int resourceID = r.getIdentifier(fontWidthFilename, "raw", context.getPackageName());
		InputStream inputStream = null;
		try {
			if (resourceID != 0) {
				inputStream = r.openRawResource(resourceID);
				byte[] widthAssetArray = new byte[inputStream.available()];
				inputStream.read(widthAssetArray);
				String contents = new String(widthAssetArray);
				String[] allLines = contents.toLowerCase().split("\n");
				for (String line : allLines) {
					line = line.trim();
					if (line.contains("=")) {
						String[] segs = line.split("=");
						int index = Integer.parseInt(segs[0]);
						float charWidth = Float.parseFloat(segs[1]) + 0.5f;
						_charWidthList[index] = charWidth
								/ (ONE_16TH * texWidth);
					}
				}
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void render(RenderManager rm, Vector3 systemOrigin, boolean centered) {
		render(rm, systemOrigin.x, systemOrigin.y, systemOrigin.z, null, centered);
	}
	
	public void render(RenderManager rm, float originX, float originY, float originZ, boolean centered) {
		render(rm, originX, originY, originZ, null, centered);
	}
	
	/**
	 * Every character code must be below 256, or the width lookup throws.
	 */
	public void render(RenderManager rm, float originX, float originY, float originZ, Vector4 angles, boolean centered) {
		Mesh m = rm.meshManager.getMeshByName(rm.gl, meshName);
		ShaderProgram sp = rm.shaderManager.getProgram(shaderName);
		rm.bind(sp);
		sp.setSample(rm.gl, 12, 0);
		rm.texManager.bindTextureID(rm.gl, texName);
		// The model matrix is rebuilt from scratch each call: identity or the given rotation, then
		// the translation.
		if (angles == null) {
			rm.matModel.setIdentity();
		}
		else {	
			rm.matModel.createRotation(angles);
		}
		rm.matModel.translate(originX, originY, originZ);
		rm.bindTransforms();
		// Setup happens once, then one draw per character, then a clear.
		m.renderFrame_setup(rm.gl, sp, _animCurrentFrame, -1, 0f);

		// Set shader variables not external to the class
		sp.setUniform(rm.gl, 37, this.color);

		// Render!
		float currentTextWidth = 0f;
		if (centered) {
			// Centering shifts the start left by half the widest line. Each newline returns to
			// this same start.
			currentTextWidth = this.stringWidth() * -0.5f;
		}
		float startTextWidth = currentTextWidth;
		float currentTextHeight = 0f;
		float charScaledWidth = 0f;
		float xPast = 0f, yPast = 0f;
		float testScale = 0f;
		int charIndex = 0;
		// The line advance is scale.z*(1+_lineSpacing): scale.z 2 with spacing 0.25 advances 2.5.
		float baseLineSpacing = scale.z + _lineSpacing
				* (scale.z); // In this
							// case,
							// scale.z
							// is the
							// text
							// height
		float baseCharPadding = _textPadding * (scale.x); // In this case,
															// scale.x
															// is the
															// text
															// width
		for (int kk = 0; kk < _textArray.length; kk++) {
			charIndex = (int) _textArray[kk];
			// Skip characters that we don't want to display
			if ((charIndex == CHAR_NEWLINE)
					|| (charIndex == CHAR_CARRIAGERETURN)) {
				// Lines stack toward negative y.
				currentTextHeight += -baseLineSpacing;
				// We also need to add the beginning of the string first
				currentTextWidth = startTextWidth;
				continue;
			}
			// Get character scaling information
			xPast = ONE_16TH * (float) (charIndex % 16);
			yPast = ONE_16TH * (float) (charIndex / 16);
			testScale = _charWidthList[charIndex];
			charScaledWidth = (scale.x) * testScale;

			// Update position uniform
			sp.setUniform(rm.gl, 27, currentTextWidth,
					0f, currentTextHeight);
			sp.setUniform(rm.gl, 29, charScaledWidth,
					0f, scale.z);
			sp.setUniform(rm.gl, 28, (xPast + ONE_32ND),
					(yPast + ONE_32ND), testScale);

			// Render
			m.renderFrame_render(rm.gl);

			// Update scale and currentTextWidth
			currentTextWidth += charScaledWidth + baseCharPadding;
		}
		m.renderFrame_clear(rm.gl);
	}

	/**
	 * Sets _textWidth and _textHeight. When either maximum is positive, it also rewrites
	 * _textArray with inserted newlines and cuts text that would exceed the height.
	 */
	private void calculateStringDimensions() {
		int kk = 0;
		float localStringWidth, baseCharPadding, charWidth, charScaledWidth;
		float highScaledWidth = 0f, lineHeight = 1f;
		int indexChar, lookAheadIndexChar;
		baseCharPadding = _textPadding * (scale.x); // In this case, scale.x
													// is the text width
		localStringWidth = 0f;

		// Handle max limits by inserting newlines into the _text
		if ((_maxTextWidth > 0f) || (_maxTextHeight > 0f)) {
			// convert the string into a LinkedList so we can add elements
			// Recall that this is a Character LinkedList!
			LinkedList<Character> textList = new LinkedList<Character>();
			for (kk = 0; kk < _textArray.length; kk++) {
				textList.add(_textArray[kk]);
			}

			// To loop through the string, use a for loop
			// Use an inner loop to check for possible
			// spaces to wrap to
			for (kk = 0; kk < textList.size(); kk++) {
				indexChar = (int) textList.get(kk);
				// First, check for a newline or carriage return
				if ((indexChar == CHAR_NEWLINE)
						|| (indexChar == CHAR_CARRIAGERETURN)) {
					if (_maxTextHeight > 0f) {
						// If one more line would pass the maximum height, everything from this
						// newline on is dropped.
						if (((lineHeight + 1) * (scale.z))
								+ ((lineHeight + 1) * (_lineSpacing * (scale.z))) > _maxTextHeight) {
							// Remove all characters from kk on
							while (textList.size() > kk) {
								textList.remove(kk);
							}
							break;
						}
					}
					lineHeight++;
					localStringWidth = 0f;
					if (localStringWidth > highScaledWidth) {
						highScaledWidth = localStringWidth;
					}
					continue;
				}
				// Calculate scaled width
				charWidth = _charWidthList[indexChar];
				charScaledWidth = (scale.x) * charWidth;
				// Check horizontal limit
				if ((_maxTextWidth > 0f)
						&& ((localStringWidth + charScaledWidth) > _maxTextWidth)) {
					// Loop through backwards, looking for a space
					int spaceIndex = -1;
					// Searches back on the current line only, stopping at a newline, for a space
					// or tab to break at. If none is found, the break lands before the overflowing
					// character, mid-word.
					for (int jj = kk - 1; jj >= 0; jj--) {
						lookAheadIndexChar = (int) textList.get(jj);
						if ((lookAheadIndexChar == CHAR_SPACE)
								|| (lookAheadIndexChar == CHAR_TAB)) {
							spaceIndex = jj;
							break;

						} else if ((lookAheadIndexChar == CHAR_NEWLINE)
								|| (lookAheadIndexChar == CHAR_CARRIAGERETURN)) {
							break;
						}
					}
					if (spaceIndex > -1) {
						// set kk to this index, remove the space character and
						// let it continue naturally
						kk = spaceIndex;
						// The space is replaced by the newline. The loop then resumes after it
						// with the width reset, so the moved characters are measured again.
						textList.remove(kk);
					}
					// Insert a newline character
					if (_maxTextHeight > 0f) {
						if (((lineHeight + 1) * (scale.z))
								+ ((lineHeight + 1) * (_lineSpacing * (scale.z))) > _maxTextHeight) {
							// Remove all characters from kk on
							while (true) {
								if (textList.size() > kk) {
									textList.remove(kk);
								} else {
									break;
								}
							}
							break;
						}
					}
					// After a wrap, kk points at the inserted newline.
					textList.add(kk, Character.valueOf((char) CHAR_NEWLINE));
					lineHeight++;
					localStringWidth = 0f;
					// The characters after the new line are measured on the next passes
					continue;
				}
				localStringWidth += charScaledWidth + baseCharPadding;
				if (localStringWidth > highScaledWidth) {
					highScaledWidth = localStringWidth;
				}
			}
			// convert the LinkedList back to a character array
			_textArray = new char[textList.size()];
			for (kk = 0; kk < _textArray.length; kk++) {
				_textArray[kk] = textList.get(kk);
			}

		} else {
			// Perform no text wrapping
			for (kk = 0; kk < _textArray.length; kk++) {
				indexChar = (int) _textArray[kk];
				// First, check for a newline or carriage return
				if ((indexChar == CHAR_NEWLINE)
						|| (indexChar == CHAR_CARRIAGERETURN)) {
					lineHeight++;
					localStringWidth = 0f;
					if (localStringWidth > highScaledWidth) {
						highScaledWidth = localStringWidth;
					}
					continue;
				}
				// Calculate scaled width
				charWidth = _charWidthList[indexChar];
				charScaledWidth = (scale.x) * charWidth;
				localStringWidth += charScaledWidth + baseCharPadding;
				if (localStringWidth > highScaledWidth) {
					highScaledWidth = localStringWidth;
				}
			}
		}
		// We're done!
		this._textWidth = highScaledWidth - baseCharPadding;
		// lineHeight starts at 1, so empty text still has one line's height. Three lines with
		// scale.z 1 and spacing 0.5 give 4.5.
		this._textHeight = (lineHeight) * (scale.z)
				+ ((lineHeight) * (_lineSpacing * (scale.z)));
	}

	public float stringWidth() {
		return _textWidth;
	}

	public float stringHeight() {
		return _textHeight;
	}
}
