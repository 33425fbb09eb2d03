/*
 * Models one patched lighting fixture: its DMX slots, its channels and the controllers built from
 * a library mode. It also holds static registries of all fixtures, ordered by index, and of
 * fixtures per library. createWithMode, or create followed by load or setMode, sizes the slot
 * list; createChannels then turns each channel's presets into bindings on per-beam or virtual
 * controllers, adds virtual dimmers and strobes where the mode lacks them, and registers each
 * controller with its ChannelManager. setDmxValues maps offsets inside the fixture to absolute
 * channels and writes all slots as one frame. toElement and load carry the patch and pan/tilt
 * calibration to and from XML.
 */
package app.calibration;

import android.util.Log;

import app.channel.ControllerTyped;
import app.channel.Preset;
import app.channel.ChannelInfo;
import app.channel.SslLibrary;

import app.channels.BaseController;
import app.channels.ControllerType;
import app.channels.DimmerController;
import app.channels.FrostController;
import app.channels.GoboRotController;
import app.channels.HsvController;
import app.channels.IrisController;
import app.channels.LedShutterEffect;
import app.channels.PanTiltEffect;
import app.channels.PrismEffect;
import app.channels.RollerEffect;
import app.channels.ShutterEffect;
import app.channels.SmokeEffect;
import app.channels.StrobeDimmer;

import app.logging.SdkConstants;

import managers.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom2.DataConversionException;
import org.jdom2.Element;

import project.gartaro.dassdk.core.ssl.SSLLibraryException;

import project.gartaro.dmx.Triple;

public class Fixture {

	private String brand, model, name;
	private Integer address, universe;
	/**
	 * Clone of the element last loaded or written; toElement starts from it, so attributes and
	 * children it does not set are kept.
	 */
	private Element xmlElement;
	private SslLibrary library;
	/**
	 * Sort key for allFixtures; create sets it to the list size at that moment, createAtIndex
	 * overrides it and load reads it from INDEX.
	 */
	private int index;
	private Integer mode;
	/**
	 * Maps each SslLibrary to the fixtures built from it; a library's list stays in the map even
	 * after it is emptied.
	 */
	private static HashMap fixtureLibraries = new HashMap();
	/**
	 * Every registered fixture, re-sorted by index after each create, createAtIndex,
	 * createWithMode and remove.
	 */
	private static ArrayList allFixtures = new ArrayList();
	/**
	 * One Triple per channel of the current mode, holding universe, absolute DMX channel and
	 * value; slot i is addressed at address + i.
	 */
	private ArrayList dmxValues;
	/**
	 * Package-private so FixtureGroup can add and remove itself here as it gains or loses this
	 * fixture.
	 */
	ArrayList groups;
	/**
	 * Controller lists keyed by the ControllerType that a ChannelType or PropertyType maps to;
	 * after createChannels the color, dimmer and shutter keys are present, possibly with empty
	 * lists.
	 */
	private HashMap controllersByType;
	/**
	 * Controllers that carry a beam id, grouped by that id; virtual controllers are not filed
	 * here.
	 */
	private HashMap controllersByAddress;
	/**
	 * At most one virtual controller per controller type, shared by every beamless channel of that
	 * type.
	 */
	private HashMap virtualControllers;
	/**
	 * DmxChannels in the order the library lists them for the mode.
	 */
	private ArrayList channels;

	/**
	 * Sizes dmxValues to the mode's channel count, each triple at its own channel with value 0,
	 * but builds no controllers;
	 * createWithMode and setMode call createChannels afterwards.
	 */
	private Fixture(String fixtureName, SslLibrary library, int mode, int universe, int address) throws SSLLibraryException {
		int i = 0;
		brand = "";
		model = "";
		dmxValues = new ArrayList();
		// Each slot starts on its own channel, so sending one channel writes 0, not a stray
		// channel 1 of universe 0, for the slots not set yet.
		for(; i < library.getModeSize(mode); i++)
			dmxValues.add(new Triple(universe, address + i, 0));
		this.mode = mode;
		name = fixtureName;
		this.library = library;
		this.address = address;
		this.universe = universe;
		brand = library.getName();
		model = library.getFileName();
		groups = new ArrayList();
		controllersByType = new HashMap();
		controllersByAddress = new HashMap();
		virtualControllers = new HashMap();
		channels = new ArrayList();
	}

