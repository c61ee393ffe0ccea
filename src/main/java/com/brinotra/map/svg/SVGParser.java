/*
 * Streams an SVG document through a pull parser once, drawing every shape into a Picture and
 * collecting an Area for each shape that has an id. The first svg element fixes the bounds and
 * starts the recording; any other start tag before it is rejected. Each g element pushes an
 * inherited Style onto a stack, and its end tag pops it. Each shape is drawn with the top style
 * overlaid by its own attributes. Lengths, number lists and path data are all read with
 * NumberReader.
 */
package com.brinotra.map.svg;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import com.brinotra.map.bean.Poi;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 楼层SVG解析：把SVG画成一张 Picture，并为每个带 id 的图形生成一个 Area（铺位或设施）。
 * <p>
 * 元素：svg(width、height、viewBox)，g(fill、stroke、stroke-width 由子元素继承)，
 * path(d：M/L/H/V/C/Q/Z 及小写的相对形式)，rect(x、y、width、height、rx、ry)，circle(cx、cy、r)，
 * ellipse(cx、cy、rx、ry)，polygon、polyline(points)。颜色：#rgb、#rrggbb、颜色名、none；
 * 缺省为 fill 黑色、无 stroke。其它元素和属性不处理。
 * <p>
 * Area：id 为铺位ID（与楼层数据的 mapAreaId 对应），data-type 为设施类型（Poi.TPoiType 的名字，
 * 缺省或不认识时为 none），data-name 为名称（可省，铺位名称由楼层数据给出）。
 * <p>
 * 地图范围为 (0, 0, 宽, 高)，宽高取 viewBox 的宽高，没有 viewBox 时取 width、height；
 * viewBox 的起点按 (0, 0) 处理。
 */
public class SVGParser {

	private static final String ATTR_AREA_TYPE = "data-type";
	private static final String ATTR_AREA_NAME = "data-name";

	public static SVG getSVGFromString(String svgData) throws Exception {
		// Encodes with UTF-8 because the parser is told to read the stream as UTF-8.
		return getSVGFromInputStream(new ByteArrayInputStream(svgData.getBytes("UTF-8")));
	}

	public static SVG getSVGFromResource(AssetManager assetManager, String fileName) throws Exception {
		InputStream in = assetManager.open(fileName);
		try {
			return getSVGFromInputStream(in);
		} finally {
			// The asset stream is closed even when parsing throws.
			in.close();
		}
	}

