/*
 * Holds one channel preset built from the attributes of an XML element: its type, name, DMX range
 * and default, display flags, parameter bounds, prism type, optional colour and icon name. The
 * constructor parses each attribute once. Required attributes are parsed without null checks, so a
 * missing one throws, while optional ones keep their field defaults when absent. Setting a colour
 * also fills the hsv array, which compareTo uses to order presets by hue.
 */
package app.channel;

import android.graphics.Color;

import org.jdom2.Element;

import app.channel.ControllerTyped.PropertyType;
import project.gartaro.dmx.Pair2;

/**
 * A preset of a channel, read from an SSL preset XML element.
 *
 */
public class Preset implements Comparable {

	private PropertyType presetType;
	private String presetName;
	/**
	 * Null until setDmxRange; getDmxStart and getDmxEnd unbox its two halves as Integer.
	 */
	private Pair2 dmxRange = null;

	private int dmxDefault = 0;
	private boolean showDimmer = false;
	private boolean defaultPreset = false;
	private boolean hasColor = false;
	/**
	 * Hue, saturation and value; this stays all zero when no colour is given, so uncoloured
	 * presets sort together with hue 0.
	 */
	private float[] hsv = new float[3];
	private int color = 0;
	/**
	 * These stay 0 when their attributes are absent or unparsable.
	 */
	private int paramMin, paramMax;
	private boolean effectType = false;
	private boolean selfRotary = false;
	private String iconName;
	private PrismType prismType = PrismType.NO_PRISM;
	private boolean randomEnabled = false;

	public void setShowDimmer(boolean showDimmer) {
		this.showDimmer = showDimmer;
	}

	/**
	 * Compares only the hue, the first hsv element, which runs from 0 up to 360. Saturation and
	 * value play no part, so two presets of equal hue compare as 0.
	 */
	public int compareByHue(Preset p)
	{
		return Float.valueOf(getHsv()[0]).compareTo(Float.valueOf(p.getHsv()[0]));
	}

	/**
	 * Unboxes the range's end, so this throws if no range was ever set.
	 */
	public int getDmxEnd() {
		return (Integer) dmxRange.getSecond();
	}

	public int getDmxStart() {
		return (Integer) dmxRange.getFirst();
	}

	/**
	 * @param pN
	 *            A preset XML element.
	 */
	public Preset(Element pN) {
		// A missing or non-numeric SSLPRESETTYPE throws before any other field is set.
		presetType = PropertyType.fromIndex(Integer.parseInt(pN
				.getAttributeValue("SSLPRESETTYPE")));
		presetName = pN.getAttributeValue("SSLPRESETNAME");
		setDmxRange(new Pair2(Integer.parseInt(pN
				.getAttributeValue("SSLPRESETDMXSTART")), Integer.parseInt(pN
				.getAttributeValue("SSLPRESETDMXEND"))));
		setDmxDefault(Integer.parseInt(pN.getAttributeValue("SSLPRESETDMXDEFAULT")));
		// A flag is true only for the exact string "1"; "true" and "0" both give false.
		setShowDimmer(pN.getAttributeValue("SSLPRESETSHOWDIMMER").equals("1"));
		setDefaultPreset(pN.getAttributeValue("SSLPRESETDEFAULTPRESET").equals("1"));
		// Optional flags keep their false default when the attribute is absent.
		if (pN.getAttributeValue("SSLPRESETSELFROTARY") != null) {
			setSelfRotary(pN.getAttributeValue("SSLPRESETSELFROTARY").equals("1"));
		}
		if (pN.getAttributeValue("SSLPRESETEFFECTTYPE") != null)
		setEffectType(pN.getAttributeValue("SSLPRESETEFFECTTYPE").equals("1"));

		if (pN.getAttributeValue("SSLPRESETPARAMMIN") != null) {
			try {
				// Parsed as a double and truncated toward zero, so "12.7" gives 12 and "-3.5"
				// gives -3; a bad value is swallowed and the field keeps 0.
				setParamMin(Double.valueOf(pN.getAttributeValue("SSLPRESETPARAMMIN")).intValue());
			} catch (Exception nfe) {
			}
		}

		if (pN.getAttributeValue("SSLPRESETPARAMMAX") != null) {
			try {
				setParamMax(Double.valueOf(pN.getAttributeValue("SSLPRESETPARAMMAX")).intValue());
			} catch (NumberFormatException nfe) {
			}
		}
		if (pN.getAttributeValue("SSLPRESETCOLOR") != null) {
			hasColor = true;
			// Parsed as a decimal int holding the packed colour; setColor then derives hsv from
			// it.
			setColor(Integer.parseInt(pN.getAttributeValue("SSLPRESETCOLOR")));
		}
		if (pN.getAttributeValue("SSLPRESETPRISMTYPE") != null) {
			int index = Integer.parseInt(pN.getAttributeValue("SSLPRESETPRISMTYPE"));
			// The index picks the PrismType by declaration order, so 0 is NO_PRISM and 1 is
			// PRISM_2F; an index outside the enum's range throws ArrayIndexOutOfBoundsException.
			setPrismType(PrismType.values()[index]);
		}
		if (pN.getAttributeValue("SSLPRESETRANDOM") != null) {
			setRandomEnabled(pN.getAttributeValue("SSLPRESETRANDOM").equals("1"));
		}
		if (pN.getAttributeValue("SSLPRESETICON") != null) {
			setIconName(pN.getAttributeValue("SSLPRESETICON", ""));
		}
	}


