/**
 * Exposes the key codes of Constants under another class name and adds nothing of its own.
 */
public final class KeyCodes extends Constants {
}
