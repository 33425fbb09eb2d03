package project.gartaro.dmx;

/**
 * A simple container class to store pairs of objects.
 */
public class Pair2 {
    
    /**
     * There are no setters and no equals or hashCode override, so pairs compare by identity.
     */
    private Object first;
    private Object second;
    
    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}
    
}