	public float[] getHsv() {
		// Returns the live array, so later setColor calls are visible through it.
		return hsv;
	}

	public int getDmxDefault() {
		return dmxDefault;
	}

	public boolean isEffectType() {
		return effectType;
	}

	public String getIconName() {
		return iconName;
	}

	public String getPresetName() {
		return presetName;
	}

	public int getParamMax() {
		return paramMax;
	}

	public int getParamMin() {
		return paramMin;
	}

	public PrismType getPrismType() {
		return prismType;
	}

	public boolean isSelfRotary() {
		return selfRotary;
	}

	/**
	 * Raw Comparable, so passing anything other than a Preset throws ClassCastException.
	 */
	@Override
	public int compareTo(Object arg0) {
		return compareByHue((Preset) arg0);
	}

	public PropertyType getPresetType() {
		return presetType;
	}

	public boolean hasColor() {
		return hasColor;
	}

	public void setDefaultPreset(boolean defaultPreset) {
		this.defaultPreset = defaultPreset;
	}

	public boolean isDefaultPreset() {
		return defaultPreset;
	}

	public void setDmxRange(Pair2 dmxRange) {
		this.dmxRange = dmxRange;
	}

	/**
	 * Splits the packed colour with android.graphics.Color and fills hsv in place.
	 */
	public void setColor(int color) {
		this.color = color;
		int[] intRgb = {Color.red(color), Color.green(color), Color.blue(color)};

		Color.RGBToHSV(intRgb[2], intRgb[1], intRgb[0], hsv);
	}

	public void setDmxDefault(int dmxDefault) {
		this.dmxDefault = dmxDefault;
	}

	public void setEffectType(boolean effectType) {
		this.effectType = effectType;
	}

	public void setIconName(String iconName) {
		// Backslash is the separator if the name contains one, otherwise slash. "icons\\lamp.png"
		// gives "lamp.png", and a name with neither separator is kept whole because lastIndexOf
		// returns -1 and substring starts at 0.
		String symbol = "/";
		if (iconName.lastIndexOf("\\") != -1) symbol = "\\";
		this.iconName = iconName.substring(iconName.lastIndexOf(symbol) + 1);
	}

	public void setParamMax(int paramMax) {
		this.paramMax = paramMax;
	}

	public void setParamMin(int paramMin) {
		this.paramMin = paramMin;
	}

	public void setPrismType(PrismType prismType) {
		this.prismType = prismType;
	}

	public void setRandomEnabled(boolean randomEnabled) {
		this.randomEnabled = randomEnabled;
	}

	public void setSelfRotary(boolean selfRotary) {
		this.selfRotary = selfRotary;
	}
}
