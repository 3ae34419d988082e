/*
 * Orders FontAwesome icons alphabetically by their enum constant name, for use in sorting. The raw
 * Comparator method casts both arguments and forwards them to the typed overload. For example, an
 * icon named ADDRESS_BOOK sorts before one named BELL, whatever their declaration order, and
 * comparing null with any icon gives 0.
 */
package de.jensd.fx.glyphs.fontawesome.utils;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.util.Comparator;

/**
 * Comparator for work with icons
 *
 */
public class FontAwesomeIconNameComparator implements Comparator {



    /**
     * {@inheritDoc}
     */
    @Override
    public int compare(Object o1, Object o2) {

        // Each argument is cast, so anything other than a FontAwesomeIcon throws
        // ClassCastException.
        return compare((FontAwesomeIcon) o1, (FontAwesomeIcon) o2);
    }



    /**
     * Compare two icons by name; returns 0 if either is null
     */
    public int compare(FontAwesomeIcon o1, FontAwesomeIcon o2) {

        // A null on either side makes the pair compare as equal.
        if (o1 != null && o2 != null) {
            
            // Orders by constant name, not by declaration order.
            return o1.name().compareTo(o2.name());
        }

        else {
            
            return 0;
        }
    }
}