	/**
	 * Only adds to the maps and channel list, so callers must clear them and size dmxValues first,
	 * as the constructor and setMode do.
	 */
	private void createChannels() throws SSLLibraryException {

		List registeredControllers;
		DmxChannel dmxChannel;

		for(ChannelInfo chaniInfo : (ArrayList<ChannelInfo>) library.getModeBeams(mode)) {
			ControllerTyped.ChannelType channelType = chaniInfo.getChannelType();
			dmxChannel = new DmxChannel(chaniInfo, this);
			channels.add(dmxChannel);
			Log.d(SdkConstants.LOG_TAG, "Channel " + dmxChannel.getName());

			// Set once any preset of this channel reaches a controller; if none does, the raw
			// channel is handed to a controller chosen by its channel type below.
			boolean controllerFound = false;
			for (Preset definition : (ArrayList<Preset>) chaniInfo.getPresets()) {
				ControllerTyped.PropertyType presetType = definition.getPresetType();

				ChannelBinding channelBinding = new ChannelBinding(definition, dmxChannel);
				dmxChannel.addListener(channelBinding);

				// Makes sure a list exists for the preset's controller type so the id search below
				// has a list to scan, even an empty one.
				registeredControllers = (List) controllersByType.get(presetType.controllerType());
				if(registeredControllers == null) {
					registeredControllers = new ArrayList();
					controllersByType.put(presetType.controllerType(), registeredControllers);
				}
				// A channel with no beam indices belongs to the whole fixture and goes to the
				// shared virtual controller of its type.
				if(chaniInfo.getBeamIndices().size() == 0) {
					BaseController controller = getVirtualController(presetType.controllerType(), presetType);
					if(controller != null) {
						controller.addEffect(channelBinding);
						controllerFound = true;
					}		
				} else {
					// For each beam index, reuse the controller whose id equals it or create one
					// with that id; e.g. indices [0, 1] on a fresh fixture create controllers 0
					// and 1, and a later channel on beam 1 joins controller 1.
					for(Integer i : (ArrayList<Integer>)chaniInfo.getBeamIndices()) {
						boolean needsController = true;
						for(Iterator controllerIterator = registeredControllers.iterator(); controllerIterator.hasNext();) {
							BaseController controller = (BaseController)controllerIterator.next();
							if(controller.getId() == i) {
								needsController = false;
								controller.addEffect(channelBinding);
								controllerFound = true;
								break;
							}
						}

						if(needsController) {
							// addController yields null for CONTROLLER_NO_TYPE or an unmapped
							// type, and the binding then stays unattached for this beam.
							BaseController controller = addController(i, presetType.controllerType(), presetType);
							if(controller != null) {
								controller.addEffect(channelBinding);
								controllerFound = true;
							}
						}
					}
				}
				// Runs once per preset, so when several presets are self-rotary the last one's
				// default is the channel's target.
				if(definition.isSelfRotary())
					dmxChannel.setTarget(definition.getDmxDefault());
			}
			// Mirrors the preset path but attaches the raw channel, keyed by the channel's own
			// type instead of the preset's.
			if(!controllerFound) {
				registeredControllers = (List)controllersByType.get(channelType.controllerType());
				if(registeredControllers == null) {
					registeredControllers = new ArrayList();
					controllersByType.put(channelType.controllerType(), registeredControllers);
				}
				if(chaniInfo.getBeamIndices().size() == 0) {
					BaseController controller = getVirtualController(channelType.controllerType(), channelType);
					if(controller != null)
						controller.addChannel(dmxChannel);
				} else {
					for(Integer i : (ArrayList<Integer>)chaniInfo.getBeamIndices()) {
						boolean needsController = true;
						for(Iterator controllerIterator = registeredControllers.iterator(); controllerIterator.hasNext();) {
							BaseController controller = (BaseController)controllerIterator.next();
							if(controller.getId() == i) {
								needsController = false;
								controller.addChannel(dmxChannel);
								break;
							}
						}

						if(needsController) {
							BaseController controller = addController(i, channelType.controllerType(), channelType);
							if(controller != null)
								controller.addChannel(dmxChannel);
						}
					}

				}
			}
		}

		// The three lists are created if missing so the passes below can iterate them and
		// getControllerTypes reports these types.
		registeredControllers = (List) controllersByType.get(ControllerType.CONTROLLER_COLOR_CHANNELS);
		if(registeredControllers == null) {
			registeredControllers = new ArrayList();
			controllersByType.put(ControllerType.CONTROLLER_COLOR_CHANNELS, registeredControllers);
		}

		List allExistingDimmer = (List) controllersByType.get(ControllerType.CONTROLLER_DIMMER_CHANNELS);
		if(allExistingDimmer == null) {
			allExistingDimmer = new ArrayList();
			controllersByType.put(ControllerType.CONTROLLER_DIMMER_CHANNELS, allExistingDimmer);
		}

		List allExistingShutter = (List) controllersByType.get(ControllerType.CONTROLLER_SHUTTER_CHANNELS);
		if(allExistingShutter == null) {
			allExistingShutter = new ArrayList();
			controllersByType.put(ControllerType.CONTROLLER_SHUTTER_CHANNELS, allExistingShutter);
		}

		// Every color controller without a matching dimmer gets a virtual dimmer
		for(Iterator colorIterator = registeredControllers.iterator(); colorIterator.hasNext();) {
			BaseController controller = (BaseController)colorIterator.next();
			boolean hasDimmer = false;
			Iterator dimmerIterator = (allExistingDimmer).iterator();

			while(dimmerIterator.hasNext())  {
				BaseController dimmerController = (BaseController)dimmerIterator.next();
				// A dimmer with id -1 counts for every color controller; e.g. color ids 0 and 1
				// with one dimmer on beam 1 give a virtual dimmer only to color 0, while a
				// beamless dimmer gives none to either.
				if(controller.getId() == dimmerController.getId() || dimmerController.getId() == -1) {
					hasDimmer = true;
					break;
				}
			}
			if(!hasDimmer) {
				ControllerTyped.ChannelType channelType = ControllerTyped.ChannelType.SSL_CH_DIMMER;
				BaseController controller2;
				// A beamless color controller gets the fixture's shared virtual dimmer; a beam
				// color controller gets a new one with the same id and itself as parent.
				if(controller.getId() == -1) {
					controller2 = getOrCreateVirtualController(ControllerType.VIRTUAL_CONTROLLER_DIMMER_CHANNELS, channelType, controller);
				} else {
					controller2 = addControllerWithParent(controller.getId(), ControllerType.VIRTUAL_CONTROLLER_DIMMER_CHANNELS, channelType, controller);
				}
				if(controller2 != null)
				{
					ArrayList dimmerChannels = controller.getAllChannels();
					DmxChannel channel;
					// The virtual dimmer receives every channel of its color controller, in that
					// controller's order.
					for(Iterator channelIterator = dimmerChannels.iterator(); channelIterator.hasNext(); controller2.addChannel(channel)) {
						channel = (DmxChannel)channelIterator.next();
					}
					// Filed under SSL_CH_DIMMER's type, the dimmer list itself, so the strobe step
					// below covers virtual dimmers too.
				}
			}
		}

		// Without a shutter channel, each dimmer gets a virtual strobe
		if(allExistingShutter.isEmpty()) {
			for(Iterator dimmerIterator = allExistingDimmer.iterator(); dimmerIterator.hasNext();) {
				BaseController dimmerController = (BaseController)dimmerIterator.next();
				ControllerTyped.ChannelType channelType = ControllerTyped.ChannelType.SSL_CH_VIRTUAL_STROBE;
				BaseController shutterController;
				// Same id rule as the dimmer pass: a beamless dimmer gets the shared virtual
				// strobe, a beam dimmer its own one with the dimmer as parent.
				if(dimmerController.getId() == -1)
					shutterController = getOrCreateVirtualController(ControllerType.VIRTUAL_CONTROLLER_SHUTTER_CHANNELS, channelType, dimmerController);
				else
					shutterController = addControllerWithParent(dimmerController.getId(), ControllerType.VIRTUAL_CONTROLLER_SHUTTER_CHANNELS, channelType, dimmerController);
				// Both calls file the strobe under VIRTUAL_CONTROLLER_SHUTTER_CHANNELS themselves.
			}

		}
		// Runs last so storeKeys sees every controller, virtual ones included, with all channels
		// and effects attached.
		for(BaseController baseController : (ArrayList<BaseController>) getAllControllers()) {
			baseController.storeKeys();
		}
	}

