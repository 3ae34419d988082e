/*
 * Replaces an image with a transparent placeholder of the same size that carries the words "Image
 * removed". processImageData builds that placeholder from the graphics state's CTM;
 * drawImageOnscreen draws nothing and returns false, and both flag methods return true.
 */
package org.jpedal.examples.handlers;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.jpedal.external.ImageHandler;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.raw.PdfObject;

public class RemovedImageHandler implements ImageHandler {

    @Override
    public boolean alwaysIgnoreGenericHandler() {
        return true;
    }

    @Override
    public boolean imageHasBeenScaled() {
        return true;
    }

    @Override
    public boolean drawImageOnscreen(BufferedImage image, int optionsApplied, AffineTransform originalAf_, String name, Graphics2D g2, boolean renderDirect, ObjectStore currentPdfFile, boolean flipOnAxis) {
        return false;
    }

    @Override
    public BufferedImage processImageData(GraphicsState swingImageObject, PdfObject customImageArray) {

        // The placeholder takes its size from the lengths of the CTM's rows, so a turned image keeps
        // its size, truncated and at least 1 (the BufferedImage constructor refuses 0), so -200.7
        // gives 200.
        int width = Math.max(1, (int) Math.hypot(swingImageObject.CTM[0][0], swingImageObject.CTM[0][1]));
        int height = Math.max(1, (int) Math.hypot(swingImageObject.CTM[1][0], swingImageObject.CTM[1][1]));

        BufferedImage removed_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g = (Graphics2D) removed_image.getGraphics();

        // Translating by -height and then flipping y maps a point (x, y) to (x, -y - height), so
        // the text is drawn upside down in the buffer.
        AffineTransform gat = new AffineTransform();
        gat.translate(0, -height);
        gat.scale(1, -1);

        //flip vertically
        g.setTransform(gat);

        String iconDescription = "Image removed";
        // The font size is the width over the label's 13 characters, so 260 pixels gives 20 points
        // and widths under 13 give size 0.
        int fontSize = width / iconDescription.length();
        Font userFont = new Font("serif", Font.PLAIN, fontSize);

        Rectangle2D bounds = userFont.getStringBounds(iconDescription, 0, iconDescription.length(), g.getFontRenderContext());

        g.setFont(userFont);

        // A baseline at -1.5 times the height maps through the flip to height/2, the vertical
        // middle, and x centres the measured text width.
        g.drawString(iconDescription, (int) ((width - bounds.getWidth()) / 2), -height - height / 2);

        return removed_image;
    }
}
