/*
 * Turns a PDF page's drawing calls into HTML and CSS output. Text glyphs are merged into a
 * TextRun, which is flushed whenever the style or position breaks, or when an image, shape or
 * custom object arrives. Images are placed from the CTM, resized, flipped or rotated when needed,
 * and written to an img folder or encoded as base64. Filled shapes go either to renderShapeStyled
 * or are rasterised into a shade folder. Embedded TrueType fonts are converted straight away, Type
 * 1 and CFF fonts wait in pendingFonts for finishDecoding, and both paths record @font-face rules
 * in fontFaceRules. The expected order is: constructor, init, writeCustom(PAGE_DATA) before any
 * drawImage or shape rasterising, then finishDecoding; the subclass hooks fill in the real markup.
 */
package org.jpedal.render.output;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.jpedal.color.ColorSpaces;
import org.jpedal.color.PdfPaint;
import org.jpedal.fonts.FontConverter;
import org.jpedal.fonts.FontTextUtils;
import org.jpedal.fonts.PdfFont;
import org.jpedal.fonts.glyph.PdfGlyph;
import org.jpedal.io.ObjectStore;
import org.jpedal.objects.GraphicsState;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.TextState;
import org.jpedal.parser.Cmd;
import org.jpedal.render.BaseRenderer;
import org.jpedal.render.DynamicVectorRenderer;
import org.jpedal.render.OutputRenderer;
import org.jpedal.render.output.io.DefaultImageWriter;
import org.jpedal.render.output.io.OutputImageWriter;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Matrix;
import org.jpedal.utils.NameUtils;
import org.jpedal.utils.repositories.Vector_Rectangle;

import java.util.Base64;

/**
 * Handles all the aspects of rendering the page from the pdf into Html&Css.
 */
public class HtmlPageRenderer extends OutputRenderer {

    /**
     * The very first page in the collated doccument
     */
    protected String firstPageName;

    /**
     * Static, so it applies to every instance; when false a Type 1 ("t1") font is not queued in
     * pendingFonts, so finishDecoding never converts it.
     */
    public static boolean embedType1Fonts = true;

    /**
     * Location to prefix to resources (ie folder, base URL) or nothing
     */
    protected String pathPrefix = "";

    /**
     * class used to load fonts in JavaFX output
     */
    protected String resourceClassName = "";

    /**
     * store fonts to write out to file
     */
    protected HashMap<String, Object[]> pendingFonts = new HashMap<String, Object[]>();

    /**
     * Outer key is a font name with '+' replaced by '-'; the inner map goes from a glyph key to a
     * character code. saveFontCode fills it, and the inner map for a name is handed to
     * FontConverter when that font is converted.
     */
    protected HashMap<String, HashMap<String, Integer>> fontCodeMap = new HashMap<String, HashMap<String, Integer>>();

    /**
     * Flag to determine if otf formats are created instead of woff
     */
    protected static boolean convertOtfFonts = false;

    /**
     * Flag set once any embedded font has been processed
     */
    protected boolean fontsWritten = false;

    /**
     * Map containing font-face rules that have been added to header
     */
    protected Map fontFaceRules = new HashMap();

    /**
     * Map containing fonts seen by their base font name to allow tracking against new rules
     */
    protected Map seenBaseFonts = new HashMap();

    /**
     * Flag to determine if we have any font-face rules
     */
    protected boolean hasFontFaces = false;

    /**
     * Map containing image numbers by image name
     */
    private Map imageIds = new HashMap();

    /**
     * form objects ready to be output
     */
    protected Object acroFormData;

    /**
     * marker for last page appended so we don't duplicate
     */
    protected int lastPageMarker;

    /**
     * count of all pages to be collated into doccument
     */
    protected int pageCount;

    protected int defaultLimit = 50;

    /**
     * The last glyph string accepted by drawEmbeddedText; used to collapse repeated spaces and to
     * drop the same text drawn again at almost the same point.
     */
    String lastTextValue = "";

    /**
     * Set from the keepOriginalImage parameter or system property and reported by
     * keepsOriginalImage.
     */
    boolean keepOriginalImage = false;
    /**
     * Copied from the IsOnlineConverter parameter or property, so it is null when that key is
     * absent.
     */
    protected String onlineConverter;
    protected boolean reservedFlag = false;
    protected boolean reservedOption = false;
    protected boolean reservedSetting = false;

    //options
    public static final int OPTION_MINUS_ONE = -1;

    public static final int OPTION_1 = 1;

    public static final int OPTION_2 = 2;

    public static final int OPTION_3 = 3;

    public static final int OPTION_ALT_1 = 1;
    public static final int OPTION_ALT_2 = 2;
    public static final int OPTION_ALT_3 = 3;
    public static final int OPTION_ALT_4 = 4;
    public static final int OPTION_ALT_5 = 5;
    public static final int OPTION_ALT_6 = 6;
    public static final int OPTION_ALT_7 = 7;
    public static final int OPTION_ALT_8 = 8;
    public static final int OPTION_ALT_9 = 9;
    public static final int OPTION_ALT_10 = 10;

    /**
     * current font name in use
     */
    protected String currentFontFamily = null;

    /**
     * encoding converter if needed
     */
    protected static TextEncoder textConverter = null;

    /**
     * style of the current font
     */
    FontAttributes currentFontStyle = null;

    /**
     * current font name in use
     */
    String currentFontName = "";

    /**
     * font names already used keyed on font ID
     */
    private Map fontNameMap = new HashMap();

    /**
     * flag to show images suppressed by user
     */
    protected boolean stripImages = false;

    /**
     * render modes
     */
    protected int textRenderMode = -1;

    /**
     * usage counts to show what is not used for boxed fonts
     */
    protected Map fontUsageMap = new HashMap();

    /**
     * flag to show if text char already written
     */
    private Map completedTextShapes = new HashMap();

    /**
     * Keys for setValue, getValue, setBooleanValue and writeCustom. Meaning depends on which
     * method receives the key: TAG_12 sets imageLimit in setValue but installs the OutputHandler
     * in writeCustom.
     */
    public static final int DECIMAL_PLACES = 0;
    public static final int FONT_MODE = 1;
    public static final int SCALING = 2;

    public static final int TAG_4 = 4;
    public static final int EMBED_FONTS = 6;
    public static final int TAG_7 = 7;

    public static final int KEEP_LINE_BREAKS = 8;
    public static final int SAVE_EMBEDDED_FONT = 10;

    public static final int PAGE_DATA = 11;
    public static final int TAG_12 = 12;
    public static final int TAG_13 = 13;

    public static final int STROKE_TEXT = 14;
    public static final int TAG_15 = 15;
    public static final int STRIP_IMAGES = 16;
    public static final int SHADOW_TEXT = 17;
    public static final int TEXT_RENDER_MODE = 18;
    public static final int TEXT_MODE = 19;

    public static final int IMAGE_WRITER = 21;
    public static final int LAST_PAGE_MARKER = 22;
    public static final int PAGE_COUNT = 23;

    public static final int TAG_24 = 24;
    public static final int USE_RAW_COORDINATES = 26;
    public static final int USE_LETTER_SPACING = 27;

    public static final int FORM_DATA = 28;
    public static final int USE_ABSOLUTE_POSITIONS = 30;
    public static final int PRESERVE_SPACES = 31;
    public static final int HIDE_OVERFLOW = 32;
    public static final int USE_TRANSPARENCY = 33;
    public static final int USE_CLIPPING = 34;
    public static final int USE_BORDERS = 35;
    public static final int USE_SHADOWS = 36;
    public static final int USE_OUTLINES = 37;
    public static final int USE_PAGE_FIT = 38;
    public static final int APPLY_TEXT_STYLE = 39;
    public static final int USE_TEXT_FLOW = 40;

    public static final int TAG_44 = 44;
    public static final int TAG_45 = 45;
    public static final int TAG_46 = 46;
    public static final int TAG_47 = 47;
    public static final int TAG_55 = 55;
    public static final int TAG_56 = 56;

    public static final int TAG_58 = 58;
    public static final int TAG_59 = 59;
    public static final int TAG_61 = 61;
    public static final int TAG_62 = 62;
    public static final int TAG_63 = 63;


    /**
     * default output mode for fonts
     */
    protected int defaultFontMode = 3;

    /**
     * output mode for fonts
     */
    protected int fontMode = 3;

    /**
     * display the text using styled HTML
     */
    protected boolean applyTextStyle = false;

    /**
     * flag to decide if we should use pdf coords or map to screen
     */
    protected boolean useRawCoordinates = false;

    /**
     * output images embedded into the html as base64
     */
    protected boolean embedImagesAsBase64 = false;

    /**
     * flag passed to the text run when adding text
     */
    private boolean adjustTextPosition = true;

    /**
     * always start a new textRun
     */
    protected boolean forceNewTextRun = false;

    /**
     * allow information to be written to log
     */
    public boolean debugMode = false;

    /**
     * output
     */
    public static final boolean DEBUG_OUTPUT = false;

    /**
     * general flags set false
     */
    private static final boolean DEBUG_TRACE = false;

    private static final boolean DEBUG_IMAGES = false;

    private static final boolean DEBUG_TEXT = false;

    protected static final boolean DEBUG_FONTS = false;

    protected static final boolean DEBUG_SHAPES = false;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;
    public static final int CODE_14 = 14;
    public static final int CODE_15 = 15;
    public static final int CODE_16 = 16;
    public static final int CODE_17 = 17;
    public static final int CODE_18 = 18;
    public static final int CODE_19 = 19;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_22 = 22;
    public static final int CODE_23 = 23;
    public static final int CODE_25 = 25;
    public static final int CODE_26 = 26;
    public static final int CODE_28 = 28;
    public static final int CODE_29 = 29;
    public static final int CODE_32 = 32;
    public static final int CODE_35 = 35;
    public static final int CODE_37 = 37;
    public static final int CODE_38 = 38;

    /**
     * handler for output, if set
     */
    protected OutputHandler outputHandler = null;

    /**
     * buffer with all the HTML
     */
    protected StringBuilder bodyBuffer = new StringBuilder(10000);

    /**
     * text item names
     */
          protected ArrayList<String> textItems = new ArrayList<String>();

    /**
     * image item names
     */
          protected ArrayList<String> imageItems = new ArrayList<String>();

    /**
     * Map to look up fontName by obj ref
     */
          protected HashMap<Integer, String> fontNameByIndex = new HashMap<Integer, String>();

    /**
     * Map to look up fontName by obj ref
     */
          protected HashMap<Integer, String> fontNameByRef = new HashMap<Integer, String>();

    /**
     * store details of html/ css etc
     */
    protected StringBuilder headerBuffer = new StringBuilder(10000);
    protected StringBuilder styleBuffer = new StringBuilder(10000);
    protected StringBuilder textBuffer = new StringBuilder(10000);
    protected StringBuilder imageBuffer = new StringBuilder(10000);
    protected StringBuilder shapeBuffer = new StringBuilder(10000);
    protected StringBuilder formBuffer = new StringBuilder(10000);
    protected StringBuilder fontBuffer = new StringBuilder(10000);
    protected StringBuilder pageBuffer = new StringBuilder(10000);
    protected StringBuilder footerBuffer = new StringBuilder(10000);
    protected StringBuilder scriptBuffer = new StringBuilder(10000);