	/**
	 * Swaps two list positions and their index fields, so index keeps following position; e.g. A
	 * at 0 with index 0 and B at 1 with index 1 end as B at 0 with index 0 and A at 1 with index
	 * 1. An invalid position makes Collections.swap throw.
	 */
	public static void swapIndex(int index1, int index2) {
		java.util.Collections.swap(allFixtures, index1, index2);
		int temp = ((Fixture)allFixtures.get(index1)).index;
		((Fixture)allFixtures.get(index1)).index = ((Fixture)allFixtures.get(index2)).index;
		((Fixture)allFixtures.get(index2)).index = temp;
	}

	static int getIndex(Fixture fixture) {
		return fixture.index;
	}

	/**
	 * Chooses the controller class from type; only the two virtual types use parent, casting it to
	 * HsvController or DimmerController, so it must be of that class. CONTROLLER_NO_TYPE and
	 * unlisted types give null.
	 */
	private BaseController createController(ControllerType type, ControllerTyped typed, BaseController parent) {
		if(type == ControllerType.CONTROLLER_NO_TYPE)
			return null;
		Log.d(SdkConstants.LOG_TAG, "Create controller " + typed.controllerType() + " for controller type " + type);
		switch(type) {
			case CONTROLLER_COLOR_CHANNELS:
				return new HsvController(this, typed);
			case CONTROLLER_EXTRA_COLOR_CHANNELS:
				return new FrostController(this, typed);
			case CONTROLLER_PAN_TILT_CHANNELS:
				return new PanTiltEffect(this, typed);
			case CONTROLLER_ROLLER_CHANNELS:
				return new RollerEffect(this, typed);
			case CONTROLLER_BLADE_CHANNELS:
				return new ShutterEffect(this, typed);
			case CONTROLLER_DIMMER_CHANNELS:
				return new DimmerController(this, typed);
			case CONTROLLER_IRIS_CHANNELS:
				return new IrisController(this, typed);
			case CONTROLLER_ZOOM_CHANNELS:
			case CONTROLLER_FOCUS_CHANNELS:
			case CONTROLLER_FROST_CHANNELS:
			case CONTROLLER_SPEED_CHANNELS:
				return new BaseController(this, typed);
			case CONTROLLER_GOBO:
			case CONTROLLER_GOBO_BOUNCE:
			case CONTROLLER_GOBO_INDEX:
			case CONTROLLER_GOBO_ROT:
			case CONTROLLER_GOBO_SHAKE:
			case CONTROLLER_GOBO_WHEEL_ROT:
				return new GoboRotController(this, typed);
			case CONTROLLER_PRISM:
			case CONTROLLER_PRISM_ROT:
			case CONTROLLER_PRISM_INDEX:
				return new PrismEffect(this, typed);
			case CONTROLLER_SMOKE_CHANNELS:
				return new SmokeEffect(this, typed);
			case CONTROLLER_SHUTTER_CHANNELS:
				return new ShutterEffect(this, typed);
			case VIRTUAL_CONTROLLER_DIMMER_CHANNELS:
				return new StrobeDimmer(this, typed, library, (HsvController) parent);
			case VIRTUAL_CONTROLLER_SHUTTER_CHANNELS:
				return new LedShutterEffect(this, typed, library, (DimmerController) parent);
			case CONTROLLER_NO_TYPE:
				return new BaseController(this, typed);
			default:
				return null;
		}
	}

