// Stand-in for Decoro's Slot (served from no registry here): one place of an input mask.
package ru.tinkoff.decoro.slots;

/** Either a fixed character of the mask or a place for one digit. */
public final class Slot {
    private final Character hardcoded;

    private Slot(Character hardcoded) {
        this.hardcoded = hardcoded;
    }

    public static Slot hardcoded(char value) {
        return new Slot(value);
    }

    public static Slot digit() {
        return new Slot(null);
    }

    public boolean isHardcoded() {
        return hardcoded != null;
    }

    /** The fixed character, or null for a digit place. */
    public Character getValue() {
        return hardcoded;
    }

    /** Whether typed character c goes into this slot (a digit into a digit place). */
    public boolean canInsertHere(char c) {
        return hardcoded == null && c >= '0' && c <= '9';
    }
}
