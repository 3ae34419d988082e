/*
 * Draws large axis-aligned images through a resampling step before painting them, and hands small,
 * rotated or directly rendered images to a plain Graphics2D.drawImage with the given transform.
 * drawImageOnscreen first rewrites the transform according to the optionsApplied bits. It then
 * tries JAI on the cached TIFF copy that name resolves to, falls back to a Java2D
 * AffineTransformOp on the passed image, and draws the result at integer offsets under a temporary
 * clip. blurTiled is a separate static helper that splits an image into padded tiles, box-blurs
 * each with the kernel createBlurKernel sizes from scale and sigma, and paints them into one
 * TiledImage.
 */
package org.jpedal.examples.handlers;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;

import javax.media.jai.ImageLayout;
import javax.media.jai.InterpolationBicubic;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.NullOpImage;
import javax.media.jai.OpImage;
import javax.media.jai.TiledImage;
import javax.media.jai.operator.AbsoluteDescriptor;
import javax.media.jai.operator.CropDescriptor;

import org.jpedal.external.ImageHandler;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.raw.PdfObject;

public class ImageInversionHandler implements ImageHandler {

    @Override
    public boolean alwaysIgnoreGenericHandler() {
        return false;
    }

    @Override
    public BufferedImage processImageData(GraphicsState swingImageObject, PdfObject customImageArray) {
        // Returns null for every image, so this handler supplies no replacement image data.
        return null;
    }

    @Override
    public boolean imageHasBeenScaled() {
        return false;
    }