    protected StringBuilder annotationBuffer = new StringBuilder(3000);


    /**
     * set when an output handler is supplied, so images are not scaled here
     */
    protected boolean hasOutputHandler = false;

    /**
     * so we know we are drawing shapes as shading objects not standard vectors
     */
    protected boolean drawAsShading = false;

    /**
     * Scale up by this amount as initial scale
     */
    protected int initialScale = 1;

    /**
     * counter for non-text page items which are drawn as images
     */
    protected int shapeCount = 0;

    /**
     * ref number for image filenames
     */
    protected int imageCount = 0;

    /**
     * int value to show precision from decimal point (such as 250.55 has 2 dp)
     */
    protected int decimalPlaces = 0;

    /**
     * full path and filename.
     */
    public String outputDir = null;

    /**
     * name for file...see outputDir
     */
    public String fileName = null;

    /**
     * variables to track offset & rotation of page
     */
    protected int pageOffsetX;
    /**
     * Filled with pageOffsetX and pageFlags by writeCustom(PAGE_DATA) from the crop box and page
     * rotation; any non-zero value makes intersectsClip accept every shape.
     */
    protected int pageOffsetY;
    protected int pageFlags;

    /**
     * flag to determine if we write out fonts or leave blank
     */
    protected boolean embedFonts = false;

    /**
     * flag to show if we will show text as vector, stroked or raster
     */
    private boolean strokeText = false;

    /**
     * flag which decides if we keep original tJ array or merge to single string of text
     */
    protected boolean keepLineBreaks = false;

    /**
     * flag to show if we will show text as vector, stroked or raster
     */
    protected boolean shadowText = false;

    /**
     * determine if we use spacing or HTML TEXT_CSS features to layout
     */
    protected boolean useLetterSpacing = false;

    /**
     * current run (null string or otherwise) - single char or embedded
     * words in array. Also array position list if needed
     */
    protected TextRun currentTextRun;
    /**
     * Holds the last non-empty run after flushTextRun; init replaces it with an empty run for each
     * page.
     */
    protected TextRun previousTextRun;
    /**
     * current state - affine value etc, so we know if we are writing a new
     * text object (newblock or simply newline
     */
    protected TransformData currentTextState;

    /**
     * size and starting position of page to be used to reset coordinate data
     */
    protected Rectangle2D pageBounds;
    /**
     * Subtracted from every point in transformPoint before the point is re-centred on pageBounds.
     */
    protected Point2D pageOrigin;

    protected int sequence = 0;

    protected String[] charsetNames = {"UTF-8", "utf-8"};

    protected static final int MODE_ZERO = 0;

    protected static final int MODE_ONE = 1;

    public static final int TYPE_ZERO = 0;

    /**
     * SCALING percent divided by 100, so 150 gives 1.5; it multiplies the page size, image boxes,
     * text positions and shade bounds.
     */
    protected float scaleFactor = 1;

    /**
     * Set through setValue(TAG_12); -1 until then.
     */
    protected int imageLimit = -1;

    protected boolean useTextFlow = true;

    /**
     * Set by init, with width and height swapped for 90 and 270 degree pages.
     */
    float pageWidth;

    protected float pageHeight;

    /**
     * HTML tags list
     */
    protected String[] formTags = new String[]{"<form>"};

    protected boolean formOpen = false;

    protected String baseUrl = null;

    /**
     * Set only by writeCustom(PAGE_DATA). drawImage, renderShapeAsImage and expandFileNameTemplate
     * read it, so PAGE_DATA must be written before they run.
     */
    protected PdfPageData pageData;

    /**
     * setStateValue stores the Tj state in textStateId. After each accepted glyph,
     * drawEmbeddedText copies it into defaultTextStateId, which starts at 496. Equal values
     * therefore mean the glyph is in the same text state as the previous one.
     */
    private int textStateId = -1, defaultTextStateId = 496;

    protected boolean autoWrap = true;

    /**
     * Relative path such as fileName/img/12 plus the writer's type suffix, left by drawImage for
     * the last image written to disk.
     */
    protected String imagePath;

    /**
     * image dimensions
     */
    protected float textBoxWidth, textBoxHeight;

    /**
     * image position
     */
    protected double[] position;

    /**
     * last text matrix drawn
     */
    protected float[][] lastMatrix;

    /**
     * writes out images and font files
     */
    protected OutputImageWriter imageWriter = new DefaultImageWriter();

    /**
     * make Base64 image available
     */
    protected String base64Image = null;

    /**
     * x, y, width and height of the last image in output pixels, as set by drawImage; each size
     * includes the fraction cut off its origin, rounded up.
     */
    protected int[] imageBounds;

    //boundaries of shapes drawn as images
    protected int[] shadeBounds;

    /**
     * Whatever imageWriter.writeImage returned for the last shape rasterised by
     * renderShapeAsImage.
     */
    protected String shadePath;

    /**
     * Replaced by the stageColor parameter through Color.decode, which accepts forms such as
     * #RRGGBB or 0xRRGGBB and throws NumberFormatException otherwise.
     */
    protected Color stageColor = new Color(55, 55, 65);

    protected String[] fontFamilies;

    protected boolean useAbsolutePositions = false;

    protected String textPrefix = "";

    protected boolean preserveSpaces = false;

    protected boolean hideOverflow = false;

    protected boolean useTransparency = false;

    protected boolean useClipping = false;

    protected boolean useBorders = false;

    protected boolean useShadows = false;

    protected boolean useOutlines = false;

    /**
     * fillTextFlag and strokeTextFlag are set only through setValue(TEXT_MODE).
     */
    protected boolean fillTextFlag = false; //display text as solid

    protected boolean strokeTextFlag = false; //display text as outline

    /**
     * Read back through getBooleanValue(USE_PAGE_FIT) and set through setBooleanValue.
     */
    private boolean usePageFit = true;

    //add the annotations to the output
    protected boolean useAnnotations = true;

    //add the forms to the output
    protected boolean useForms = false;

    /**
     * Parameters are read before anything else, so a font mode chosen there is already in
     * defaultFontMode when it is copied into fontMode.
     */
    public HtmlPageRenderer(int pageNumber, Point2D pageOrigin,
                            Rectangle2D pageBounds, boolean previousLine, int initialImageCount,
                            ObjectStore objectStore, Map parameters) {

        //setup initial settings
        setParameters(parameters);

        // A later setValue(FONT_MODE) overrides this starting value.
        fontMode = defaultFontMode;

        // Inherited renderer type; the font rule and text position code branch on it.
        type = DynamicVectorRenderer.CREATE_HTML;

        this.pageNumber = pageNumber;
        this.objectStore = objectStore;
        this.previousLine = previousLine;

        this.pageBounds = pageBounds;
        this.pageOrigin = pageOrigin;

        // Presized with the image count the caller expects for the page.
        imageAreas = new Vector_Rectangle(initialImageCount);

    }

    /**
     * Reads options from system properties only when parameters is null, and from the map only
     * otherwise, never from both. Flags given as properties are lower-cased before comparison with
     * "true"; map values must be exactly "true". An unknown fontMode throws a RuntimeException,
     * for example "embed" gives "Mode embed not recognised".
     */
    private void setParameters(Map parameters) {
        if (parameters == null) {
            // embed_all selects mode 6 and embed_all_except_base_families mode 7; without the
            // property defaultFontMode stays 3.
            if (System.getProperty("org.jpedal.pdf2html.fontMode") != null) {
                String mode = System.getProperty("org.jpedal.pdf2html.fontMode").toLowerCase();
                if (mode.equals("embed_all")) {
                    defaultFontMode = 6;
                } else if (mode.equals("embed_all_except_base_families")) {
                    defaultFontMode = 7;
                } else {
                    throw new RuntimeException("Mode " + mode + " not recognised");
                }
            }
            if ((System.getProperty("org.jpedal.pdf2html.keepOriginalImage") != null) && (System.getProperty("org.jpedal.pdf2html.keepOriginalImage").toLowerCase().equals("true"))) {
                keepOriginalImage = true;
            }
            if ((System.getProperty("org.jpedal.pdf2html.convertOTFFonts") != null) && (System.getProperty("org.jpedal.pdf2html.convertOTFFonts").toLowerCase().equals("true"))) {
                convertOtfFonts = true;
            }
            onlineConverter = System.getProperty("IsOnlineConverter");
            firstPageName = System.getProperty("org.jpedal.pdf2html.firstPageName");
            if (System.getProperty("org.jpedal.pdf2html.stageColor") != null) {
                stageColor = Color.decode(System.getProperty("org.jpedal.pdf2html.stageColor"));
            }
        } else {
            // Map values are cast to String, so a non-String value for any of these keys throws
            // ClassCastException.
            String modeStr = (String) parameters.get("org.jpedal.pdf2html.fontMode");
            if (modeStr != null) {
                if (modeStr.equals("embed_all")) {
                    defaultFontMode = 6;
                } else if (modeStr.equals("embed_all_except_base_families")) {
                    defaultFontMode = 7;
                } else {
                    throw new RuntimeException("Mode " + modeStr + " not recognised");
                }
            }
            if (((String) parameters.get("org.jpedal.pdf2html.keepOriginalImage") != null) && (((String) parameters.get("org.jpedal.pdf2html.keepOriginalImage")).equals("true"))) {
                keepOriginalImage = true;
            }
            if (((String) parameters.get("org.jpedal.pdf2html.convertOTFFonts") != null) && (((String) parameters.get("org.jpedal.pdf2html.convertOTFFonts")).equals("true"))) {
                convertOtfFonts = true;
            }
            onlineConverter = (String) parameters.get("IsOnlineConverter");
            firstPageName = (String) parameters.get("org.jpedal.pdf2html.firstPageName");
            if ((String) parameters.get("org.jpedal.pdf2html.stageColor") != null) {
                stageColor = Color.decode((String) parameters.get("org.jpedal.pdf2html.stageColor"));
            }
        }
    }

    /**
     * Unknown keys are silently ignored.
     */
    @Override
    public void setValue(int type, int value) {

        switch (type) {

            case DECIMAL_PLACES:
                this.decimalPlaces = value;
                break;

            case FONT_MODE:
                fontMode = value;
                break;

            case SCALING:
                // Integer percent to a factor: 150 becomes 1.5F, 75 becomes 0.75F.
                this.scaleFactor = value / 100F;
                break;

            case TAG_12:
                imageLimit = value;
                break;

            case TEXT_RENDER_MODE:
                this.textRenderMode = value;
                break;

            // Values come in pairs: 1/2 plain text, 3/4 filled, 5/6 styled, 7/8 styled and filled,
            // 9/10 styled and stroked. Any other value leaves the three flags as they were.
            case TEXT_MODE:

                switch (value) {
                    case 1:
                    case 2:
                        this.applyTextStyle = false;
                        this.fillTextFlag = false;
                        this.strokeTextFlag = false;
                        break;
                    case 3:
                    case 4:
                        this.applyTextStyle = false;
                        this.fillTextFlag = true;
                        this.strokeTextFlag = false;
                        break;
                    case 5:
                    case 6:
                        this.applyTextStyle = true;
                        this.fillTextFlag = false;
                        this.strokeTextFlag = false;
                        break;
                    case 7:
                    case 8:
                        this.applyTextStyle = true;
                        this.fillTextFlag = true;
                        this.strokeTextFlag = false;
                        break;
                    case 9:
                    case 10:
                        this.applyTextStyle = true;
                        this.fillTextFlag = false;
                        this.strokeTextFlag = true;
                        break;
                }
                break;

            case LAST_PAGE_MARKER:
                this.lastPageMarker = value;
                break;

            case PAGE_COUNT:
                this.pageCount = value;
                break;
        }
    }

