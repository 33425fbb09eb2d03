/*
 * Lists the controller kinds. Each constant pairs a display label with the ManagerType that
 * handles it. BaseController takes the label as its default name and the constant as its type.
 * Several constants share a manager: the blade controller maps to MANAGER_NO_TYPE like
 * CONTROLLER_NO_TYPE, and the two virtual controllers reuse the dimmer and shutter managers.
 */
package app.channels;

import lombok.Getter;
import managers.ManagerType;

public enum ControllerType {

	// @formatter:off

	CONTROLLER_NO_TYPE("No type", ManagerType.MANAGER_NO_TYPE),
	CONTROLLER_COLOR_CHANNELS("Color controller", ManagerType.MANAGER_COLOR_CHANNELS),
	CONTROLLER_EXTRA_COLOR_CHANNELS("Extra color controller", ManagerType.MANAGER_EXTRA_COLOR_CHANNELS),
	CONTROLLER_PAN_TILT_CHANNELS("Pan tilt controller", ManagerType.MANAGER_PAN_TILT_CHANNELS),
	CONTROLLER_ROLLER_CHANNELS("Roller controller", ManagerType.MANAGER_ROLLER_CHANNELS),
	/**
	 * Blade has no manager of its own and maps to MANAGER_NO_TYPE.
	 */
	CONTROLLER_BLADE_CHANNELS("Blade controller", ManagerType.MANAGER_NO_TYPE),
	CONTROLLER_DIMMER_CHANNELS("Dimmer controller", ManagerType.MANAGER_DIMMER_CHANNELS),
	CONTROLLER_IRIS_CHANNELS("Iris controller", ManagerType.MANAGER_IRIS_CHANNELS),
	CONTROLLER_ZOOM_CHANNELS("Zoom controller", ManagerType.MANAGER_ZOOM_CHANNELS),
	CONTROLLER_SHUTTER_CHANNELS("Shutter controller", ManagerType.MANAGER_SHUTTER_CHANNELS),
	CONTROLLER_FOCUS_CHANNELS("Focus controller", ManagerType.MANAGER_FOCUS_CHANNELS),
	CONTROLLER_FROST_CHANNELS("Frost controller", ManagerType.MANAGER_FROST_CHANNELS),
	CONTROLLER_SPEED_CHANNELS("Speed controller", ManagerType.MANAGER_SPEED_CHANNELS),
	CONTROLLER_SMOKE_CHANNELS("Smoke controller", ManagerType.MANAGER_SMOKE_CHANNELS),

	CONTROLLER_GOBO("Gobo controller", ManagerType.MANAGER_GOBO_CHANNELS),
	CONTROLLER_GOBO_ROT("Gobo rot controller", ManagerType.MANAGER_GOBO_ROT_CHANNELS),
	CONTROLLER_GOBO_INDEX("Gobo index controller", ManagerType.MANAGER_GOBO_INDEX_CHANNELS),
	CONTROLLER_GOBO_SHAKE("Gobo shake controller", ManagerType.MANAGER_GOBO_SHAKE_CHANNELS),
	CONTROLLER_GOBO_WHEEL_ROT("Gobo wheel rot controller", ManagerType.MANAGER_GOBO_WHEEL_ROT_CHANNELS),
	CONTROLLER_GOBO_BOUNCE("Gobo bounce controller", ManagerType.MANAGER_GOBO_BOUNCE_CHANNELS),
	CONTROLLER_PRISM("Prism controller", ManagerType.MANAGER_PRISM_CHANNELS),
	CONTROLLER_PRISM_ROT("Prism rot controller", ManagerType.MANAGER_PRISM_ROT_CHANNELS),
	CONTROLLER_PRISM_INDEX("Prism index controller", ManagerType.MANAGER_PRISM_INDEX_CHANNELS),

	/**
	 * Virtual dimmer and shutter share ManagerType with their non-virtual counterparts, so only
	 * the constant itself tells them apart.
	 */
	VIRTUAL_CONTROLLER_DIMMER_CHANNELS("Virtual dimmer controller", ManagerType.MANAGER_DIMMER_CHANNELS),
	VIRTUAL_CONTROLLER_SHUTTER_CHANNELS("Virtual shutter controller", ManagerType.MANAGER_SHUTTER_CHANNELS),

	CONTROLLER_SIMPLE_COLOUR("Simple colour controller", ManagerType.MANAGER_SIMPLE_COLOUR);

    // @formatter:on

	private final String label;
	@Getter
	private final ManagerType manager;

	/**
	 * Enum constructor; each constant supplies its label and manager once, and neither can change
	 * afterwards.
	 */
	ControllerType(String label, ManagerType manager) {
		this.label = label;
		this.manager = manager;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Written out because the build runs no annotation processing.
	 */
	public ManagerType getManager() {
		return manager;
	}
}