	/**
	 * Registers a fixture on mode 0, universe 0, address 0 with an empty name, but builds no
	 * channels or controllers; load or setMode must follow to build them.
	 */
	public static Fixture create(SslLibrary library) throws SSLLibraryException {
		Fixture fixture = new Fixture("", library, 0, 0, 0);
		// The new fixture goes last, since its index is the list size before adding.
		fixture.index = allFixtures.size();
		allFixtures.add(fixture);
		java.util.Collections.sort(allFixtures, new java.util.Comparator() {

			public int compareByIndex (Fixture f1, Fixture f2) {
				return Fixture.getIndex(f1) - Fixture.getIndex(f2);
			}

			public int compare(Object o1, Object o2) {
				return compareByIndex((Fixture)o1, (Fixture)o2);
			}
		});

		// Starts the per-library list on the first fixture of that library.
		if(fixtureLibraries.get(library) == null)
			fixtureLibraries.put(library, new ArrayList());

		((ArrayList)fixtureLibraries.get(library)).add(fixture);

		return fixture;
	}

	/**
	 * Collections.sort is stable, so when the new index ties an existing one the new fixture stays
	 * after the older; e.g. indices 0, 1, 2 plus a new fixture at 1 give 0, 1 old, 1 new, 2.
	 */
	public static Fixture createAtIndex (SslLibrary library, int indexPlus) throws SSLLibraryException {
		Fixture fixture = Fixture.create(library);
		fixture.index = indexPlus;

		java.util.Collections.sort(allFixtures, new java.util.Comparator() {

			public int compareByIndex (Fixture f1, Fixture f2) {
				return Fixture.getIndex(f1) - Fixture.getIndex(f2);
			}

			public int compare(Object o1, Object o2) {
				return compareByIndex((Fixture)o1, (Fixture)o2);
			}
		});
		return fixture;
	}

