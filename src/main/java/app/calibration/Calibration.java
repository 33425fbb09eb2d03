/*
 * Maps points from an input space of 0 to 65025 (255*255) per axis onto screen coordinates bounded
 * by a stored rectangle, and saves or restores that rectangle as a CALIBRATION XML element.
 * mapToScreen scales each coordinate by the rectangle's width or height and then offsets it from
 * the left and bottom edges, subtracting instead of adding on a flipped axis. loadFromXml
 * overwrites only the edges whose attributes are present and parse as integers.
 */
package app.calibration;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

import org.jdom2.Element;

import app.logging.SdkConstants;

public class Calibration {
	/**
	 * Every mapToScreen call reuses and returns this object, so a caller that keeps the returned
	 * point sees it change on the next call.
	 */
	private Point scratchPoint = new Point();

	/**
	 * The default has left 0, top 65025, right 65025 and bottom 0. Neither axis counts as flipped,
	 * so mapToScreen returns the input point unchanged.
	 */
	private RectF limits = new RectF(0, 255 * 255, 255 * 255, 0);


	public Calibration() {
	}


	public Element toXml() {
		Element out = new Element("CALIBRATION");
		// Edges are written truncated to int, which matches the integer parsing in loadFromXml.
		out.setAttribute("LEFT", "" + (int) limits.left);
		out.setAttribute("TOP", "" + (int) limits.top);
		out.setAttribute("RIGHT", "" + (int) limits.right);
		out.setAttribute("BOTTOM", "" + (int) limits.bottom);

		return out;
	}


	public Point mapToScreen(Point in) {
		// The span is taken as an absolute value so flipped rectangles scale the same way. For
		// example, in.x 32512 with left 100 and right 1100 gives 32512*1000/65025, about 499.99,
		// truncated to 499.
		scratchPoint.x = (int) (in.x * Math.abs(limits.right - limits.left) / (255f * 255f));
		scratchPoint.y = (int) (in.y * Math.abs(limits.bottom - limits.top) / (255f * 255f));

		// A flipped X axis (left greater than right) counts from left toward smaller values.
		if(isFlippedX()) {
			scratchPoint.x = (int) (limits.left - scratchPoint.x);
		} else {
			scratchPoint.x = (int) (limits.left + scratchPoint.x);
		}

		if(isFlippedY()) {
			// Y is measured from bottom. It is subtracted when top is below bottom and added
			// otherwise.
			scratchPoint.y = (int) (limits.bottom - scratchPoint.y);
		} else {
			scratchPoint.y = (int) (limits.bottom + scratchPoint.y);
		}

		return scratchPoint;
	}


	public RectF getLimits() {
		return limits;
	}


	public boolean isFlippedX() {
		return limits.left > limits.right;
	}


	public void loadFromXml(Element source) {
		try {
			// A missing attribute leaves that edge unchanged. A non-integer value is reported and
			// also leaves the edge unchanged, so the remaining edges still load.
			if(source.getAttribute("LEFT") != null) {
				limits.left = Integer.parseInt(source.getAttributeValue("LEFT"));
			}
		} catch(NumberFormatException e) {
			System.out.println("Error to read left limitation");
		}
		try {
			if(source.getAttribute("TOP") != null) {
				limits.top = Integer.parseInt(source.getAttributeValue("TOP"));
			}
		} catch(NumberFormatException e) {
			System.out.println("Error to read top limitation");
		}
		try {
			if(source.getAttribute("RIGHT") != null) {
				limits.right = Integer.parseInt(source.getAttributeValue("RIGHT"));
			}
		} catch(NumberFormatException e) {
			System.out.println("Error to read right limitation");
		}
		try {
			if(source.getAttribute("BOTTOM") != null) {
				limits.bottom = Integer.parseInt(source.getAttributeValue("BOTTOM"));
			}
		} catch(NumberFormatException e) {
			System.out.println("Error to read bottom limitation");
		}

		Log.d(SdkConstants.LOG_TAG, "Set calibration : " + limits);
	}


	public boolean isFlippedY() {
		return limits.top < limits.bottom;
	}
}