    /**
     * Only page fit and text style are answered here; every other flag goes to the parent.
     */
    @Override
    public boolean getBooleanValue(int flagID) {

        switch (flagID) {
            case USE_PAGE_FIT:
                return usePageFit;

            case APPLY_TEXT_STYLE:
                return applyTextStyle;

            default:
                return super.getBooleanValue(flagID);
        }
    }

    /**
     * Unknown flags are ignored, with no error.
     */
    @Override
    public void setBooleanValue(int flagID, boolean status) {
        switch (flagID) {

            case EMBED_FONTS:
                this.embedFonts = status;
                break;

            case KEEP_LINE_BREAKS:
                keepLineBreaks = status;
                break;

            case STROKE_TEXT:
                strokeText = status;
                break;

            case STRIP_IMAGES:
                stripImages = status;
                break;

            case SHADOW_TEXT:
                shadowText = status;
                break;

            case USE_RAW_COORDINATES:
                useRawCoordinates = status;
                break;

            case USE_LETTER_SPACING:
                useLetterSpacing = status;
                break;

            case USE_ABSOLUTE_POSITIONS:
                useAbsolutePositions = status;
                break;

            case PRESERVE_SPACES:
                preserveSpaces = status;
                break;

            case HIDE_OVERFLOW:
                hideOverflow = status;
                break;

            case USE_TRANSPARENCY:
                useTransparency = status;
                break;

            case USE_CLIPPING:
                useClipping = status;
                break;

            case USE_BORDERS:
                useBorders = status;
                break;

            case USE_SHADOWS:
                useShadows = status;
                break;

            case USE_OUTLINES:
                useOutlines = status;
                break;

            case USE_PAGE_FIT:
                usePageFit = status;
                break;

            case USE_TEXT_FLOW:
                useTextFlow = status;
                break;
        }
    }

    /**
     * Returns -1 for any key not listed. SCALING goes back through (int)(scaleFactor*100), so 1.5
     * gives 150, but a factor of 0.333 gives 33.
     */
    @Override
    public int getValue(int flagID) {

        int value = -1;
        switch (flagID) {
            case FONT_MODE:
                value = fontMode;
                break;

            case SCALING:
                value = (int) (scaleFactor * 100);
                break;

            case TEXT_RENDER_MODE:
                value = textRenderMode;
                break;
        }
        return value;
    }

    /**
     * Always throws; this renderer accepts no string settings.
     */
    @Override
    public void setStringValue(int type, String str) {
        throw new RuntimeException("Unknown tag value " + type);
    }

    /**
     * For 90 and 270 degrees the page size is stored swapped: w 612, h 792, angle 90, scale 1
     * gives pageWidth 792 and pageHeight 612. The fresh runs stop text left from an earlier page
     * from being flushed into this one.
     */
    @Override
    public void init(int w, int h, int angle, Color backgroundColor) {
        if (angle == 90 || angle == 270) {
            pageHeight = w * scaleFactor;
            pageWidth = h * scaleFactor;
        } else {
            pageWidth = w * scaleFactor;
            pageHeight = h * scaleFactor;
        }
        this.pageRotation = angle;
        this.backgroundColor = backgroundColor;
        shapeCount = 0;

        currentTextRun = new TextRun();
        previousTextRun = new TextRun();
    }

    /**
     * Synchronized so that font registration and page setup from several callers do not
     * interleave; any id not listed throws.
     */
    @Override
    public synchronized void writeCustom(int id, Object str) {

        switch (id) {

            case SAVE_EMBEDDED_FONT:
                // fontSet layout is [0] PdfFont, [1] raw font bytes, [2] font type string, [3]
                // font id.
                Object[] fontSet = (Object[]) str;

                PdfFont currentFontData = (PdfFont) fontSet[0];

                //get details
                String fontName = currentFontData.getFontName();
                String fontType = (String) fontSet[2];

                byte[] fontData;

                String fontID = (String) fontSet[3];
                // Plain concatenation, so outputDir must already end with a path separator.
                String dirPath = outputDir + fileName + "/fonts/";
                File fontDir = new File(dirPath);
                if (!fontDir.exists()) {
                    fontDir.mkdirs();
                }

                fontData = (byte[]) fontSet[1];

                // The characters . , * and # become '-', so "Foo.Bold" becomes "Foo-Bold" in file
                // and rule names.
                String fontNameSub = fontName.replaceAll("[.,*#]", "-");

                if (fontType.equals("ttf") && !fontNameSub.contains(",")) {

                    //check if already written
                    if (fontFaceRules.containsKey(fontNameSub) && !seenBaseFonts.containsKey(currentFontData.getBaseFontName())) {
                        seenBaseFonts.put(currentFontData.getBaseFontName(), "x");
                        fontNameSub = fontNameSub + '_' + fontID + '_' + fontData.length;
                        currentFontData.resetNameForHTML(fontNameSub);// fix it so we get this font if used again
                    }

                    try {
                        // The font is repaired before conversion; static convertOtfFonts picks OTF
                        // or WOFF, and a null result means no file is written.
                        fontData = FontConverter.repairFont(currentFontData, fontNameSub, fontData);//fix any errors in font first
                        if (convertOtfFonts) {
                            fontData = FontConverter.convertToOTF(currentFontData, fontNameSub, fontData, fontType, fontCodeMap.get(fontNameSub));
                            fontType = "otf";
                        } else {
                            fontData = FontConverter.convertToWOFF(currentFontData, fontNameSub, fontData, fontType, fontCodeMap.get(fontNameSub));
                            fontType = "woff";
                        }
                        if (fontData != null) {
                            imageWriter.writeFile(dirPath + fontNameSub + '.' + fontType, fontData);
                        }
                    } catch (Exception e) {
                        //tell user and log
                        if (LogWriter.isOutput()) {
                            LogWriter.writeLog("Exception: " + e.getMessage());
                        }
                        // Clearing the data also stops the @font-face rule below from being added
                        // for a file that was never written.
                        fontData = null; // no file written, so no rule for it
                    }
                } else if ((fontType.equals("t1") && embedType1Fonts) || (fontType.equals("cff")) || fontType.equals("ttf") && !fontNameSub.contains(",")) {

                    if (fontType.equals("ttf")) {
                        // Drops the first seven characters, the length of a PDF subset tag such as
                        // ABCDEF+; a shorter base name throws StringIndexOutOfBoundsException.
                        fontNameSub = currentFontData.getBaseFontName().substring(7);
                    } else {
                        fontNameSub = currentFontData.getBaseFontName().replace('+', '-');
                    }

                    //check if already written if embedding fonts for this file(each file has different font name sets)
                    if (fontFaceRules.containsKey(fontNameSub)) {
                        fontNameSub = fontNameSub + '_' + fontID + '_' + fontData.length;
                        currentFontData.resetNameForHTML(fontNameSub);//fix it so we get this font if used again
                    }

                    // Set on queueing, before any file exists.
                    fontsWritten = true;

                    // Keyed by name, so a second font queued under the same name replaces the
                    // first.
                    pendingFonts.put(fontNameSub, fontSet);
                    // The type is switched now so the rule below already names the .otf or .woff
                    // file that finishDecoding will write.
                    if (convertOtfFonts) {
                        fontType = "otf";
                    } else {
                        fontType = "woff";
                    }
                }

                // Reached by both the converted and the queued paths, and also by any other type
                // with non-null bytes, which keeps its original extension in the rule.
                if (fontData != null) {
                    //create stylesheet to embed font

                    StringBuilder buf = new StringBuilder();

                    String cssFontName = fontNameSub.replaceAll("[.,*#]", "-");

                    // For renderer type 6 a Font.loadFont(...) call through resourceClassName is
                    // produced instead of a CSS @font-face block.
                    if (type == 6) {
                        buf.append("Font.loadFont(");
                        buf.append(resourceClassName).append(".class.getResource(\"").append(fileName).append("/fonts/").append(cssFontName).append('.').append(fontType).append("\").toExternalForm(),10);\n");
                    } else {

                        buf.append("@font-face {\n");
                        buf.append("\tfont-family: ").append(cssFontName).append(";\n");
                        buf.append("\tsrc: url(\"").append(fileName).append("/fonts/").append(cssFontName).append('.').append(fontType).append("\");\n");
                        buf.append("}\n");
                    }

                    fontFaceRules.put(fontNameSub, buf);
                    hasFontFaces = true;

                    // Comma-separated font ids per name: "F1" first, then "F1,F4" when a second id
                    // maps to the same name.
                    String fontList = (String) fontUsageMap.get(fontNameSub);
                    if (fontList == null) {
                        fontUsageMap.put(fontNameSub, fontID);
                    } else {
                        fontUsageMap.put(fontNameSub, fontList + ',' + fontID);
                    }

                }

                break;

            // Crop box offset and rotation are read for this renderer's pageNumber.
            case PAGE_DATA:
                pageData = (PdfPageData) str;

                pageOffsetX = pageData.getCropBoxX(pageNumber);
                pageOffsetY = pageData.getCropBoxY(pageNumber);
                pageFlags = pageData.getRotation(pageNumber);
                break;


            // With a handler set, drawImage passes images through without rotating or rescaling
            // them.
            case TAG_12:
                outputHandler = (OutputHandler) str;
                hasOutputHandler = (outputHandler != null);

                break;

            case IMAGE_WRITER:
                imageWriter = (OutputImageWriter) str;
                break;

            case FORM_DATA:
                acroFormData = str;
                break;

            // Any other id, including ones that subclasses send, throws unless a subclass handles
            // it first.
            default:
                throw new RuntimeException("Option " + id + " not recognised");
        }
    }

