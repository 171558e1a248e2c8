// Stand-in for Decoro's PhoneNumberUnderscoreSlotsParser (served from no registry here).
package ru.tinkoff.decoro.parser;

import ru.tinkoff.decoro.slots.Slot;

/** Reads a phone mask such as "+7 (___) ___-__-__": each '_' is a digit place, every other character fixed. */
public class PhoneNumberUnderscoreSlotsParser {

    public Slot[] parseSlots(CharSequence rawMask) {
        Slot[] slots = new Slot[rawMask.length()];
        for (int i = 0; i < slots.length; i++) {
            char c = rawMask.charAt(i);
            slots[i] = c == '_' ? Slot.digit() : Slot.hardcoded(c);
        }
        return slots;
    }
}
