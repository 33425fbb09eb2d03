/*
 * Holds a named set of fixtures and, for each manager key of their controller types, the
 * ChannelManager found for it, plus a static list of groups holding fixtures. addFixture links
 * fixture and group both ways; removeFixture undoes that, drops the fixture's controllers from
 * those managers' lists and takes an emptied group out of the static list. load matches FIXTURE
 * children to fixtures already registered, and toElement writes each member's own element.
 */
package app.calibration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.jdom2.Element;

import managers.ChannelManager;

import app.channels.BaseController;
import app.channels.ControllerType;

public class FixtureGroup {

	private String name;
	private Element xmlElement;
	/**
	 * Manager key to ChannelManager; only the first manager found for a key is kept.
	 */
	private HashMap sources;
	private final ArrayList fixtures;
	private static ArrayList allGroups = new ArrayList();

	public FixtureGroup() {
		name = "";
		sources = new HashMap();
		fixtures = new ArrayList();
	}

	public static void clearAll() {
		allGroups.clear();
	}

	public static ArrayList getAll() { return allGroups; }

	public void addFixture(Fixture fixture) {
		for(Iterator controllerTypesIterator = fixture.getControllerTypes().iterator(); controllerTypesIterator.hasNext();) {
			ControllerType type = (ControllerType)controllerTypesIterator.next();
			if(sources.get(type.getManager()) != null)
				continue;
			ChannelManager controllerManager = ChannelManager.get(type.getManager());
			if(controllerManager != null)
				sources.put(type.getManager(), controllerManager);
		}

		if(!fixtures.contains(fixture))
			fixtures.add(fixture);
		fixture.groups.add(this);
		if(!allGroups.contains(this))
			allGroups.add(this);
	}

	public Element toElement() {
		if(xmlElement == null)
			xmlElement = new Element("GROUP");
		xmlElement.detach();
		xmlElement.setAttribute("NAME", getName());
		// All children are dropped first, so members are written fresh on every call.
		xmlElement.removeContent();
		synchronized (fixtures){
			for(Object fixObject : fixtures)
				xmlElement.addContent(((Fixture)fixObject).toElement());
		}
		return xmlElement;
	}

	/**
	 * A read-only view backed by the member list.
	 */
	public java.util.List getFixtures() {
		return Collections.unmodifiableList(fixtures);
	}

	public String getName() {
		return name;
	}

	/**
	 * Fixtures must already be registered; each FIXTURE child adds every fixture with the same
	 * name, address and universe, and an ADDRESS or UNIVERS that fails to parse throws.
	 */
	public void load(Element newElement) {
		xmlElement = newElement.clone();
		xmlElement.detach();
		name = xmlElement.getAttributeValue("NAME");
		for(Object elementObject : xmlElement.getChildren()) {
			Element child = (Element)elementObject;
			if(!child.getName().equals("FIXTURE"))
				continue;
			Fixture fixture;
			for(Iterator fixtureIterator = Fixture.getAllFixtures().iterator(); fixtureIterator.hasNext();) {
				fixture = (Fixture)fixtureIterator.next();
				if(fixture.getName().equals(child.getAttributeValue("NAME")) && fixture.getAddress() == Integer.parseInt(child.getAttributeValue("ADDRESS")) && fixture.getUniverse() == Integer.parseInt(child.getAttributeValue("UNIVERS")))
					addFixture(fixture);
			}

		}

	}

	public void removeFixture(Fixture fixture) {
		// Nothing happens unless the fixture was a member.
		if(fixtures.remove(fixture)) {
			for(Iterator fixtureControllerIterator = fixture.getAllControllers().iterator(); fixtureControllerIterator.hasNext();) {
				BaseController controller = (BaseController)fixtureControllerIterator.next();
				Iterator sourcesIterator = sources.values().iterator();
				while(sourcesIterator.hasNext()) {
					ChannelManager controllerManager = (ChannelManager)sourcesIterator.next();
					if(controllerManager != null && controllerManager.getControllers().contains(controller))
						controllerManager.getControllers().remove(controller);
				}

			}

			fixture.groups.remove(this);
			if(fixtures.size() == 0)
				allGroups.remove(this);
		}
	}

	public FixtureGroup(String name) {
		sources = new HashMap();
		fixtures = new ArrayList();
		this.name = name;
	}
}
