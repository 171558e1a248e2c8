// Stand-in for Decoro's MaskImpl (served from no registry here): lays typed digits into a mask's slots.
package ru.tinkoff.decoro;

import ru.tinkoff.decoro.slots.Slot;

/**
 * A terminated mask: input beyond its last slot is dropped. Formatting goes through the text left to
 * right: a character equal to the next fixed slot is kept there, a digit fills the next digit place
 * (the fixed characters before it are put in), anything else is dropped. The result ends at the
 * last digit placed, so deleting works across fixed characters.
 */
public class MaskImpl {
    private final Slot[] slots;
    private final int digitPlaces;
    private boolean forbidInputWhenFilled;

    private MaskImpl(Slot[] slots) {
        this.slots = slots.clone();
        int places = 0;
        for (Slot slot : this.slots) {
            if (!slot.isHardcoded()) {
                places++;
            }
        }
        this.digitPlaces = places;
    }

    public static MaskImpl createTerminated(Slot[] slots) {
        return new MaskImpl(slots);
    }

    public boolean isForbidInputWhenFilled() {
        return forbidInputWhenFilled;
    }

    /** When set, input typed into a full mask is refused instead of pushing digits off its end. */
    public void setForbidInputWhenFilled(boolean forbidInputWhenFilled) {
        this.forbidInputWhenFilled = forbidInputWhenFilled;
    }

    /** The text laid into the mask. */
    public String format(CharSequence input) {
        return fill(input, null);
    }

    /** Whether every digit of the text finds a place in the mask. */
    public boolean fits(CharSequence input) {
        boolean[] overflow = new boolean[1];
        fill(input, overflow);
        return !overflow[0];
    }

    /** Whether the text fills every digit place. */
    public boolean isFilled(CharSequence input) {
        int digits = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) >= '0' && input.charAt(i) <= '9') {
                digits++;
            }
        }
        return digits >= digitPlaces && fits(input);
    }

    private String fill(CharSequence input, boolean[] overflow) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        int end = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (next < slots.length && slots[next].isHardcoded() && slots[next].getValue() == c) {
                out.append(c);
                next++;
                continue;
            }
            int place = next;
            while (place < slots.length && slots[place].isHardcoded()) {
                place++;
            }
            if (place >= slots.length || !slots[place].canInsertHere(c)) {
                if (overflow != null && place >= slots.length && c >= '0' && c <= '9') {
                    overflow[0] = true;
                }
                continue;
            }
            for (int k = next; k < place; k++) {
                out.append(slots[k].getValue());
            }
            out.append(c);
            next = place + 1;
            end = out.length();
        }
        return out.substring(0, end);
    }
}
