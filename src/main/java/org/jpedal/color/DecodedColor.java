package org.jpedal.color;

/**
 * A colour as the decoder resolved it for text fill or stroke.
 */
public class DecodedColor {
}
