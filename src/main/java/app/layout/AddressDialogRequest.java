package app.layout;

/**
 * Posted to ask the channels pane to open the start-address dialog.
 */
public class AddressDialogRequest {
}