    /**
     * Returns true after drawing, whichever path is taken. Bits 2 and 1 of optionsApplied choose
     * how the transform is rewritten, name keys the cached file that JAI reads, and flipOnAxis
     * takes the draw offset from g2's own transform.
     */
    @Override
    public boolean drawImageOnscreen(BufferedImage image,int optionsApplied, AffineTransform af, String name,Graphics2D g2,boolean renderDirect,ObjectStore currentPdfFile,boolean flipOnAxis) {

        // getMatrix fills {scaleX, shearY, shearX, scaleY, translateX, translateY}, so indexes 0
        // and 3 are the scales and 4 and 5 the translation.
        double[] final_affine=new double[6];
        af.getMatrix(final_affine);

        // Each product must be zero, so {2,0,0,-3,...} passes while a 30-degree rotation, with all
        // four entries nonzero, fails; a pure 90-degree turn {0,1,-1,0} also passes.
        boolean axisAligned=(final_affine[0]*final_affine[1]==0 && final_affine[2]*final_affine[3]==0);

        // Images under 800 pixels wide, non-aligned transforms and direct rendering skip
        // resampling and let Java2D apply af itself.
        if(!axisAligned || image.getWidth()<800 || renderDirect){ //ignore small images or vector based images

            g2.drawImage(image,af,null);

        }else {

            // tx and ty are the offsets for the final integer draw; ty also decides below whether
            // a clip is set and whether flipOnAxis recomputes both.
            double ty = 0, tx=0;

            if (optionsApplied != 0) {

                // With bits 2 and 1, a positive x scale and a negative y scale, the y translation
                // is replaced by the flipped image height and the difference goes into ty; e.g.
                // d=-0.5, height 1000, f=700 makes f 500 and ty 200.
                if ((optionsApplied & 2) == 2) {
                    if (final_affine[0] > 0 && final_affine[3] < 0 && (optionsApplied & 1) == 1) {

                        double ww = final_affine[0] * image.getWidth();
                        double tyo = final_affine[5];

                        final_affine[5] = -(final_affine[3] * image.getHeight());
                        ty = tyo - final_affine[5];

                        // When the scaled width's fraction passes one half, e.g. a=0.75 on 1001
                        // pixels gives 750.75, the image shifts one pixel left.
                        if (ww - (int) ww > .5) {
                            tx--;
                        }
                    } else if (final_affine[0] < 0 && final_affine[3] > 0) {
                        // A negative x scale with a positive y scale swaps the two scales and
                        // zeroes the translation; f is computed after e is set to 0, so it comes
                        // out 0 too.
                        double tmp = final_affine[0];
                        final_affine[0] = final_affine[3];
                        final_affine[3] = tmp;
                        final_affine[4] = 0;
                        final_affine[5] = (int) (final_affine[4] * image.getHeight() / image.getWidth());
                    }
                } else {
                    // Without bit 2, bit 1 with both scales positive keeps the old y translation
                    // in ty, then swaps the scales and zeroes the translation the same way.
                    if (final_affine[0] > 0 && final_affine[3] > 0 && (optionsApplied & 1) == 1) {

                        ty = final_affine[5];

                        double tmp = final_affine[0];
                        final_affine[0] = final_affine[3];
                        final_affine[3] = tmp;
                        final_affine[4] = 0;
                        final_affine[5] = (int) (final_affine[4] * image.getHeight() / image.getWidth());
                    }
                }
                // Only when some option bit is set is af replaced by the rewritten matrix;
                // otherwise the caller's transform is used as given.
                af = new AffineTransform(final_affine);
            }

            boolean worked = false;
            // opImage starts as the input, so the Java2D fallback resamples the original image if
            // JAI produces nothing.
            BufferedImage opImage = image;
            if (org.jpedal.io.JAIHelper.useJAI()) {   //for big images use JAI
                // JAI is tried only when the image has a name for the object store to resolve to a
                // file.
                if (worked == false && name != null) {
                    worked = true;
                    // JAI reads the image again as TIFF from the path the object store gives for
                    // name, not from the image passed in; the stream closes once the image is made.
                    try (FileSeekableStream stream = new FileSeekableStream(new File(currentPdfFile.getFileForCachedImage(name)))) {

                        // Tiles larger in area than 512 by 512 are re-laid out as 512x512 tiles,
                        // so each tile JAI computes holds at most 262,144 pixels.
                        int tw = 512;
                        int th = 512;

                        Dimension newSize = new Dimension(tw, th);

                        ImageDecoder dec = ImageCodec.createImageDecoder("tiff", stream, null);

                        RenderedImage op = dec.decodeAsRenderedImage(0);

                        // Wrapping the decoded image in a NullOpImage marked OP_IO_BOUND turns it
                        // into a JAI operation node without changing its pixels.
                        op = new NullOpImage(op, null, null, OpImage.OP_IO_BOUND);

                        if (op.getTileWidth() * op.getTileHeight() > newSize.width * newSize.height) {
                            ColorModel newColorModel = op.getColorModel();
                            SampleModel newSampleModel =
                                    op.getSampleModel().createCompatibleSampleModel(newSize.width, newSize.height);
                            // This six-argument ImageLayout sets the tile grid offset to 0,0 and
                            // the tile size to 512x512; the Absolute op carries that layout
                            // through its rendering hint.
                            ImageLayout newLayout = new ImageLayout(0, 0, newSize.width, newSize.height,
                                    newSampleModel, newColorModel);

                            op = AbsoluteDescriptor.create(op, new RenderingHints(JAI.KEY_IMAGE_LAYOUT, newLayout));
                        }

                        // The affine op applies the rewritten af with bicubic interpolation and
                        // pulls the whole result into one BufferedImage.
                        opImage = JAI.create("affine", op, af, new InterpolationBicubic(1)).getAsBufferedImage();

                    } //catch any error
                    catch (Exception e) {
                        // Any Exception or Error marks JAI as failed and leaves opImage as the
                        // original image for the fallback; only Exceptions print a trace.
                        worked = false;
                        e.printStackTrace();
                    } //catch any error
                    catch (Error er) {
                        worked = false;
                    }
                }

                if (worked == false) {
                    org.jpedal.utils.LogWriter.writeLog("Unable to use JAI for image inversion");
                }
            }

            /**
             * fall back to a Java2D transform if JAI is missing or failed
             */
            if (worked == false) {
                worked = true;

                try {
                    // The resampling uses the shared ColorSpaces rendering hints, and filter with
                    // a null destination creates a new image.
                    opImage = new AffineTransformOp(af, org.jpedal.color.ColorSpaces.hints).filter(opImage, null);
                } //catch any error
                catch (Exception e) {
                    worked = false;
                    e.printStackTrace();
                } //catch any error
                catch (Error er) {
                    worked = false;
                }
            }

            if (worked) {
                Shape oldClip = null;
                // The offset here comes from g2's transform: each translation is divided by its
                // scale and forced non-positive, then ty moves down by the image height. E.g.
                // e=100, a=2 gives tx=-50; f=300, d=-1 gives ty=-300, and a 200-pixel-high image
                // ends with ty=100.
                if (flipOnAxis && ty == 0) { //lose transform cutting off image
                    double[] currentMatrix = new double[6];

                    g2.getTransform().getMatrix(currentMatrix);
                    tx = (currentMatrix[4] / currentMatrix[0]);

                    if (tx > 0) {
                        tx = -tx;
                    }

                    ty = (currentMatrix[5] / currentMatrix[3]);

                    if (ty > 0) {
                        ty = -ty;
                    }

                    ty = -(ty + opImage.getHeight());
                }

                // A nonzero ty draws under a clip that is restored after the draw; ty of 0 draws
                // unclipped.
                if (ty != 0) {
                    oldClip = g2.getClip();
                    int adjustX, adjustY;

                    // The clip shrinks by an amount taken from g2's scale: below 1 the inverse
                    // scale truncated (0.5 gives 2), otherwise the scale rounded (1.6 gives 2, 1.4
                    // gives 1).
                    double scale = g2.getTransform().getScaleX();
                    if (scale < 1) {
                        adjustX = (int) (1 / scale);
                    } else {
                        adjustX = (int) (scale + 0.5);
                    }

                    scale = g2.getTransform().getScaleY();
                    if (scale < 1) {
                        adjustY = (int) (1 / scale);
                    } else {
                        adjustY = (int) (scale + 0.5);
                    }

                    // The clip top is ty plus 1.5, truncated, so ty=100 puts it at 101, one row
                    // below the image's top edge.
                    g2.clipRect((int) tx, (int) (ty + 1.5), opImage.getWidth() - adjustX, opImage.getHeight() - adjustY);
                }

                // Casting to int drops the fractions of tx and ty, so the image lands on whole
                // pixels of g2's user space.
                g2.drawImage(opImage, (int) tx, (int) ty, null);

                if (oldClip != null) {
                    g2.setClip(oldClip);
                }

            } else {
                // If both resampling paths failed, the unresampled image is drawn with af, which
                // may be the rewritten transform.
                g2.drawImage(opImage, af, null);
            }
        }

        return true;
    }