	/**
	 * The mode is checked before anything is built, so an invalid mode registers nothing; the
	 * fixture is in both registries before createChannels runs, and stays there if it throws.
	 */
	public static Fixture createWithMode(String fixtureName, SslLibrary library, int mode, int universe, int address) throws SSLLibraryException {
		if(!library.isValidMode(mode))
			throw new SSLLibraryException(SSLLibraryException.modeTooHigh, "For this library (" + library.getFixtureName() + ", please select a mode between 0 and " + (library.getModeCount() - 1));
		Log.d(SdkConstants.LOG_TAG, "Create fixture address : " + address + ", univers : " + universe + ", mode : " + mode);
		Fixture fixture = new Fixture(fixtureName, library, mode, universe, address);
		fixture.index = allFixtures.size();
		allFixtures.add(fixture);
		java.util.Collections.sort(allFixtures, new java.util.Comparator() {

			public int compareByIndex (Fixture f1, Fixture f2) {
				return Fixture.getIndex(f1) - Fixture.getIndex(f2);
			}

			public int compare(Object o1, Object o2) {
				return compareByIndex((Fixture)o1, (Fixture)o2);
			}
		});


		
		if(fixtureLibraries.get(library) == null)
			fixtureLibraries.put(library, new ArrayList());

		((ArrayList)fixtureLibraries.get(library)).add(fixture);

		fixture.createChannels();

		return fixture;
	}

	/**
	 * Each fixture leaves its library list and ChannelManager, then all groups and the fixture
	 * list are emptied; library keys remain with empty lists.
	 */
	public static void removeAll() {
		for(Iterator iterator = allFixtures.iterator(); iterator.hasNext();) {
			Fixture fixture = (Fixture)iterator.next();
			((ArrayList)fixtureLibraries.get(fixture.library)).remove(fixture);
			ChannelManager.removeFixture(fixture);
		}

		FixtureGroup.clearAll();
		allFixtures.clear();
	}

	private BaseController addController(int id, ControllerType t, ControllerTyped type) {
		return addControllerWithParent(id, t, type, null);
	}