    /**
     * Pending images are flushed first, then every queued font is converted and written and its
     * rule recorded.
     */
    @Override
    public synchronized void finishDecoding() {

        //flush any remaining images not in file
        if ((imageWriter != null) && (imageWriter.hasPendingImages())) {
            flushImageWriter();
        }

        // Iterates over a copy of the key set taken at this point.
        Object[] keyList = pendingFonts.keySet().toArray();

        for (Object o : keyList) {

            Object[] fontSet = pendingFonts.get(o);

            PdfFont currentFontData = (PdfFont) fontSet[0];

            //get details
            String fontType = (String) fontSet[2];

            byte[] fontData;

            String fontID = (String) fontSet[3], fontNameSub;
            String dirPath = outputDir + fileName + "/fonts/";
            File fontDir = new File(dirPath);
            if (!fontDir.exists()) {
                fontDir.mkdirs();
            }

            fontData = (byte[]) fontSet[1];

            if (fontType.equals("ttf")) {
                // '+' is replaced before the seven-character cut, so "ABCDEF+Foo" becomes "Foo".
                fontNameSub = currentFontData.getBaseFontName().replace('+', '-').substring(7);
            } else {
                fontNameSub = currentFontData.getBaseFontName().replace('+', '-');
            }

            fontsWritten = true;

            //write out CFF Font
            if (DEBUG_OUTPUT) {
                // Runs only while DEBUG_OUTPUT is true and dumps the unconverted bytes.
                imageWriter.writeFile(dirPath + fontNameSub + ".cff", fontData);
            }

            //convert to OTF or WOFF
            try {

                // If conversion throws, fontData and fontType keep their original values, so the
                // unconverted bytes are written below under the original extension.
                if (convertOtfFonts) {
                    fontData = FontConverter.convertToOTF(currentFontData, fontNameSub, fontData, fontType, fontCodeMap.get(fontNameSub));
                    fontType = "otf";
                } else {
                    fontData = FontConverter.convertToWOFF(currentFontData, fontNameSub, fontData, fontType, fontCodeMap.get(fontNameSub));
                    fontType = "woff";
                }

            } catch (Exception e) {

                //tell user and log
                if (LogWriter.isOutput()) {
                    LogWriter.writeLog("Exception: " + e.getMessage());
                }

            }

            // The converter saw the unsanitised name; the file name and the rule use the sanitised
            // one.
            fontNameSub = fontNameSub.replaceAll("[.,*#]", "-");

            if (fontData != null) {
                //create stylesheet to embed font
                imageWriter.writeFile(dirPath + fontNameSub + '.' + fontType, fontData);

                StringBuilder rule = new StringBuilder();

                rule.append("@font-face {\n");
                rule.append("\tfont-family: ").append(fontNameSub).append(";\n");
                rule.append("\tsrc: url(\"").append(fileName).append("/fonts/").append(fontNameSub).append('.').append(fontType).append("\");\n");

                rule.append("}\n");
                fontFaceRules.put(fontNameSub, rule);
                // fontFaceRules now holds StringBuilder rules keyed by name and String names keyed
                // by font id, so readers must check the value type.
                fontFaceRules.put(fontID, fontNameSub);

                hasFontFaces = true;

                String fontList = (String) fontUsageMap.get(fontNameSub);
                if (fontList == null) {
                    fontUsageMap.put(fontNameSub, fontID);
                } else {
                    fontUsageMap.put(fontNameSub, fontList + ',' + fontID);
                }
            }
        }
    }

    /**
     * Adds 0.99 and truncates: 10.2 gives 11, 10.0 gives 10, 10.005 gives 10, and -2.5 gives -1.
     */
    protected String roundToString(double d) {
        return "" + (int) (d + 0.99);
    }

    //flag so we re-use image if repeated
    protected boolean reuseImage = false;

    /**
     * Number of the earlier image that a repeated draw points back to.
     */
    protected int reusedImageId = 0;

    /**
     * Returns -2 when the image overlaps the page and was written or encoded, and -1 when it lies
     * wholly off the page. On success it leaves position, textBoxWidth and textBoxHeight,
     * imageBounds, and imagePath or base64Image set for the subclass.
     */
    @Override
    public int drawImage(int currentCommand, BufferedImage image, GraphicsState gs, boolean isImageMask, String name, int optionsApplied, int previousCommand) {

        /**
         * create a unique name
         */
        String imageRef = currentCommand + 45 + name;

        // Reset on every call so an earlier reuse does not leak into this image.
        reuseImage = false;

        //clip may cause issue with reusing image
        boolean isSeen = gs.getClippingShape() == null && imageIds.get(imageRef) != null;
        if (!isSeen) {
            imageIds.put(imageRef, imageCount + 1); //store before imageCount incremented
        } else {
            // Base64 output has no file to point back to, so it always encodes the image again.
            if (embedImagesAsBase64) {
                //always use instance
            } else {
                reuseImage = true;
                reusedImageId = (Integer) imageIds.get(imageRef);
                // Clearing the image skips the rescaling block, since the earlier file is
                // referenced instead.
                image = null; //don't clone
            }

        }

        // Pending text is written first so it comes before the image in output order.
        flushTextRun();

        boolean requiresFlip = false;

        //use Matrix value to get position for drawing,
        float x1 = gs.CTM[2][0] * scaleFactor;
        float y1 = gs.CTM[2][1] * scaleFactor;

        textBoxWidth = (gs.CTM[0][0] + Math.abs(gs.CTM[1][0])) * scaleFactor;
        textBoxHeight = (gs.CTM[1][1] + Math.abs(gs.CTM[0][1])) * scaleFactor;

        //allow for negative values
        if (textBoxWidth == 0) {
            textBoxWidth = gs.CTM[1][0] * scaleFactor;
            if (textBoxWidth < 0) {
                textBoxWidth = -textBoxWidth;
            }
        }

        if (textBoxHeight == 0) {
            textBoxHeight = gs.CTM[0][1] * scaleFactor;
        }

        if (textBoxWidth < 0) {
            textBoxWidth *= -1;
        }

        if (textBoxWidth < 1) {
            textBoxWidth = 1;
        }

        if (textBoxHeight == 0) {
            textBoxHeight = 1;
        }

        // Any height below 1, including a small positive one, is added to y1; a negative height
        // moves the origin down by its size and is then made positive.
        if (textBoxHeight < 1) {
            y1 += textBoxHeight; //negative number
            textBoxHeight = Math.abs(textBoxHeight);
        }

        //allow for sign change
        if (gs.CTM[0][0] < 0) {
            x1 -= textBoxWidth;
        }

        //allow for flipped y
        if (gs.CTM[0][0] > 0 && gs.CTM[1][1] < 0 && gs.CTM[0][1] == 0 && gs.CTM[1][0] == 0) {
            requiresFlip = true;
        }

        // A 90-degree rotation with both shear terms positive is shifted left by half the crop box
        // width and down by the full crop box height, both looked up with currentCommand.
        if (gs.CTM[0][0] == 0 && gs.CTM[1][1] == 0 && gs.CTM[0][1] > 0 && gs.CTM[1][0] > 0) {

            x1 -= pageData.getCropBoxWidth(currentCommand) / 2.0F;
            y1 -= pageData.getCropBoxHeight(currentCommand);
        }

        Graphics2D g2 = null;
        BufferedImage temp = image;

        // using a clip may result in a smaller object being drawn
        boolean xset = false;
        boolean yset = false;

        // A clip smaller than the box on an axis replaces that size and origin, and marks the axis
        // so the shear corrections below leave it alone.
        if (gs.getClippingShape() != null) {
            Rectangle2D clippingBounds = gs.getClippingShape().getBounds2D();

            float cw = (float) (clippingBounds.getWidth() * scaleFactor);
            float ch = (float) (clippingBounds.getHeight() * scaleFactor);

            if (cw < textBoxWidth) {
                textBoxWidth = cw;
                x1 = (float) (clippingBounds.getMinX() * scaleFactor);
                xset = true;
            }

            if (ch < textBoxHeight) {
                textBoxHeight = ch;
                y1 = (float) (clippingBounds.getMinY() * scaleFactor);
                yset = true;
            }
        }

        // Negative shear moves the origin left (or down, for y) by the shear amount, or by the
        // whole box when there is no direct scale term.
        if (!xset) {
            if (gs.CTM[1][0] < 0 && gs.CTM[0][0] != 0) {
                x1 += gs.CTM[1][0] * scaleFactor;
            }
            if (gs.CTM[1][0] < 0 && gs.CTM[0][0] == 0) {
                x1 -= textBoxWidth;
            }
        }

        if (!yset) {
            if (gs.CTM[0][1] < 0 && gs.CTM[1][1] != 0) {
                y1 += gs.CTM[0][1] * scaleFactor;
            }
            if (gs.CTM[0][1] < 0 && gs.CTM[1][1] == 0) {
                y1 -= textBoxHeight;
            }
        }

        //set coords
        if (useRawCoordinates) {

            if (pageRotation == 90 || pageRotation == 270) { //flip and create
                position = new double[]{y1, x1};
            } else {
                position = new double[]{x1, y1};
            }
        } else {

            switch (pageRotation) {

                // 180 degrees mirrors the box on both axes within the page, in unscaled units.
                case 180:
                    position = new double[]{pageBounds.getWidth() - (textBoxWidth + x1) / scaleFactor, pageBounds.getHeight() - (textBoxHeight + y1) / scaleFactor};
                    break;

                case 270:
                    // On a 270 degree page an unrotated image is mirrored on x only; any other
                    // matrix keeps its coordinates.
                    if (gs.CTM[0][0] > 0 && gs.CTM[1][1] > 0 && gs.CTM[1][0] == 0 && gs.CTM[0][1] == 0) {
                        position = new double[]{pageBounds.getWidth() - (x1 + textBoxWidth) / scaleFactor, y1 / scaleFactor};
                    } else {
                        position = new double[]{x1 / scaleFactor, y1 / scaleFactor};
                    }
                    break;

                default:
                    position = new double[]{x1 / scaleFactor, y1 / scaleFactor};
                    break;
            }
        }

        //get transformed coords
        transformPoint(position);
        position[0] = position[0] * scaleFactor;
        position[1] = position[1] * scaleFactor;

        // transformPoint flips y, so position is the bottom edge; subtracting the height gives the
        // top-left corner.
        position[1] -= textBoxHeight;

        Rectangle2D.Double imageRect = new Rectangle2D.Double(position[0], position[1], textBoxWidth, textBoxHeight);

        // The test is done against the page rectangle scaled by the same factor as the image box.
        if (new Rectangle2D.Double(pageBounds.getX() * scaleFactor, pageBounds.getY() * scaleFactor, pageBounds.getWidth() * scaleFactor, pageBounds.getHeight() * scaleFactor).intersects(imageRect)) {

            // Only new images consume a number, which keeps file numbers in step with the
            // imageCount+1 stored in imageIds.
            if (!reuseImage) {
                imageCount++;
            }

            // Rescaling is skipped when an output handler is set, when raw coordinates are used,
            // or when the image was cleared for reuse.
            if (!hasOutputHandler && !useRawCoordinates && (image != null)) { //allow user to over-ride images here

                if (pageRotation != 0) {
                    image = rotateImage(image, pageRotation);
                }

                // An image that is one pixel tall, or already the box size with no flip needed, is
                // written as it is; any other image is redrawn into a box-sized copy at least 1 by
                // 1, with bilinear interpolation.
                if (image.getHeight() == 1 || (requiresFlip == false && textBoxWidth == image.getWidth() && textBoxHeight == image.getHeight())) {
                    temp = image;
                } else {

                    if (g2 == null) {
                        temp = new BufferedImage(((int) textBoxWidth == 0) ? 1 : (int) textBoxWidth, ((int) textBoxHeight == 0) ? 1 : (int) textBoxHeight, image.getType());
                        g2 = (Graphics2D) temp.getGraphics();

                        AffineTransform at = new AffineTransform();
                        if (requiresFlip) {

                            // scale(1,-1) followed by translate(0,-h) maps row y to h - y, which
                            // turns the image upside down inside the box.
                            at.scale(1, -1);
                            at.translate(0, -textBoxHeight);
                        }

                        g2.setTransform(at);
                    }

                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

                    g2.drawImage(image, 0, 0, (int) textBoxWidth, (int) textBoxHeight, null);
                }
            }

            //write out image
            if (embedImagesAsBase64) {
                try {

                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Encoded as PNG with the MIME encoder, which breaks lines with CRLF; each
                    // break is then preceded by a backslash.
                    ImageIO.write(temp, "PNG", output);
                    output.close();

                    base64Image = Base64.getMimeEncoder().encodeToString(output.toByteArray());
                    base64Image = base64Image.replace("\r\n", "\\\r\n");


                } catch (IOException e) {
                    //tell user and log
                    if (LogWriter.isOutput()) {
                        LogWriter.writeLog("Exception: " + e.getMessage());
                    }
                }
            } else {

                // New images go to outputDir + fileName/img/<imageCount>; a reused image points at
                // the file number stored on its first sighting.
                String imageFolder = fileName + "/img/", id;

                if (reuseImage) {//reuse existing
                    id = ((reusedImageId)) + imageWriter.getImageTypeUsed();
                } else {//create new id

                    File tempFile = new File(outputDir + imageFolder);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }

                    imageWriter.writeImage(outputDir, imageFolder + imageCount, temp);

                    id = imageCount + imageWriter.getImageTypeUsed();
                }

                imagePath = imageFolder + id;
            }

            if (!useRawCoordinates) {
                //switch coords for rotation
                switch (pageRotation) {
                    // On a 90 degree page the box is swapped into rotated space. Each size adds
                    // the fraction lost when its origin is truncated and rounds up: position 10.4
                    // with width 20 gives x 10 and size (int)(0.4+20+0.99) = 21, which covers 10.4
                    // to 30.4.
                    case 90:

                        double yy = pageData.getMediaBoxHeight(currentCommand) * scaleFactor - position[1] - textBoxWidth;
                        double xx = position[0];

                        int xp = (int) (yy - (int) yy + textBoxWidth + 0.99);
                        int yp = (int) (xx - (int) xx + textBoxHeight + 0.99);

                        int x = (int) yy;
                        int y = (int) xx;

                        imageBounds = new int[]{x, y, xp, yp};

                        break;
                    // 270 degrees simply swaps x and y, with the same round-up of the sizes.
                    case 270:

                        xp = (int) (position[1] - (int) position[1] + textBoxWidth + 0.99);
                        yp = (int) (position[0] - (int) position[0] + textBoxHeight + 0.99);
                        x = (int) position[1];
                        y = (int) position[0];

                        imageBounds = new int[]{x, y, xp, yp};

                        break;
                    default:

                        xp = (int) (position[0] - (int) position[0] + textBoxWidth + 0.99);
                        yp = (int) (position[1] - (int) position[1] + textBoxHeight + 0.99);
                        x = (int) position[0];
                        y = (int) position[1];

                        imageBounds = new int[]{x, y, xp, yp};

                        break;
                }
            } else {
                // With raw coordinates the bounds start at 0,0 and keep only the truncated box
                // size.
                imageBounds = new int[]{0, 0, (int) textBoxWidth, (int) textBoxHeight};
            }

            return -2;
        }