	public static SVG getSVGFromInputStream(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");

		Picture picture = null;
		Canvas canvas = null;
		RectF bounds = null;
		ArrayList<Area> areas = new ArrayList<Area>();
		// 样式栈：栈顶是当前 g 的样式
		LinkedList<Style> styles = new LinkedList<Style>();
		// A root style always stays at the bottom, so shapes outside any g still get black fill
		// and no stroke.
		styles.push(new Style());

		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// Only the first svg element starts recording. A nested svg later falls through to
				// the shape branch and is ignored.
				if ("svg".equals(name) && picture == null) {
					float w, h;
					String viewBox = parser.getAttributeValue(null, "viewBox");
					if (viewBox != null) {
						float[] vb = parseNumbers(viewBox);
						// Only the size of the viewBox is kept. For example, "10 20 300 200" gives
						// bounds (0, 0, 300, 200).
						w = vb[2];
						h = vb[3];
					} else {
						w = parseLength(parser.getAttributeValue(null, "width"));
						h = parseLength(parser.getAttributeValue(null, "height"));
					}
					bounds = new RectF(0, 0, w, h);
					picture = new Picture();
					// The recording size is rounded up, so a map 100.5 wide records 101 pixels.
					canvas = picture.beginRecording((int) Math.ceil(w), (int) Math.ceil(h));
				} else if (canvas == null) {
					throw new IllegalArgumentException("not an svg document: " + name);
				} else if ("g".equals(name)) {
					// The group's style is its parent's style with the group's own fill, stroke
					// and stroke-width on top.
					styles.push(styles.peek().with(parser));
				} else {
					Area area = new Area();
					Path path = null;
					if ("rect".equals(name)) {
						float x = attr(parser, "x"), y = attr(parser, "y");
						// Missing attributes read as 0, so a rect without width or height is
						// empty.
						RectF r = new RectF(x, y, x + attr(parser, "width"), y + attr(parser, "height"));
						float rx = attr(parser, "rx"), ry = attr(parser, "ry");
						// 只给出 rx 或 ry 之一时，另一个取相同的值
						if (rx == 0) rx = ry;
						if (ry == 0) ry = rx;
						if (rx > 0) {
							area.setRoundRectOutline(r, rx, ry);
						} else {
							area.setRectOutline(r.left, r.top, r.right, r.bottom);
						}
					} else if ("circle".equals(name)) {
						area.setCircleOutline(attr(parser, "cx"), attr(parser, "cy"), attr(parser, "r"));
					} else if ("ellipse".equals(name)) {
						float cx = attr(parser, "cx"), cy = attr(parser, "cy");
						float rx = attr(parser, "rx"), ry = attr(parser, "ry");
						area.setOvalOutline(new RectF(cx - rx, cy - ry, cx + rx, cy + ry));
					} else if ("path".equals(name)) {
						path = parsePathData(parser.getAttributeValue(null, "d"));
					} else if ("polygon".equals(name) || "polyline".equals(name)) {
						float[] pts = parseNumbers(parser.getAttributeValue(null, "points"));
						path = new Path();
						// Points are taken in pairs. An odd trailing number is dropped, and an
						// empty list gives an empty path.
						for (int i = 0; i + 1 < pts.length; i += 2) {
							if (i == 0) {
								path.moveTo(pts[i], pts[i + 1]);
							} else {
								path.lineTo(pts[i], pts[i + 1]);
							}
						}
						if ("polygon".equals(name)) {
							// Only polygon closes back to its first point; polyline stays open.
							path.close();
						}
					} else {
						// Any other element is neither drawn nor turned into an area.
						area = null;
					}
					if (area != null) {
						if (path != null) {
							// Path and polygon shapes set their outline here; rect, circle and
							// ellipse set theirs above.
							area.setPathOutline(path);
						}
						// The element's own style attributes apply to this shape only and are not
						// pushed onto the stack.
						styles.peek().with(parser).draw(canvas, area.getPath());
						String id = parser.getAttributeValue(null, "id");
						// Shapes without an id, or with an empty one, are drawn but get no Area.
						if (id != null && id.length() > 0) {
							area.setId(id);
							area.setType(parseType(parser.getAttributeValue(null, ATTR_AREA_TYPE)));
							area.setName(parser.getAttributeValue(null, ATTR_AREA_NAME));
							// 唯一颜色按出现顺序编号，用于像素拾取
							area.setUniqueColor(0xFF000000 | (areas.size() + 1));
							// The color is computed from the size before adding, so the area at
							// list index k holds 0xFF000000 | (k + 1). For example, the first area
							// holds 0xFF000001.
							areas.add(area);
						}
					}
				}
			} else if (event == XmlPullParser.END_TAG && "g".equals(parser.getName()) && styles.size() > 1) {
				// The size check keeps the root style, so a stray closing g cannot empty the
				// stack.
				styles.pop();
			}
			event = parser.next();
		}
		// Reached when the document ends without any svg element.
		if (picture == null) {
			throw new IllegalArgumentException("no svg element");
		}
		// Recording must end before the Picture is handed to SVG for drawing.
		picture.endRecording();

		SVG svg = new SVG(picture, bounds);
		svg.setAreas(areas);
		return svg;
	}

	/**
	 * Matches the exact, case-sensitive enum name. Anything else, including null, becomes none.
	 */
	private static Poi.TPoiType parseType(String type) {
		if (type != null) {
			for (Poi.TPoiType t : Poi.TPoiType.values()) {
				if (t.name().equals(type)) {
					return t;
				}
			}
		}
		return Poi.TPoiType.none;
	}

	private static float attr(XmlPullParser parser, String name) {
		return parseLength(parser.getAttributeValue(null, name));
	}

	/**
	 * 长度取开头的数字，单位忽略（"100px" 为 100）；缺省为 0
	 */
	private static float parseLength(String value) {
		if (value == null) {
			return 0;
		}
		NumberReader r = new NumberReader(value);
		// Only the leading number counts, so "12.5pt" is 12.5 and "auto" is 0.
		return r.hasNumber() ? r.next() : 0;
	}

	/**
	 * 以空白或逗号分隔的一串数字（viewBox、points）
	 */
	private static float[] parseNumbers(String value) {
		ArrayList<Float> list = new ArrayList<Float>();
		// Null gives an empty array. For example, "0,0 10,0 10,10" gives six numbers.
		NumberReader r = new NumberReader(value == null ? "" : value);
		while (r.hasNumber()) {
			list.add(r.next());
		}
		float[] out = new float[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i);
		}
		return out;
	}

	/**
	 * path 的 d 属性：M/L/H/V/C/Q/Z，小写为相对当前点；一个命令后可连续跟多组参数，
	 * M 之后的各组按 L 处理
	 */
	private static Path parsePathData(String d) {
		Path path = new Path();
		NumberReader r = new NumberReader(d == null ? "" : d);
		// 0 means there is no current command, both at the start and after Z, so a number in that
		// state throws.
		char cmd = 0;
		float x = 0, y = 0; // 当前点
		float startX = 0, startY = 0; // 子路径起点
		// Each pass reads either one command letter or one parameter group for the current
		// command. This is how repeated groups work without repeating the letter.
		while (r.skipSeparators()) {
			if (r.atCommand()) {
				cmd = r.command();
				if (cmd == 'Z' || cmd == 'z') {
					path.close();
					// After Z the current point returns to the subpath start, so a following
					// relative command starts from there.
					x = startX;
					y = startY;
					cmd = 0;
				}
				continue;
			}
			if (cmd == 0) {
				throw new IllegalArgumentException("path data without command: " + d);
			}
			boolean rel = Character.isLowerCase(cmd);
			// The relative origin is the current point before this group, so every coordinate in
			// the group, control points included, is offset from it.
			float ox = rel ? x : 0, oy = rel ? y : 0;
			switch (Character.toUpperCase(cmd)) {
			case 'M':
				x = ox + r.next();
				y = oy + r.next();
				path.moveTo(x, y);
				startX = x;
				startY = y;
				// Further pairs after M are lines of the same relativeness. For example, "m10 10 5
				// 0" moves to (10,10) and then draws a line to (15,10).
				cmd = rel ? 'l' : 'L';
				break;
			case 'L':
				x = ox + r.next();
				y = oy + r.next();
				path.lineTo(x, y);
				break;
			case 'H':
				// H and V change one coordinate and keep the other. For example, at (10,10), "h5"
				// draws a line to (15,10).
				x = ox + r.next();
				path.lineTo(x, y);
				break;
			case 'V':
				y = oy + r.next();
				path.lineTo(x, y);
				break;
			case 'C': {
				float x1 = ox + r.next(), y1 = oy + r.next();
				float x2 = ox + r.next(), y2 = oy + r.next();
				x = ox + r.next();
				y = oy + r.next();
				path.cubicTo(x1, y1, x2, y2, x, y);
				break;
			}
			case 'Q': {
				float x1 = ox + r.next(), y1 = oy + r.next();
				x = ox + r.next();
				y = oy + r.next();
				path.quadTo(x1, y1, x, y);
				break;
			}
			default:
				// Other commands, such as A, S or T, abort the whole parse.
				throw new IllegalArgumentException("unsupported path command " + cmd);
			}
		}
		return path;
	}

	/**
	 * 填充和描边：null 表示 none
	 */
	private static class Style {
		/**
		 * Defaults are black fill, no stroke and width 1; a null color means none.
		 */
		Integer fill = Color.BLACK;
		Integer stroke = null;
		float strokeWidth = 1;

		/**
		 * 在本样式上叠加元素自己的 fill、stroke、stroke-width
		 */
		Style with(XmlPullParser parser) {
			// Builds a copy instead of changing this style, so the style stored on the stack stays
			// the same for sibling elements.
			Style s = new Style();
			s.fill = fill;
			s.stroke = stroke;
			s.strokeWidth = strokeWidth;
			String value = parser.getAttributeValue(null, "fill");
			if (value != null) {
				s.fill = parseColor(value);
			}
			value = parser.getAttributeValue(null, "stroke");
			if (value != null) {
				s.stroke = parseColor(value);
			}
			value = parser.getAttributeValue(null, "stroke-width");
			if (value != null) {
				s.strokeWidth = parseLength(value);
			}
			return s;
		}

		void draw(Canvas canvas, Path path) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Fill is drawn first so the stroke lies on top of it. A null fill or stroke skips
			// that pass.
			if (fill != null) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fill);
				canvas.drawPath(path, paint);
			}
			if (stroke != null) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(stroke);
				canvas.drawPath(path, paint);
			}
		}

		private static Integer parseColor(String value) {
			// Returns null for "none". Any other name that Color.parseColor does not know makes it
			// throw IllegalArgumentException.
			value = value.trim();
			if (value.equals("none")) {
				return null;
			}
			if (value.length() == 4 && value.charAt(0) == '#') {
				// #rgb 即 #rrggbb
				char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
				// For example, "#f80" becomes "#ff8800".
				value = "#" + r + r + g + g + b + b;
			}
			return Color.parseColor(value);
		}
	}

	/**
	 * 从字符串中依次读出数字和命令字母；数字间可用空白、逗号或正负号分隔，
	 * 也可连写（"0.5.5" 为 0.5 和 .5）
	 */
	private static class NumberReader {
		private final String s;
		private int pos = 0;

		NumberReader(String s) {
			this.s = s;
		}

		/**
		 * 跳过空白和逗号；还有内容时为 true
		 */
		boolean skipSeparators() {
			while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
				pos++;
			}
			return pos < s.length();
		}

		boolean atCommand() {
			// Call only after skipSeparators has returned true, since this reads the character at
			// pos without a bounds check.
			return Character.isLetter(s.charAt(pos));
		}

		char command() {
			return s.charAt(pos++);
		}

		boolean hasNumber() {
			if (!skipSeparators()) {
				return false;
			}
			char c = s.charAt(pos);
			// A sign or a dot also starts a number, which is why "10-5" reads as 10 and -5.
			return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
		}

		float next() {
			if (!hasNumber()) {
				throw new IllegalArgumentException("number expected at " + pos + ": " + s);
			}
			int start = pos;
			// Only one leading sign belongs to this number; another sign after the digits ends it.
			if (s.charAt(pos) == '-' || s.charAt(pos) == '+') {
				pos++;
			}
			boolean dot = false;
			while (pos < s.length()) {
				char c = s.charAt(pos);
				if (Character.isDigit(c)) {
					pos++;
				} else if (c == '.' && !dot) {
					dot = true;
					pos++;
				} else if ((c == 'e' || c == 'E') && pos + 1 < s.length()
						&& (Character.isDigit(s.charAt(pos + 1)) || s.charAt(pos + 1) == '-' || s.charAt(pos + 1) == '+')) {
					// Skips the e and the character after it, then the exponent digits, as in
					// "1e-3". An e not followed by a digit or sign is left for the caller, where
					// it counts as a command letter.
					pos += 2;
					while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
						pos++;
					}
					break;
				} else {
					break;
				}
			}
			// A lone sign or dot with no digits makes Float.parseFloat throw
			// NumberFormatException.
			return Float.parseFloat(s.substring(start, pos));
		}
	}
}
