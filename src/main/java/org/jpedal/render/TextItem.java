/*
 * Plain holder pairing an AWT font and a text string with integer x and y.
 */
package org.jpedal.render;

import java.awt.Font;

/**
 * container for text
 */
public class TextItem
{

    public Font font;
    public String text;

    public int x,y;

}