    /**
     * carry out Blur on tiled image if required
     */
    public synchronized static BufferedImage blurTiled(RenderedImage pdfImage,
                                                       AffineTransform af_default, RenderingHints hints, float sigma) {

        // Each tile is cut with padding, optionally convolved and cropped, then drawn through
        // af_default into one TiledImage that covers the transformed bounds.
        double[] matrix = new double[6];
        af_default.getMatrix(matrix);

        // Size of the whole image after scaling, made positive for flips. At a=0.5, 2000 pixels wide
        // gives 1000.
        Dimension tileSize = new Dimension((int) Math.abs(matrix[0] * pdfImage.getWidth()), (int) Math.abs(matrix[3] * pdfImage.getHeight()));

        Dimension origSize = new Dimension(pdfImage.getWidth(), pdfImage.getHeight());

        // The source tile grid origin, mapped through af_default, serves both as the bounds
        // rectangle's corner and as the output image's tile grid offset.
        Point2D p = new Point2D.Double(pdfImage.getTileGridXOffset(), pdfImage.getTileGridYOffset());
        Point2D transformedGridOffset = af_default.transform(p, null);

        Shape shape = new Rectangle((int) transformedGridOffset.getX(), (int) transformedGridOffset.getY(), pdfImage.getWidth(), pdfImage.getHeight());
        shape = af_default.createTransformedShape(shape);
        Rectangle fullImgBounds = shape.getBounds();

        System.out.println(">>" + pdfImage);
        System.out.println(">>" + fullImgBounds);

        ColorModel cm = pdfImage.getColorModel();
        SampleModel sm = cm.createCompatibleSampleModel(
                pdfImage.getTileWidth(),
                pdfImage.getTileHeight());


        TiledImage displayImage = new TiledImage(
                (int) fullImgBounds.getMinX(),
                (int) fullImgBounds.getMinY(),
                (int) fullImgBounds.getWidth(),
                (int) fullImgBounds.getHeight(),
                (int) transformedGridOffset.getX(),
                (int) transformedGridOffset.getY(),
                sm,
                cm);

        // The kernel's full width and height, not half of them, become the padding on each side of
        // a tile; e.g. a 3x3 kernel pads by 3 pixels.
        KernelJAI kernel = ImageInversionHandler.createBlurKernel((float) af_default.getScaleX(), (float) af_default.getScaleY(), sigma);

        int pad_left = kernel.getWidth();
        int pad_top = kernel.getHeight();

        AffineTransform af_blur = (AffineTransform) af_default.clone();
        af_blur.translate(transformedGridOffset.getX(), transformedGridOffset.getY());

        // The tile count per axis is the original size over the scaled size, raised by one when
        // odd or fractional and then truncated: 2000 over 1000 gives 2, 3000 over 1000 gives 4,
        // 2500 over 1000 gives 3.
        double x = origSize.getWidth() / tileSize.getWidth();
        double y = origSize.getHeight() / tileSize.getHeight();
        if (x % 2 > 0) {
            x += 1;
        }
        if (y % 2 > 0) {
            y += 1;
        }
        int tiles_x = (int) x;
        int tiles_y = (int) y;

        for (int t_x = 0; t_x < tiles_x; t_x++) {
            for (int t_y = 0; t_y < tiles_y; t_y++) {
                // Tiles step by the scaled size in source pixels and are clamped at the right and
                // bottom edges; e.g. width 2500 with step 1000 gives a last tile at 2000 that is
                // 500 wide.
                int start_x = (int) (t_x * tileSize.getWidth());
                int start_y = (int) (t_y * tileSize.getHeight());
                int tile_width = (int) (tileSize.getWidth());
                int tile_height = (int) (tileSize.getHeight());

                if (start_x < 0) {
                    start_x = 0;
                }
                if (start_y < 0) {
                    start_y = 0;
                }

                if (start_x + tile_width > pdfImage.getWidth()) {
                    tile_width = pdfImage.getWidth() - start_x;
                }

                if (start_y + tile_height > pdfImage.getHeight()) {
                    tile_height = pdfImage.getHeight() - start_y;
                }

                Rectangle r = new Rectangle(start_x, start_y, tile_width, tile_height);

                // padded copy of the tile so the kernel has data at the edges
                Rectangle imgTile = new Rectangle(r);

                // The rectangle is grown by the padding on every side and then clamped to the
                // image, so edge tiles are padded on their inner sides only.
                imgTile.x -= pad_left;
                imgTile.y -= pad_top;
                imgTile.width += (pad_left * 2);
                imgTile.height += (pad_top * 2);

                if (imgTile.x < 0) {
                    imgTile.x = 0;
                }
                if (imgTile.y < 0) {
                    imgTile.y = 0;
                }

                if (imgTile.x + imgTile.width > pdfImage.getWidth()) {
                    imgTile.width = pdfImage.getWidth() - imgTile.x;
                }
                if (imgTile.y + imgTile.height > pdfImage.getHeight()) {
                    imgTile.height = pdfImage.getHeight() - imgTile.y;
                }

                // Get the sub-image from the upper level as a writable raster.
                WritableRaster wr = null;
                try {
                    // Failing to read or cast the region leaves wr null, and the tile is skipped
                    // after a console marker.
                    wr = (WritableRaster) pdfImage.getData(imgTile);
                } catch (Exception e) {
                    wr = null;
                }

                if (wr == null) {
                    System.out.println(">>>");
                } else {
                    // Translate the writable raster.
                    wr = wr.createWritableTranslatedChild(0, 0);

                    // Create a buffered image using the translated WritableRaster.
                    BufferedImage biTile = new BufferedImage(pdfImage.getColorModel(), wr,
                            pdfImage.getColorModel().isAlphaPremultiplied(), null);

                    RenderedImage tile = biTile;
                    // Convolve only when sigma is positive. The crop cuts tile r back out of its padded copy, only when
                    // the copy is more than twice the padding.
                    if (sigma > 0) {
                        tile = JAI.create("convolve", biTile, kernel);
                        if (wr.getWidth() - pad_left * 2 > 0 && wr.getHeight() - pad_top * 2 > 0) {
                            tile = CropDescriptor.create(tile, (float) (r.x - imgTile.x), (float) (r.y - imgTile.y), (float) r.width, (float) r.height, hints);
                        }
                    }

                    // Each tile is drawn with af_blur moved by its source origin, so the tiles
                    // land side by side in output space.
                    AffineTransform af_carry = (AffineTransform) af_blur.clone();
                    af_carry.translate(r.getX(), r.getY());

                    // Draw this image at the specified location.
                    Graphics2D g2 = displayImage.createGraphics();
                    g2.drawRenderedImage(tile, af_carry);
                    g2.dispose();
                }
            }
        }

        return displayImage.getAsBufferedImage();
    }

    /**
     * Returns a box-blur kernel whose weights are all 1 over its cell count, so they sum to 1.
     * Each side is 1 plus sigma over the absolute scale, rounded: sigma 2 at scale 0.5 gives 5x5,
     * which the square special cases turn into 3x3 with weights of 1/9; 4x4 also becomes 3x3 and
     * 6x6 becomes 7x7. Sigma 0 gives a 1x1 kernel of weight 1.
     */
    public static KernelJAI createBlurKernel(float scalex, float scaley, float sigma) {

        scalex = Math.abs(scalex);
        scaley = Math.abs(scaley);
        int wide, high;
        wide = 1 + Math.round((sigma) / scalex);
        high = 1 + Math.round((sigma) / scaley);
        if (wide == 4 && high == 4) {
            wide = 3;
            high = 3;
        }
        if (wide == 5 && high == 5) {
            wide = 3;
            high = 3;
        }
        if (wide == 6 && high == 6) {
            wide = 7;
            high = 7;
        }
        float[] data = new float[wide * high];
        float weight = 1.0f / data.length;
        for (int i = 0; i < data.length; i++) {
            data[i] = weight;
        }

        return new KernelJAI(wide, high, data);
    }
}