	/**
	 * Sets the beam id and files the controller under its type, under its id and with the
	 * ChannelManager for its type; the class comes from t but the list key from type, and a null
	 * controller is filed nowhere.
	 */
	private BaseController addControllerWithParent(int id, ControllerType t, ControllerTyped type, BaseController parent) {
		BaseController controller = createController(t, type, parent);
		if(controller != null) {
			controller.setId(id);
			if(controllersByType.get(type.controllerType()) != null)
				((List)controllersByType.get(type.controllerType())).add(controller);
			else {
				List typeList = new ArrayList();
				typeList.add(controller);
				controllersByType.put(type.controllerType(), typeList);
			}

			List typeList = (List) controllersByAddress.get(Integer.valueOf(id));
			if(typeList == null) {
				typeList = new ArrayList();
				controllersByAddress.put(id, typeList);
			}
			typeList.add(controller);
			ChannelManager.get(type.controllerType().getManager()).addController(controller);
		}
		return controller;
	}

	private BaseController getVirtualController(ControllerType t, ControllerTyped type) {
		return getOrCreateVirtualController(t, type, null);
	}

	/**
	 * A cached controller for type's key is returned as is, ignoring t and parent; a new one is
	 * cached, filed by type and with its ChannelManager, but not by address and with no id set.
	 */
	private BaseController getOrCreateVirtualController(ControllerType t, ControllerTyped type, BaseController parent) {
		BaseController controller = (BaseController) virtualControllers.get(type.controllerType());
		if(controller == null) {
			controller = createController(t, type, parent);
			if(controller != null) {
				if(controllersByType.get(type.controllerType()) != null)
					((List)controllersByType.get(type.controllerType())).add(controller);
				else {
					List typeList = new ArrayList();
					typeList.add(controller);
					controllersByType.put(type.controllerType(), typeList);
				}
				virtualControllers.put(type.controllerType(), controller);
				ChannelManager.get(type.controllerType().getManager()).addController(controller);
			}
		}
		return controller;
	}

	/**
	 * Returns the registry list itself, so changes to it alter the registry.
	 */
	public static ArrayList<Fixture> getAllFixtures() {
		return allFixtures;
	}

	/**
	 * Returns a new list of the fixtures in one universe, sorted by ascending start address.
	 */
	public static ArrayList getFixturesByUniverse(int universe) {
		ArrayList fixturesInUniverse = new ArrayList();
		Fixture fixture;
		for(Iterator fixtureIterator = allFixtures.iterator(); fixtureIterator.hasNext();)
		{
			fixture = (Fixture)fixtureIterator.next();
			if(fixture.getUniverse() == universe)
				fixturesInUniverse.add(fixture);
		}

		java.util.Collections.sort(fixturesInUniverse, new java.util.Comparator() {

			public int compareByAddress(Fixture f1, Fixture f2) {
				return f1.getAddress() - f2.getAddress();
			}

			public int compare (Object f1, Object f2) {
				return compareByAddress((Fixture)f1, (Fixture)f2);
			}
		});
		return fixturesInUniverse;
	}
	/**
	 * A new list of the map's keys, including types whose lists are empty.
	 */
	public ArrayList getControllerTypes() {
		return new ArrayList(controllersByType.keySet());
	}


