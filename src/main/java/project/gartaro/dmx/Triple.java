/*
 * Holds three untyped references that callers can read and replace one at a time. Nothing is
 * copied or checked, so null is stored like any other value.
 */
package project.gartaro.dmx;

public class Triple {
	
	private Object first;
    private Object second;
    private Object third;
    
	public Triple(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

	public Object getFirst() {
		return first;
	}

	public Object getSecond() {
		return second;
	}

	public Object getThird() {
		return third;
	}

	public void setFirst(Object first) {
		this.first = first;
	}

	public void setSecond(Object second) {
		this.second = second;
	}

	public void setThird(Object third) {
		this.third = third;
	}
	
}
