package event;

/**
 * Posted on the EventBus when a DASCircleButton is locked by a fling; carries the view's id.
 */
public class ButtonClickEvent {
    private final int viewId;

    public ButtonClickEvent(int viewId) {
        this.viewId = viewId;
    }

    public int getButtonId() {
        return viewId;
    }
}
