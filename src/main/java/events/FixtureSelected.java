package events;

import app.calibration.Fixture;

/**
 * Posted when a fixture becomes the concerned one (for example when it has been deleted).
 */
public class FixtureSelected {

    private final Fixture fixture;

    public FixtureSelected(Fixture fixture) {
        this.fixture = fixture;
    }

    public Fixture getFixture() {
        return fixture;
    }
}