        return -1;
    }

    /**
     * 180 degrees is done as a point flip; 90 and 270 draw into a new image with width and height
     * swapped. The rotation uses pageRotation rather than angle, which matches because both
     * callers pass pageRotation. For 90 and 270 it also swaps textBoxWidth and textBoxHeight, even
     * when called from renderShapeAsImage.
     */
    protected BufferedImage rotateImage(BufferedImage image, int angle) {

        BufferedImage dest;

        if (angle == 180) {

            AffineTransform transform = AffineTransform.getScaleInstance(-1, -1); // Create AffineTransform for flipping
            transform.translate(-image.getWidth(null), -image.getHeight(null));
            AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR); // Create AffineTransformOp and filter BufferedImage
            dest = op.filter(image, null);

        } else {
            int w = image.getWidth();
            int h = image.getHeight();

            dest = new BufferedImage(h, w, image.getType());

            Graphics2D g2 = dest.createGraphics();

            g2.rotate(Math.toRadians(pageRotation), w / 2, h / 2);
            // For a 200 by 100 image the destination is 100 by 200 and off is 50; 90 draws at
            // (50,50) and 270 at (-50,-50) in the rotated space.
            int off = (w - h) / 2;
            if (angle == 90) {
                g2.drawImage(image, off, off, null);
            } else if (angle == 270) {
                g2.drawImage(image, -off, -off, null);
            }

            // The box sizes are swapped so that later size checks and imageBounds match the
            // rotated image.
            float tmp = textBoxWidth;
            textBoxWidth = textBoxHeight;
            textBoxHeight = tmp;

        }
        return dest;
    }

    /**
     * Cuts, rather than rounds, to decimalPlaces and then drops an all-zero fraction. With 2
     * places, 250.5567 gives "250.55"; with 0 places, 12.7 gives "12" and 3.0 gives "3".
     */
    protected String formatNumber(double number) {

        String str = String.valueOf(number);
        int ptr = str.indexOf('.');
        int dp = str.length() - ptr - 1;

        if (ptr > 0 && dp > decimalPlaces) {
            if (decimalPlaces == 0) {
                str = str.substring(0, ptr + decimalPlaces);
            } else {
                str = str.substring(0, ptr + decimalPlaces + 1);
            }
        }
        return trimTrailingZeros(str);
    }

    /**
     * Power of ten for each allowed number of decimal places, 0 to 3.
     */
    static final int[] SCALES = {1, 10, 100, 1000};

    /**
     * take a float and return as decimal with dp decimal places
     */
    protected static String formatDecimal(double f, int dp) {

        if (dp > 3) {
            throw new RuntimeException("dp count must be less than 4");
        }

        double d = ((double) (int) (f * SCALES[dp])) / SCALES[dp];//round up/down

        if (d > 0.98 && d < 1.01) {
            return "1";
        } else if (d == -0.0f) {
            return "0";
        } else if (d == 0.0f) {
            return "0";
        } else if (d < -0.98 && d > -1.01) {
            return "-1";
        } else {
            return String.valueOf(((double) (int) (f * SCALES[dp])) / SCALES[dp]);
        }
    }


    /**
     * Clips are not emitted; drawImage, drawEmbeddedText and renderShapeAsImage read the clip from
     * the graphics state themselves.
     */
    @Override
    public void drawClip(GraphicsState gs,
                  Shape defaultClip,
                  boolean isClip) {
    }

    /**
     * draw an outline or shape
     */
    @Override
    public void drawEmbeddedText(float[][] identTrm,
                  int currentPos,
                  PdfGlyph glyph,
                  Object charRef,
                  int selectedFont,
                  GraphicsState gs,
                  AffineTransform Trm,
                  String value,
                  PdfFont currentFontData,
                  float glyphScaling) {

        // make a copy rather than take pointer
        float[][] xActiveTrm = new float[3][3];
        // Keeps the matrix as received for TransformData, because identTrm is replaced and its
        // translation rewritten in the rotation switch below.
        xActiveTrm[0][0] = identTrm[0][0];
        xActiveTrm[0][1] = identTrm[0][1];
        xActiveTrm[0][2] = identTrm[0][2];
        xActiveTrm[1][0] = identTrm[1][0];
        xActiveTrm[1][1] = identTrm[1][1];
        xActiveTrm[1][2] = identTrm[1][2];
        xActiveTrm[2][0] = identTrm[2][0];
        xActiveTrm[2][1] = identTrm[2][1];
        xActiveTrm[2][2] = identTrm[2][2];

        // Do not allow multiple spaces, it will flush any text
        if (textStateId == defaultTextStateId && value.equals(" ") && this.lastTextValue.equals(" ")) {
            flushTextRun();
            return;
        }

        // Applies only when a static converter is installed and the string is longer than three
        // characters and not already encoded.
        if (textConverter != null && value.length() > 3 && !FontTextUtils.isEncoded(value)) {
            value = textConverter.encodeFontText(value, currentFontData);
        }

        /**
         * ignore clipped text
         */
        Area areaClip = gs.getClippingShape();

        // Text is dropped when neither (x+1, y+1) nor (x+currentPos/2, y+currentPos/2) falls in
        // the clip bounds; with x 100, y 200 and currentPos 12 the points are (101,201) and
        // (106,206).
        if (areaClip != null
                && !areaClip.getBounds().contains(
                new Point((int) identTrm[2][0] + 1,
                        (int) identTrm[2][1] + 1))
                && !areaClip.getBounds().contains(
                new Point(
                        (int) identTrm[2][0] + (currentPos / 2),
                        (int) identTrm[2][1]
                                + (currentPos / 2)))) {
            return;
        }

        /**
         * get right position
         */
        double[] pp = new double[]{identTrm[2][0], identTrm[2][1]};

        // pp is the glyph origin in output coordinates; identTrm keeps PDF coordinates for the
        // checks below.
        transformPoint(pp);

        // Render mode 1, or mode 2 when the type is SVG, skips this block and writes the glyph
        // outline at the end; every other mode builds text runs.
        if (textRenderMode != 1 && (textRenderMode != 2 || getType() != DynamicVectorRenderer.CREATE_SVG)) {

            //allow for page rotation
            switch (pageRotation) {
                case 90: {
                    float origX = identTrm[2][0];
                    float origY = identTrm[2][1];
                    // If the rotated matrix is a pure rotation with opposite-sign shear terms and
                    // the CTM is unflipped, the translation becomes (y, pageHeight - x). Otherwise
                    // the original translation is put back.
                    identTrm = Matrix.multiply(identTrm, new float[][]{{0, -1, 0}, {1, 0, 0}, {0, 0, 1}});
                    if (identTrm[0][0] == 0 && identTrm[1][1] == 0 && identTrm[0][1] * identTrm[1][0] < 0
                            && gs.CTM[0][0] > 0 && gs.CTM[1][1] > 0) {
                        identTrm[2][0] = origY;
                        identTrm[2][1] = (float) (pageBounds.getHeight() - origX);
                        break;
                    }
                    identTrm[2][0] = origX;
                    identTrm[2][1] = origY;
                    break;
                }
                case 270:
                    // An already upright matrix is left unchanged on a 270 degree page; any other
                    // matrix is rotated back.
                    if (identTrm[0][0] > 0 && identTrm[1][1] > 0 && identTrm[0][1] == 0 && identTrm[1][0] == 0) {
                        break;
                    }
                    identTrm = Matrix.multiply(identTrm, new float[][]{{0, 1, 0}, {-1, 0, 0}, {0, 0, 1}});
                    break;
                default:
                    break;
            }

            // A glyphScaling of -100 is replaced by the font's default width.
            if (glyphScaling == -100) {
                glyphScaling = currentFontData.getDefaultWidth(-1);
            }

            // check for specific sizes and spacings which need the font size adjusting
            int altFontSize = -1;
            int fontCondition = -1;
            TextState textState = gs.getTextState();
            if (textState != null) {
                float x = identTrm[0][0];
                float spaceCS = textState.getCharacterSpacing();
                float spaceWS = textState.getWordSpacing();

                float xFrac = x - (int) x;

                // Two size patterns choose an alternative font size. Size 9 with scale 10.5 and no
                // word spacing gives altFontSize 10 (condition 1). Size 8 with scale 8.2, positive
                // character spacing and no word spacing gives 9 (condition 2).
                if (x > 1) {
                    if (currentPos == 9 && xFrac == 0.5f && spaceCS > -0.2 && spaceWS == 0 && currentPos != (int) x) {
                        altFontSize = (int) x;
                        fontCondition = 1;
                    } else if (currentPos == 8 && x > 8 && spaceCS > 0 && xFrac < 0.3f && spaceWS == 0) {
                        altFontSize = currentPos + 1;  // add one
                        fontCondition = 2;
                    }
                }
            }

            // Allow a non scaled horizontal
            if (identTrm[0][0] != identTrm[1][1] && identTrm[1][0] == 0 && identTrm[0][1] == 0) {
                currentPos = (int) identTrm[0][0];
            }

            // ignore zero length strings and replacement characters
            if (value.length() != 0 && !TextRun.isReplacementChar(value)) {

                if (currentPos < 0) {
                    // Negative sizes are made positive before the advance is worked out.
                    currentPos = -currentPos;//some embedded fonts flip sign - fix
                }

                // Advance is size times glyph scaling, so 12 times 0.5 gives 6.
                float displacementX = currentPos * glyphScaling;

                // On a change of base font a new FontAttributes is made through createFontWriter,
                // and "browser" is added once to that font's usage list.
                if (!currentFontData.getBaseFontName().equals(currentFontName)) {
                    currentFontStyle = createFontWriter(currentFontData);
                    currentFontName = currentFontData.getBaseFontName();

                    String fontList = (String) fontUsageMap.get(currentFontName);
                    if (fontList == null) {
                        fontUsageMap.put(currentFontName, "browser");
                    } else if (!fontList.contains("browser")) {
                        fontUsageMap.put(currentFontName, new StringBuilder().append(fontList).append(',').append("browser").toString());
                    }
                }

                // Stroke colour for stroked text, otherwise the fill colour, as packed ARGB.
                int textColor = gs.getTextRenderType() == GraphicsState.STROKE ? gs.getStrokeColor().getRGB() : gs.getNonstrokeColor().getRGB();

                //ignore same text drawn again at nearly the same place
                if (this.lastMatrix != null && identTrm[0][0] == this.lastMatrix[0][0] && identTrm[0][1] == this.lastMatrix[0][1]
                        && identTrm[1][0] == this.lastMatrix[1][0] && identTrm[1][1] == this.lastMatrix[1][1] && value.equals(this.lastTextValue)) {
                    float dx = Math.abs(identTrm[2][0] - this.lastMatrix[2][0]);
                    float dy = Math.abs(identTrm[2][1] - this.lastMatrix[2][1]);
                    float tolerance = 1;
                    if (dx < tolerance && dy < tolerance) {
                        return;
                    }
                }

                float textX = (float) pp[0];
                float textY = (float) pp[1];
                float posX = textX;
                float posY = textY;

                // On 90 degree pages the run position comes from the rotated matrix, with its axes
                // swapped.
                if (pageRotation == 90) {
                    posX = identTrm[2][1];
                    posY = identTrm[2][0];
                }

                // A new run starts when forced, when size, font, matrix or colour differ, or when
                // tryAppend refuses the glyph. Position adjustment is told to be loose when
                // adjustment is off or the text state changed.
                if (forceNewTextRun || !currentTextRun.matchesStyle(currentPos, currentFontStyle, identTrm, textColor)
                        || !currentTextRun.tryAppend(value, displacementX, posX, posY, adjustTextPosition, !adjustTextPosition || textStateId != defaultTextStateId, textX, textY)) {

                    flushTextRun();

                    // TransformData keeps the output position and the unrotated matrix as a, b, c,
                    // d, e, f; getFontScaling and computeTextPosition read it later.
                    currentTextState = new TransformData(pp, new float[]{xActiveTrm[0][0], xActiveTrm[0][1], xActiveTrm[1][0], xActiveTrm[1][1], xActiveTrm[2][0], xActiveTrm[2][1]});

                    // A run never starts with a space; a lone space leaves an empty run, which
                    // flushTextRun skips.
                    if (!value.equals(" ")) {
                        // Space width scaled by the size, handed to the run for its spacing.
                        float spaceAdjustX = currentPos * currentFontData.getCurrentFontSpaceWidth();
                        currentTextRun = new TextRun(value, currentPos, currentFontStyle, identTrm, textX, textY, displacementX, textColor, spaceAdjustX,
                                pageBounds.getBounds(), identTrm, altFontSize, fontCondition, posX, posY, pageRotation);
                        if (strokeText) {
                            currentTextRun.setHtmlSpaces(true);
                        }

                        //allow for rotation angle
                        if (currentTextRun.getRotationAngle() == 0) {
                            currentTextRun.setYOffset(-currentPos);
                        }
                    } else {
                        currentTextRun = new TextRun();
                    }
                }

                // Stored so the next glyph can tell whether it is in the same text state.
                defaultTextStateId = textStateId;

                this.lastTextValue = value;
                this.lastMatrix = identTrm;
                return;
            }
            // Empty and replacement strings return here without updating lastTextValue or
            // lastMatrix, so the next glyph is compared with the last real one.
            return;
        }

        // Outline path: the position is recorded and the glyph is written as a shape.
        currentTextState = new TransformData(pp, new float[]{xActiveTrm[0][0], xActiveTrm[0][1], xActiveTrm[1][0], xActiveTrm[1][1], xActiveTrm[2][0], xActiveTrm[2][1]});
        writeGlyphShape(glyph, gs, currentFontData, value);
    }

    /**
     * write text out as glyph shapes
     */
    private void writeGlyphShape(PdfGlyph glyph, GraphicsState gs, PdfFont currentFontData, String value) {

        // Null glyphs, glyphs without a shape, and spaces produce nothing.
        if (glyph == null || glyph.getShape() == null || value.equals(" ")) {
            return;
        }

        GraphicsState currentGraphicsState = gs;

        boolean hasNonAlphaNumeric = false;

        int len = value.length();
        // Stops at the first character that is not a letter or digit.
        for (int i = 0; i < len; i++) {
            if (!Character.isLetterOrDigit(value.charAt(i))) {
                hasNonAlphaNumeric = true;
            }
            if (hasNonAlphaNumeric) {
                break;
            }
        }
        String currentFontID = NameUtils.toSafeName(currentFontData.getFontID());
        // If this font id was already used for a different base font, the routine name takes the
        // base font too, so the two fonts' glyphs stay separate.
        if (fontNameMap.containsKey(currentFontID) && !Objects.equals(fontNameMap.get(currentFontID), currentFontData.getBaseFontName())) {
            currentFontID = currentFontID + NameUtils.toSafeName(currentFontData.getBaseFontName());
        } else {
            fontNameMap.put(currentFontID, currentFontData.getBaseFontName());
        }

        String JSRoutineName;

        // Font id F1 with "-" gives "F12d" (hex of the first char), empty text gives "F1_" plus
        // the glyph number, and "A" gives "F1A".
        if (hasNonAlphaNumeric) {
            JSRoutineName = currentFontID + Integer.toHexString(value.charAt(0));//add unicode to get unique name
        } else if (value.length() == 0) {
            JSRoutineName = currentFontID + '_' + glyph.getGlyphNumber();
        } else {
            JSRoutineName = currentFontID + value;
        }

        //name must start with a letter
        if (!Character.isLetter(JSRoutineName.charAt(0))) {
            JSRoutineName = 's' + JSRoutineName;
        }

        String glyphToChar = currentFontData.getBaseFontName() + '.' + JSRoutineName;

        // Keyed on base font and routine name, so each glyph shape is defined once and later draws
        // only position it.
        boolean alreadySeen = completedTextShapes.containsKey(glyphToChar);

        Area shape = (Area) glyph.getShape().clone();

        // gs is modified directly: its clip is cleared and its fill type replaced, and the caller
        // sees both changes.
        currentGraphicsState.setClippingShape(null);

        currentGraphicsState.setFillType(gs.getTextRenderType());

        // FontMatrix[0] of 0.001 gives 1000; glyph bounds taller than 2000 multiply this by a
        // further 100.
        float scaling = (float) (1 / currentFontData.FontMatrix[0]);
        if (shape.getBounds().height > 2000) {
            scaling *= 100f;
        }

        // This call, completeTextShape, writeRasterizedTextPosition and completeRasterizedText all
        // throw in this class, so glyph outlines can only be written by a subclass that overrides
        // them.
        writeCustom(2, "pdf.save();");

        //position
        computeTextPosition(JSRoutineName, true, scaling);

        /**
         * write out glyph
         */
        completeTextShape(gs, JSRoutineName);

        //write out current shape if not seen
        if (!alreadySeen) {
            // The shape itself is emitted only on its first use.
            renderShapeStyled(shape, currentGraphicsState, Cmd.Tj, JSRoutineName, null, null);
            completedTextShapes.put(glyphToChar, "x");
        }

        completeRasterizedText();
    }

    /**
     * Throws so that a subclass writing glyph outlines must supply it.
     */
    protected void completeTextShape(GraphicsState gs, String JSRoutineName) {
        throw new RuntimeException("method root completeTextShape(GraphicsState gs, String JSRoutineName) should not be called");
    }


    /**
     * Returns null here, so currentFontStyle stays null unless a subclass overrides this.
     */
    protected FontAttributes createFontWriter(PdfFont currentFontData) {
        return null;
    }

    /**
     * Thin fills become strokes, shapes outside the page or clip are skipped, and the rest are
     * styled or rasterised.
     */
    @Override
    public void drawShape(Shape shape,
                  GraphicsState gs,
                  int cmd) {

        if (gs.getFillType() == GraphicsState.FILL) {

            //reset scalling and thicknesses
            double x = shape.getBounds2D().getX();
            double y = shape.getBounds2D().getY();
            double w = shape.getBounds2D().getWidth();
            double h = shape.getBounds2D().getHeight();

            float sw = gs.getCTMAdjustedLineWidth();

            // A fill no taller than 1 becomes a 0.1 wide stroke along its top edge: a 100 by 0.5
            // box at (10,20) becomes a line from (10,20) to (110,20). This changes gs itself.
            if (h <= 1 && sw <= 1) {//horiz line
                gs.setFillType(GraphicsState.STROKE);

                gs.setStrokeColor(gs.getNonstrokeColor());
                gs.setCTMAdjustedLineWidth(0.1f);

                shape = new Line2D.Double(x, y, x + w, y);

            }

            // The vertical test uses the original bounds, so a fill 1 or less in both directions
            // ends as the vertical line.
            if (w <= 1 && sw <= 1) {//vertical line
                gs.setFillType(GraphicsState.STROKE);

                gs.setStrokeColor(gs.getNonstrokeColor());

                gs.setCTMAdjustedLineWidth(0.1f);

                shape = new Line2D.Double(x, y, x, y + h);

            }
        }

        // The check comes before flushTextRun, so an invisible shape does not break the current
        // text run.
        if (!intersectsClip(shape.getBounds(), gs.getClippingShape())) {
            return;
        }

        flushTextRun();

        // shading and textured fills are rendered as images
        if (!drawAsShading && (!gs.getNonstrokeColor().isTexture()) && gs.nonstrokeColorSpace.getID() != ColorSpaces.Pattern) {
            renderShapeStyled(shape, gs, cmd, null, pageBounds, pageOrigin);
        } else {
            renderShapeAsImage(shape, gs);
        }
    }


    /**
     * Hook for vector output; it produces nothing here.
     */
    protected void renderShapeStyled(Shape shape, GraphicsState gs, int cmd, String JSRoutineName, Rectangle2D pageBounds, Point2D pageOrigin) {
    }

    /**
     * Rasterises the shape's bounding box into an ARGB image at scaleFactor and sets shadeBounds,
     * with shadePath or base64Image.
     */
    protected void renderShapeAsImage(Shape shape, GraphicsState gs) {

        double w = shape.getBounds2D().getWidth();
        double h = shape.getBounds2D().getHeight();
        double x = shape.getBounds2D().getX();
        double y = shape.getBounds2D().getY();

        position = new double[]{x, y};

        transformPoint(position);

        // Sizes add the fraction lost by truncating the origin, plus 1: position 10.4, width 20
        // and scale 1 give x1 10 and w1 (int)(20.4+1) = 21.
        int x1 = (int) (position[0] * scaleFactor);
        int w1 = (int) (((position[0] + w - (int) position[0]) * scaleFactor) + 1);
        int y1 = (int) ((position[1] - h) * scaleFactor);
        int h1 = (int) (((position[1] + h - (int) position[1]) * scaleFactor) + 1);

        // Nothing is drawn for an empty box.
        if (w1 < 1 || h1 < 1) {
            return;
        }

        BufferedImage offscreen = new BufferedImage(w1, h1, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = offscreen.createGraphics();

        AffineTransform at = new AffineTransform();

        PdfPaint col;
        if (drawAsShading) {
            col = gs.nonstrokeColorSpace.getColor();
        } else {
            col = gs.getNonstrokeColor();
        }

        // A point (px,py) lands at ((px-x)*s, (y+h-py)*s), so the shape's top edge is row 0 and
        // its bottom edge is row h*s.
        at.scale(scaleFactor, scaleFactor);
        at.scale(1, -1);
        at.translate(0, -h);
        at.translate(-x, -y);

        // The paint is told the media box height and scale so patterns and shadings line up with
        // the flipped, scaled raster.
        col.setScaling(0, pageData.getMediaBoxHeight(pageNumber), scaleFactor, 0, 0);

        col.setRenderingType(DynamicVectorRenderer.CREATE_HTML);

        g2.setTransform(at);
        g2.setPaint(col);

        // Shadings are clipped and antialiased; ordinary fills are also outlined with draw so
        // their edge pixels are covered.
        if (drawAsShading) {
            if (gs.getClippingShape() != null) {
                g2.clip(gs.getClippingShape());
            }

            g2.setRenderingHint(
                    RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
        }

        g2.fill(shape);

        if (!drawAsShading) {
            g2.draw(shape);
        }

        //check not outside page
        Rectangle rect = new Rectangle(x1, y1, w1, h1);
        Rectangle2D pageRect = new Rectangle2D.Double(pageBounds.getX() * scaleFactor,
                pageBounds.getY() * scaleFactor,
                pageBounds.getWidth() * scaleFactor,
                pageBounds.getHeight() * scaleFactor);

        // Only shapes that overlap the page are counted and written; any other shape sets
        // shadeBounds to all -1.
        if (pageRect.intersects(rect)) {//normal case

            shapeCount++;

            // On 90 and 270 degree pages the box is swapped, with x taken as page height minus y1
            // minus h1. rotateImage also swaps textBoxWidth and textBoxHeight here.
            if (pageRotation == 90 || pageRotation == 270) {

                int x2 = (int) (pageRect.getHeight() - (y1) - h1);
                int t = w1;
                w1 = h1;
                h1 = t;
                t = x1;
                x1 = x2;
                y1 = t;
                offscreen = rotateImage(offscreen, pageRotation);
            }

            if (embedImagesAsBase64) {
                try {

                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    ImageIO.write(offscreen, "PNG", output);
                    output.close();

                    base64Image = Base64.getMimeEncoder().encodeToString(output.toByteArray());
                    base64Image = base64Image.replace("\r\n", "\\\r\n");

                } catch (IOException e) {
                    //tell user and log
                    if (LogWriter.isOutput()) {
                        LogWriter.writeLog("Exception: " + e.getMessage());
                    }
                }
            } else {

                String imageFolder = fileName + "/shade/";

                File shadeFile = new File(outputDir + imageFolder);
                if (!shadeFile.exists()) {
                    shadeFile.mkdirs();
                }

                // shadePath is whatever path the writer reports for shade/<shapeCount>.
                shadePath = imageWriter.writeImage(outputDir, imageFolder + shapeCount, offscreen);
            }

            shadeBounds = new int[]{x1, y1, w1, h1};

        } else {//ignore but mark if outside
            shadeBounds = new int[]{-1, -1, -1, -1};
        }

    }

    /**
     * Bounding-box overlap test; boxes that only touch edges count as overlapping. It always
     * passes in shading mode and on pages with a crop offset or rotation.
     */
    private boolean intersectsClip(final Rectangle shapeBounds, final Area clip) {
        /**
         * allow for shading
         */
        if (drawAsShading || (pageOffsetX != 0 || pageOffsetY != 0 || pageFlags != 0)) {
            return true;
        }
        final Rectangle clipBounds;
        if (clip != null) {
            clipBounds = clip.getBounds();
        } else {
            clipBounds = null;
        }

        final int x1 = shapeBounds.x;
        final int y1 = shapeBounds.y;
        final int x2 = shapeBounds.width + x1;
        final int y2 = shapeBounds.height + y1;

        if (pageBounds != null) {
            final double x_11 = pageBounds.getBounds2D().getX();
            final double y_11 = pageBounds.getBounds2D().getY();
            final double x_12 = pageBounds.getBounds2D().getWidth() + x_11;
            final double y_12 = pageBounds.getBounds2D().getHeight() + y_11;

            if (x2 < x_11 || x1 > x_12 || y2 < y_11 || y1 > y_12) {
                return false;
            }
        }

        if (clipBounds != null) {
            final int x_21 = clipBounds.x;
            final int y_21 = clipBounds.y;
            final int x_22 = clipBounds.width + x_21;
            final int y_22 = clipBounds.height + y_21;
            if (x2 < x_21 || x1 > x_22 || y2 < y_21 || y1 > y_22) {
                return false;
            }
        }

        return true;
    }


    /**
     * Text is flushed so it comes before the custom objects, which are drawn with the stroke
     * alpha.
     */
    @Override
    public final void drawCustomObjects(BaseRenderer globalDisplay, GraphicsState gs) {

        //flush any text before we write out
        flushTextRun();

        drawCustom(globalDisplay, gs.getAlpha(GraphicsState.STROKE));
    }

    /**
     * Does nothing here; finishDecoding calls it only when the writer reports pending images.
     */
    protected void flushImageWriter() {
    }


    /**
     * outputDir is joined to names by plain concatenation and expandFileNameTemplate drops its
     * last character, so it must end with a separator.
     */
    @Override
    public void setOutputDir(String path, String fileName, String baseUrl) {
        this.outputDir = path;
        this.fileName = fileName;
        this.baseUrl = baseUrl;
    }

    /**
     * Joins the first count values with commas using formatNumber; a count larger than the array
     * throws.
     */
    protected String formatPoints(double[] points, int count) {

        String formatPoints = "";
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                formatPoints += ',';
            }
            formatPoints += formatNumber(points[i]);
        }
        return formatPoints;
    }


    /**
     * x' = x - originX + width/2 and y' = height/2 - (y - originY). With origin (306,396) on a 612
     * by 792 page, (100,700) becomes (100,92), y now measured down from the top.
     */
    protected void transformPoint(double[] currentPosition) {

        //lose origin
        currentPosition[0] = currentPosition[0] - pageOrigin.getX();
        //assume now centered
        currentPosition[0] = currentPosition[0] + pageBounds.getWidth() / 2d;

        //lose origin
        currentPosition[1] = currentPosition[1] - pageOrigin.getY();
        //flip y
        currentPosition[1] = 0 - currentPosition[1];
        //assume now centered
        currentPosition[1] = currentPosition[1] + pageBounds.getHeight() / 2d;

    }

    /**
     * convert to CSS rgb colour
     */
    protected static String toRgbString(int col) {
        int r = ((col >> 16) & 255);
        int g = ((col >> 8) & 255);
        int b = (col & 255);

        return "rgb(" + r + ',' + g + ',' + b + ')';
    }

    /**
     * convert to CSS hex colour
     */
    public static String toHexColor(int col) {
        // Needs an eight-digit hex string, i.e. a top byte of at least 0x10: 0xFF336699 gives
        // "#336699", while a smaller top byte makes substring throw.
        return '#' + Integer.toHexString(col).substring(2, 8);
    }


    /**
     * @return build a string with the date in it
     */
    public static String getDate() {
        // Day, full month name and year, formatted in the default locale.
        SimpleDateFormat simple = new SimpleDateFormat("dd - MMMMM - yyyy");
        return simple.format(new Date());
    }

    /**
     * Empty hooks for subclasses.
     */
    protected void onDocumentStart() {
    }

    protected void onDocumentEnd() {
    }


    /**
     * Only the Tj state is kept; drawEmbeddedText compares it with defaultTextStateId.
     */
    @Override
    public void setStateValue(int ID, int state) {

        switch (ID) {

            //save current text state
            case Cmd.Tj:
                this.textStateId = state;
                break;
        }

    }


    /**
     * write outfile name - used internally or written to html, CSS or log
     *
     * @param value - template containing variables
     * @return name for this file
     */
    protected String expandFileNameTemplate(String value) {

        //Calculate the base filename string
        String javaFileName;

        //get last path integer
        String tempPath = outputDir.substring(0, outputDir.length() - 1);
        // The last character of outputDir (its trailing separator) is dropped and the final path
        // segment after / or \ is kept, so "out/report/" gives "report".
        int ptr1 = tempPath.lastIndexOf('\\');

        int ptr2 = tempPath.lastIndexOf('/');
        if (ptr2 > ptr1) {
            ptr1 = ptr2;
        }

        javaFileName = tempPath.substring(ptr1 + 1);

        //add any suffix
        if (value != null && value.contains("$")) {

            //get values we need
            String current_page_name = javaFileName;
            // Placeholders are replaced only when the template contains '$'; this needs pageData,
            // set by PAGE_DATA.
            String total_page_count = String.valueOf(pageData.getPageCount());

            //build name with suffix changes
            value = value.replace("$filename$", current_page_name).
                    replace("$pagecount$", total_page_count);
        }
        return value;

    }

    @Override
    public boolean usesOutputHandler() {
        // True once writeCustom(TAG_12) has installed a non-null handler.
        return hasOutputHandler;
    }

    /**
     * Maps CSS weight words and the numbers 100 and 900 to upper-case weight names; any other
     * value gives an empty string.
     */
    protected static String toFontWeightName(String value) {
        String newValue = "";
        if (value.equals("normal")) {
            newValue = "NORMAL";
        } else if (value.equals("bold")) {
            newValue = "BOLD";
        } else if (value.equals("bolder")) {
            newValue = "BLACK";
        } else if (value.equals("lighter")) {
            newValue = "EXTRA_LIGHT";
        } else if (value.equals("100")) {
            newValue = "THIN";
        } else if (value.equals("900")) {
            newValue = "BLACK";
        }
        return newValue;
    }

    /**
     * A non-empty run always has currentTextState set, because drawEmbeddedText builds the
     * TransformData before creating the run. The hook applies the size, and the run is then kept
     * as previousTextRun and replaced.
     */
    protected void flushTextRun() {
        if (currentTextRun == null || currentTextRun.isEmpty()) {
            return;
        }

        // Obtain the font size and apply text size, offset and rotation
        float fontSize = getFontScaling();

        applyFontScaling(fontSize);

        if (!currentTextRun.isEmpty()) {
            previousTextRun = currentTextRun;
        }
        currentTextRun = new TextRun();
    }

    /**
     * Get the font scaling.
     *
     * @return font scaling from the current text state
     */
    private float getFontScaling() {
        // Uses terms c and d of the stored matrix: c 0 and d 12 give 12, d 0 gives |c|, and c 3
        // with d 4 gives 5.
        float scaling = 0;
        // Get font size or fontScaling
        float[] affine = currentTextState.getRawAffine();
        if (affine[2] == 0) {
            scaling = affine[3];
        } else if (affine[3] == 0) {
            scaling = affine[2];
        } else {
            scaling = (float)Math.sqrt((affine[2] * affine[2]) + (affine[3] * affine[3]));
        }

        return Math.abs(scaling);
    }

    private float getFontScalingMarksNewVersion() {
        float scaling = 0;
        // Get font size or fontScaling
        float[] affine = currentTextState.getRawAffine();

        if (affine[0] == 0) {
            System.out.println("1");
            scaling = affine[1];
        } else if (affine[1] == 0) {
            System.out.println("2");
            scaling = affine[0];
        } else {
            System.out.println("3");
            scaling = (float)Math.sqrt((affine[2] * affine[2]) + (affine[3] * affine[3]));
        }

        return Math.abs(scaling);
    }

    /**
     * Apply font scaling to the text and other fonts properties.
     *
     * @param fontScaling
     */
    protected void applyFontScaling(float fontScaling) {    }

    /**
     * Write the positioning code - used when doing positioning insert
     */
    protected void computeTextPosition(final String JSRoutineName,
                                       boolean isPositionWrite,
                                       float scaling) {

        // Picks the translation and 2x2 matrix for the page rotation and scales them.
        // isPositionWrite true sends glyph-shape positions to writeRasterizedTextPosition; false
        // sends text positions to writeTextPosition.
        float[] aff = new float[4];
        double[] coords = currentTextState.getCoords();
        float[][] Trm = new float[3][3];
        double tmpX, tmpY;

        float[][] thisMatrix;

        switch (pageRotation) {
            // 90 degrees: on a 792-high page at scale 1, coords (100,200) give tmpX 592 and tmpY
            // 100.
            case 90:
                tmpY = coords[0] * scaleFactor;
                tmpX = (pageBounds.getHeight() - coords[1]) * scaleFactor;

                if (isPositionWrite) {
                    thisMatrix = Matrix.multiply(currentTextState.getTrm(), new float[][]{{-1, 0, 0}, {0, 1, 0}, {0, 0, 1}});
                } else {
                    thisMatrix = Matrix.multiply(new float[][]{{0, 1, 0}, {-1, 0, 0}, {0, 0, 1}}, currentTextState.getTrm());
                }
                aff[0] = thisMatrix[0][0];
                aff[1] = thisMatrix[0][1];
                aff[2] = thisMatrix[1][0];
                aff[3] = thisMatrix[1][1];

                if (!isPositionWrite) {
                    if (aff[0] < 0 && aff[3] < 0) {
                        aff[0] = -aff[0];
                        aff[3] = -aff[3];

                    }
                    tmpX += aff[1] * scaleFactor;
                    tmpY -= aff[3] * scaleFactor;
                }
                break;


            // 270 degrees measures y from the right edge: width minus x.
            case 270:
                tmpY = (pageBounds.getWidth() - coords[0]) * scaleFactor;
                tmpX = coords[1] * scaleFactor;
                if (isPositionWrite) {
                    thisMatrix = Matrix.multiply(currentTextState.getTrm(), new float[][]{{-1, 0, 0}, {0, 1, 0}, {0, 0, 1}});
                } else {
                    thisMatrix = Matrix.multiply(currentTextState.getTrm(), new float[][]{{0, -1, 0}, {1, 0, 0}, {0, 0, 1}});
                }
                aff[0] = thisMatrix[0][0];
                aff[1] = thisMatrix[0][1];
                aff[2] = thisMatrix[1][0];
                aff[3] = thisMatrix[1][1];
                if (!isPositionWrite) {
                    if (aff[0] < 0 && aff[3] < 0) {
                        aff[0] = -aff[0];
                        aff[3] = -aff[3];

                    }
                    tmpX += scaleFactor * aff[1];
                }
                break;

            // 180 degrees measures from the opposite corner and flips the y axis of the matrix.
            case 180:
                tmpX = (pageBounds.getWidth() - coords[0]) * scaleFactor;
                tmpY = (pageBounds.getHeight() - coords[1]) * scaleFactor;

                Trm = Matrix.multiply(currentTextState.getTrm(), new float[][]{{1, 0, 0}, {0, -1, 0}, {0, 0, 1}});
                aff[0] = Trm[0][0];
                aff[1] = Trm[0][1];
                aff[2] = Trm[1][0];
                aff[3] = Trm[1][1];
                if (!isPositionWrite) {
                    aff[0] = -aff[0];
                    tmpY -= aff[3] * scaleFactor;
                }
                break;

            // Shape positions negate d to flip y. Text positions shift by b and d, except for SVG
            // and type 6, and negate c. Then b is negated unless it is exactly 1, so matrix
            // 12,0,0,12 for a shape becomes 12,-0,0,-12 before the next step.
            default:
                Trm = currentTextState.getTrm();
                tmpX = (coords[0]) * scaleFactor;
                tmpY = (coords[1]) * scaleFactor;

                aff[0] = Trm[0][0];
                aff[1] = Trm[0][1];
                aff[2] = Trm[1][0];
                aff[3] = Trm[1][1];

                if (isPositionWrite) {
                    if (aff[3] != 0) {
                        aff[3] = -aff[3];
                    }
                } else {
                    if (type != DynamicVectorRenderer.CREATE_SVG && type != 6) {
                        tmpX -= aff[1] * scaleFactor;
                        tmpY -= aff[3] * scaleFactor;

                    }

                    if (aff[2] != 0) {
                        aff[2] = -aff[2];
                    }
                }

                if (aff[1] != 1.0f) {
                    aff[1] = -aff[1];
                }

                break;
        }

        // Replaces negative zero with 0 so the writers never print "-0.0".
        for (int jj = 0; jj < 4; jj++) {
            if (aff[jj] == -0.0) {
                aff[jj] = 0f;
            }
        }

        if (isPositionWrite) {
            // Coordinates are truncated to ints before being written.
            writeRasterizedTextPosition(JSRoutineName, aff, (int) tmpX, (int) tmpY, scaling);
        } else {
            writeTextPosition(aff, (int) tmpX, (int) tmpY, scaling);
        }

    }

    /**
     * Throws unless a subclass provides text positioning.
     */
    protected void writeTextPosition(final float[] aff,
                                      int renderTx,
                                      int renderTy,
                                      float scaling) {
        throw new RuntimeException("writeTextPosition(float[] aff, int tx, int ty, int scaling)");
    }

    /**
     * Throws unless a subclass provides glyph-shape positioning.
     */
    protected void writeRasterizedTextPosition(String JSRoutineName, final float[] aff, int renderTx, int renderTy, float scaling) {
        throw new RuntimeException("method root writeRasterizedTextPosition(String JSRoutineName, float[] aff, int tx, int ty) should not be called");
    }

    /**
     * Throws unless a subclass completes glyph-shape output.
     */
    protected void completeRasterizedText() {
        throw new RuntimeException("completeRasterizedText");
    }

    /**
     * Drops only an all-zero fraction: 12.0f gives "12", while 12.5f stays "12.5".
     */
    protected static String formatFloat(float number) {
        return trimTrailingZeros(String.valueOf(number));
    }

    /**
     * Removes the fraction only when every digit after '.' is 0: "3.000" gives "3", "3.10" is
     * unchanged, and a string without '.' is returned as it is.
     */
    private static String trimTrailingZeros(String str) {

        int ptr = str.indexOf('.');

        if (ptr > -1) {
            boolean status = true;
            int len = str.length();

            for (int i = ptr + 1; i < len; i++) {
                if (str.charAt(i) != '0') {
                    status = false;
                    i = len;
                }
            }

            if (status) {
                str = str.substring(0, ptr);
            }
        }
        return str;
    }


    /**
     * Names are stored with '+' replaced by '-'; a repeated key for the same name replaces the
     * earlier code.
     */
    @Override
    public void saveFontCode(String name, String fontIDKey, int code) {

        name = name.replace('+', '-');

        HashMap localCodeMap = fontCodeMap.get(name);

        if (localCodeMap == null) {
            localCodeMap = new HashMap();
            fontCodeMap.put(name, localCodeMap);
        }

        localCodeMap.put(fontIDKey, code);
    }

    /**
     * Clamps to 1..pageCount and zero-pads to the digit count of pageCount: with 120 pages, page 7
     * gives "007". Page 1 uses firstPageName when it is set, and with pageCount 0 the result is
     * "0".
     */
    public String getPageName(int pageNumber) {

        if (pageNumber < 1) {
            pageNumber = 1;
        }

        if (pageNumber > pageCount) {
            pageNumber = pageCount;
        }

        String nextHref = String.valueOf(pageNumber);

        if (firstPageName != null && pageNumber == 1) {
            nextHref = firstPageName;
        } else {
            //allow for 0 padding to correct size
            int fill = String.valueOf(pageCount).length() - nextHref.length();

            for (int jj = 0; jj < fill; jj++) {
                nextHref = '0' + nextHref;
            }
        }
        return nextHref;
    }

    /**
     * Names a two-page spread: page 1 is alone, an even page pairs with the next, and an odd page
     * with the one before. With 10 pages, 4 and 5 both give "04-05" and page 10 gives "10".
     */
    protected String getPageRange(int pageNumber) {

        String targetPage;
        //fix for first page as special case
        if (pageNumber == 1) {
            targetPage = getPageName(pageNumber);
        } else {

            //even left
            if (pageNumber % 2 == 0) {
                //last page has no right-hand partner
                if (pageNumber == pageCount) {
                    targetPage = getPageName(pageNumber);
                } else {
                    targetPage = getPageName(pageNumber) + '-' + getPageName(pageNumber + 1);
                }
            } else { //odd right

                targetPage = getPageName(pageNumber - 1) + '-' + getPageName(pageNumber);
            }
        }
        return targetPage;
    }

    /**
     * Reports the keepOriginalImage option read by setParameters.
     */
    @Override
    public boolean keepsOriginalImage() {
        return keepOriginalImage;
    }
}
