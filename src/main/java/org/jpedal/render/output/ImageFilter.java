package org.jpedal.render.output;

import java.awt.image.BufferedImage;

/**
 * Returns the filtered image, which may be the input instance or a new one.
 */
public interface ImageFilter
{
    /**
     * @param image  The image to be filtered.
     * @param imageLocation  location data for what is being drawn
     * @param imageType  extra string data for what is being drawn
     * @return The image that has been filtered.
     */
    BufferedImage filterImage(BufferedImage image, org.jpedal.objects.GraphicsState imageLocation, String imageType);
}