	/**
	 * ADDRESS and UNIVERS must parse as integers or parseInt throws out of this method; a bad
	 * INDEX or SSLMODEINDEX or an invalid mode is only logged, and a bad INDEX also skips setMode
	 * because both share one try.
	 */
	public void load(Element newElement) {
		xmlElement = newElement.clone();
		xmlElement.detach();
		name = xmlElement.getAttributeValue("NAME");
		address = Integer.parseInt(xmlElement.getAttributeValue("ADDRESS"));
		universe = Integer.parseInt(xmlElement.getAttributeValue("UNIVERS"));
		brand = xmlElement.getAttributeValue("BRAND");
		Log.d(SdkConstants.LOG_TAG, "Create fixture " + name + " universe " + universe + ", at address " + address);
		try {
			index = Integer.parseInt(xmlElement.getAttributeValue("INDEX"));
			// setMode rebuilds every controller, so it has to run before calibration is applied
			// below.
			setMode(Integer.parseInt(xmlElement.getAttributeValue("SSLMODEINDEX")));
		} catch(NumberFormatException | SSLLibraryException e) {
			Log.e(SdkConstants.LOG_TAG, "" + e.getMessage());
		}

		java.util.List calibrationElements = newElement.getChildren("CALIBRATION");
		for(Object fix : getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS))
		{
			PanTiltEffect panTiltEffect = (PanTiltEffect)fix;
			for(Object calibrationElement : calibrationElements) {
				Element calibration = (Element) calibrationElement;
				// A CALIBRATION with no SSLBEAMINDEX, or one that is not an integer, keeps -1 and
				// matches only a pan/tilt controller whose id is -1; e.g. SSLBEAMINDEX "2" applies
				// to the controller with id 2.
				int beamIndex = -1;
				try {
					org.jdom2.Attribute beamIndexAttr = calibration.getAttribute("SSLBEAMINDEX");
					if(beamIndexAttr != null) {
						beamIndex = beamIndexAttr.getIntValue();
					}
				}
				catch(DataConversionException e) {
					e.printStackTrace();
				}
				if(beamIndex == panTiltEffect.getId())
					panTiltEffect.getState().loadFromXml(calibration);
			}
		}
	}

	/**
	 * Moves every slot with the start address; e.g. address 10 puts slot 0 on channel 10 and slot
	 * 3 on 13, leaving the universe unchanged.
	 */
	public void setAddress(int address) {
		this.address = address;
		for(int i = 0; i < dmxValues.size(); i++)
			((Triple) dmxValues.get(i)).setSecond(address + i);
	}

	/**
	 * Each incoming Triple's second is an offset inside the fixture and picks the slot, which gets
	 * the fixture's universe, address + offset and the incoming value; e.g. address 100 with
	 * offset 2 and value 255 sets slot 2 to channel 102, value 255. An offset outside the slots
	 * throws IndexOutOfBoundsException.
	 */
	public void setDmxValues(ArrayList dmxVals) {
		// Locks the caller's list while reading it; the fixture's own slots are not locked.
		synchronized(dmxVals) {
			Triple setValue;
			for(Iterator distrubuteDmxValuesIterator = dmxVals.iterator(); distrubuteDmxValuesIterator.hasNext();) {
				Triple dmxValue = (Triple)distrubuteDmxValuesIterator.next();
				setValue = (Triple) dmxValues.get(((Integer) dmxValue.getSecond()).intValue());
				setValue.setFirst(universe);
				setValue.setSecond(address + ((Integer)dmxValue.getSecond()));
				setValue.setThird(dmxValue.getThird());
			}
		}
		// Writes all slots, so channels not in dmxVals resend their last value.
		DmxTimer.writeFrame(dmxValues);
	}

	public void setName(String name2) {
		name = name2;
	}

	/**
	 * The mode is checked before anything is torn down. The fixture leaves ChannelManager before
	 * its maps are cleared. An exception during the rebuild is printed and rethrown, leaving
	 * whatever was built so far.
	 */
	public void setMode(int mode) throws SSLLibraryException {
		if(!library.isValidMode(mode))
			throw new SSLLibraryException(SSLLibraryException.modeTooHigh, "For this library (" + library.getFixtureName() + ", please select a mode between 0 and " + (library.getModeCount() - 1));

		ChannelManager.removeFixture(this);
		Log.d(SdkConstants.LOG_TAG, "Set mode : " + mode);
		try {
			this.mode = mode;
			controllersByType.clear();
			controllersByAddress.clear();
			virtualControllers.clear();
			channels.clear();
			dmxValues.clear();
			// Slots are rebuilt at the new mode's size, each on its own channel with value 0, as
			// in the constructor.
			for(int i = 0; i < library.getModeSize(mode); i++) 
				dmxValues.add(new Triple(universe, address + i, 0));
			createChannels();
		} catch(SSLLibraryException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns -1 when the library cannot report the mode size.
	 */
	public int getChannelCount() {
		try {
			return library.getModeSize(mode);
		} catch (SSLLibraryException e) {
			System.out.println(Log.getStackTraceString(e));
		}
		return -1;
	}

	/**
	 * Each call mutates a fresh clone, so an element returned earlier is not changed by a later
	 * call.
	 */
	public Element toElement() {
		if(xmlElement == null)
			xmlElement = new Element("FIXTURE");
		else
			xmlElement = xmlElement.clone();
		xmlElement.detach();
		xmlElement.setAttribute("NAME", getName());
		xmlElement.setAttribute("ADDRESS", (new StringBuilder()).append(getAddress()).toString());
		xmlElement.setAttribute("UNIVERS", (new StringBuilder()).append(getUniverse()).toString());
		// Written as the current list position, not the index field; load reads it back into
		// index.
		xmlElement.setAttribute("INDEX", (new StringBuilder()).append(allFixtures.indexOf(this)).toString());
		xmlElement.setAttribute("SSLMODEINDEX", (new StringBuilder()).append(mode).toString());
		if(getBrand() != null)
			xmlElement.setAttribute("BRAND", getBrand());
		// Old calibration children are replaced by one per pan/tilt controller, tagged with its id
		// so load can match it back.
		xmlElement.removeChildren("CALIBRATION");
		for(Iterator panTiltIterator = getControllers(ControllerType.CONTROLLER_PAN_TILT_CHANNELS).iterator(); panTiltIterator.hasNext();)
		{ 
			BaseController baseController = (BaseController)panTiltIterator.next();
			PanTiltEffect panTiltEffect = (PanTiltEffect)baseController;
			Element calibration = panTiltEffect.getState().toXml();
			calibration.setAttribute("SSLBEAMINDEX", (new StringBuilder()).append(panTiltEffect.getId()).toString());
			xmlElement.addContent(calibration);
		}

		return xmlElement;
	}


	/**
	 * The remaining fixtures keep their index values, so removal can leave gaps in the index
	 * sequence.
	 */
	public void remove() {
		((ArrayList)fixtureLibraries.get(library)).remove(this);
		allFixtures.remove(this);
		java.util.Collections.sort(allFixtures, new java.util.Comparator() {

			public int compareByIndex (Fixture f1, Fixture f2) {
				return Fixture.getIndex(f1) - Fixture.getIndex(f2);
			}

			public int compare(Object o1, Object o2) {
				return compareByIndex((Fixture)o1, (Fixture)o2);
			}
		});
		ChannelManager.removeFixture(this);
		// Iterates a copy because FixtureGroup.removeFixture removes the group from this fixture's
		// groups list.
		ArrayList fixtureGroups = (ArrayList)groups.clone();
		for(Object groupObject : fixtureGroups) {
			FixtureGroup fixtureGroup = (FixtureGroup) groupObject;
			fixtureGroup.removeFixture(this);
		}

		groups = fixtureGroups;
	}

	public int getAddress() {
		return address;
	}

	public String getBrand() {
		return brand;
	}
	/**
	 * Flattens every type list into one new list, in the map's iteration order.
	 */
	public ArrayList getAllControllers() {
		ArrayList allControllers = new ArrayList();
		Iterator controllerTypesIterator = controllersByType.values().iterator();
		while(controllerTypesIterator.hasNext()) 
			allControllers.addAll((ArrayList)controllerTypesIterator.next());
		return allControllers;
	}

	/**
	 * Returns the stored list itself when present, so callers can alter it; a missing type gives a
	 * new empty list.
	 */
	public ArrayList getControllers(ControllerType type) {
		if(!controllersByType.containsKey(type)) {
			return new ArrayList();
		} else {
			try {
				return (ArrayList) controllersByType.get(type);
			} catch (ClassCastException e) {
				return new ArrayList();
			}
		}
	}

	public ArrayList<FixtureGroup> getGroups() {
		return groups;
	}

	public ArrayList<DmxChannel> getChannels() {
		return channels;
	}
	public String getModel() {
		return model;
	}


	public String getName() {
		return name;
	}

	public SslLibrary getLibrary() {
		return library;
	}

	public int getMode() { return mode; }

	public int getUniverse() {
		return universe;
	}

}
