package events;

/**
 * Event of a fixture group having been created; FixturesFragment then reselects the first brand.
 */
public class FixtureGroupCreatedEvent {
}
