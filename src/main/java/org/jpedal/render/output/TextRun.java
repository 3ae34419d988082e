/*
 * Gathers glyphs that share a baseline and style into one run of text for output. The constructor
 * starts a run from one glyph and records its position, font attributes, matrices and clip bounds.
 * matchesStyle tests whether another glyph's font, size, matrix and colour fit the run. tryAppend
 * then either refuses the glyph, so a new run is needed, or pads the gap with spaces and extends
 * width and endX. getDisplayText returns the gathered text, encoded through
 * HtmlPageRenderer.textConverter for HTML.
 */
package org.jpedal.render.output;

import java.awt.Rectangle;

import org.jpedal.text.TextOptions;

public class TextRun {

    /**
     * Start x used to measure width on unturned text; getX reports originX instead.
     */
    private float baseX;

    private float originX;

    private float baseY;

    /**
     * Right edge of the last glyph taken; the gap to the next glyph is measured from here.
     */
    private float endX;

    private float width;

    private Rectangle bounds;

    private int fontSize;

    private String font = "";

    private String fontName = "";

    private String weight = "normal";

    private String style = "normal";

    private float spaceWidth;

    private int fontAdjustment = 0;

    private String text;

    private int color;

    private float[][] matrix;

    /**
     * Text matrix, tested in tryAppend for quarter-turned text: zero diagonal, positive [0][1] and
     * negative [1][0].
     */
    private float[][] trm;

    // stored for vertical text check
    private float lineY;

    /**
     * Baseline of the last glyph taken.
     */
    private float lastLineY;

    /**
     * X translation of trm, copied in the constructor.
     */
    private float matrixX = 0;

    /**
     * Most padding spaces allowed for a gap on the same line.
     */
    private int maxSpaces = 3;

    boolean htmlSpaces;

    int altFontSize;

    int fontCondition = -1;

    int pageRotation;

   private float yOffset;

    public int getAltFontSize() {
        return altFontSize;
    }

    public TextRun() {

        text = "";
        color = -1;
        width=0;
    }

    public TextRun(String text, int fontSize, FontAttributes attributes,
            float[][] mat, float originX, float baseY, float width, int color,
            float spaceWidth, Rectangle bounds, float[][] trm, int altFontSize,
            int fontCondition, float baseX, float lineY, int pageRotation) {

        this.text = text;

        this.matrix = mat;

        // endX moves past the first glyph.
        this.endX = baseX + width;

        this.originX = originX;

        this.baseX = baseX;

        this.baseY = baseY;

        this.lineY = lineY;

        this.width = width;

        this.fontSize = fontSize;

        this.font = attributes.getFamilyName(false);

        this.fontName = attributes.getFamilyName(true);

        this.weight = attributes.getWeight();

        this.style = attributes.getStyle();

        this.fontAdjustment = attributes.getFontSizeAdjustment();

        this.color = color;

        this.spaceWidth = spaceWidth;

        this.bounds = bounds;

        this.trm = trm;

        this.altFontSize = altFontSize;

        this.fontCondition = fontCondition;

        this.pageRotation = pageRotation;

        matrixX = trm[2][0];

        // A glyph whose far edge lies outside bounds leaves the run empty.
        if (!bounds.contains(originX + width, baseY)) {
            this.text = "";
        }

    }

    public boolean isEmpty() {
        return text.length() == 0;
    }

    public float getX() {
        return originX;
    }

    public float getY() {
        return baseY+yOffset;
    }

    public void setYOffset(float yOffset){
        this.yOffset=yOffset;
    }

    public float getWidth() {
        return width;
    }

    /**
     * For skewed or rotated matrices, returns the ceiling of the larger of x + size*y and size*x +
     * y over size, using absolute matrix values. For example, size 10 with both values 1 gives
     * 11/10, so 2.
     */
    public int getFontSize() {

        if (matrix != null) {

            if ((matrix[0][0] * matrix[0][1]) != 0f) {

                float x = matrix[0][0];
                if (x < 0)
                    x = -x;
                float y = matrix[0][1];
                if (y < 0)
                    y = -y;

                float x2 = x + (fontSize * y);
                float y2 = (fontSize * x) + y;
                float v = (Math.abs((x2 > y2) ? x2 : y2) / fontSize);

                return (int) Math.ceil(v);
            }
        }

        return fontSize;
    }

    /**
     * Returns the full family name, while the style checks compare the short name.
     */
    public String getFont() {
        return fontName;
    }

    public String getWeight() {
        return weight;
    }

    public int getColor() {
        return color;
    }

    /**
     * Compares the first two rows, all three columns; a run without a matrix never matches.
     */
    private boolean matchesMatrix(final float[][] mat) {
        if (matrix == null)
            return false;

        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 2; j++)
                if (mat[j][i] != matrix[j][i])
                    return false;

        return true;

    }

    /**
     * acos of [0][0] over |[0][0]|+|[0][1]|, so [0][0]=0 and [0][1]=1 gives pi/2. The angle is
     * negated when [1][0] is negative and [0][1] is positive.
     */
    public float getRotationAngle() {
        float sum = Math.abs(matrix[0][0]) + Math.abs(matrix[0][1]);
        float rot = (float) Math.acos(matrix[0][0] / sum);

        if (rot != 0f && matrix[1][0] < 0 && matrix[0][1] > 0)
            rot = -rot;
        return rot;
    }

    /**
     * Truncates to whole degrees and wraps negatives, so -pi/2 gives -90, then 270.
     */
    public int getRotationAngleInDegrees(){
        int v= (int)(getRotationAngle()*180/Math.PI);

        while(v<0){
            v+=360;
        }
        return v;
    }

    private void appendText(String str) {
        text += str;
    }

    public String getDisplayText(boolean html) {
        String str = text;

        if (html && HtmlPageRenderer.textConverter != null) {
            str = HtmlPageRenderer.textConverter.encodeText(str);

            if(htmlSpaces) {
                str=str.replaceAll(" ","&nbsp;");
            }
        }

        return str;
    }

    /**
     * For sizes of 18 and up, a smaller-over-larger ratio above 0.8 waives the matrix and
     * exact-size test. For example, 20 and 24 give 0.83 and pass, while 18 and 24 give 0.75 and
     * fail. Family, weight and colour must still agree.
     */
    public boolean matchesStyle(int fontSize, FontAttributes attributes,
            final float[][] mat, int color) {

        float fDiff=0;
        if(this.fontSize>=18 && fontSize>=18){
            if(this.fontSize<fontSize)
                fDiff=(float)this.fontSize/(float)fontSize;
            else
                fDiff=(float)fontSize/(float)this.fontSize;
        }

        return ((matchesMatrix(mat) && this.fontSize == fontSize) ||
                fDiff>0.8f) && isSameFont(attributes) && this.color == color;
    }

    private boolean isSameFont(FontAttributes attributes) {
        return (attributes.getFamilyName(false).equals(font) && attributes
                .getWeight().equals(weight));
    }

    /**
     * Returns false when the caller must start a new run.
     */
    public boolean tryAppend(String c, float width, float baseX, float baseY,
            boolean endsWithSpace, boolean nextLine, float x, float y) {

        if (!bounds.contains(x, y))
            return false;

        // Baselines within 0.01 count as one line, and lineY snaps to the new baseline.
        float lineYDiff = lineY - baseY;

        if (Math.abs(lineYDiff) < 0.01f) {
            lineYDiff = 0;
            lineY = baseY;
        }

        // At 180 degrees the glyph's own width is also taken off the gap.
        float diff = baseX - endX;
        if (getRotationAngleInDegrees() == 180) {
            diff -= width;
        }

        /* too far across */
        if ((!endsWithSpace) && (c.equals(" ")) && lineYDiff == 0f && diff < -width) {
            // A space overlapping back by more than its width on the same line is swallowed: it is
            // reported as taken but never appended.
            return true;
        } else if ((!endsWithSpace) && (c.equals(" "))) {
            return false;
        } else if (diff < 0 && diff > -width) {// ignore left hand too big
            // An overlap smaller than one glyph width counts as touching, so no spaces are added.
            diff = 0;
        }

        if (trm[0][0] == 0f && trm[1][1] == 0f && trm[0][1] > 0f
                && trm[1][0] < 0f) {
            // For quarter-turned text, a baseline drop of more than 1.5 font sizes is refused. A
            // glyph at exactly matrixX skips the line and gap checks.
            if (((lastLineY - baseY) / fontSize) > 1.5) {
                return false;
            } else if (trm[0][0] == 0f && trm[1][1] == 0f
                    && matrixX == baseX) {
            } else if (lineYDiff != 0f || diff < -1.5f)
                return false;
        } else {
            if (lineYDiff != 0f || diff < -1.5f)
                return false;
        }

        String newText = "";
        // Whole spaces fit in the gap, plus one more when the remainder passes
        // TextOptions.spaceThreshold. For example, gap 10 with spaceWidth 4 gives 2 and remainder
        // 0.5, so 3 if the threshold is below 0.5.
        int spaces = (int) (diff / spaceWidth);

        float mod = (diff % spaceWidth) / spaceWidth;
        if (mod > TextOptions.spaceThreshold)
            spaces++;

        // set max spaces
        if (!(!nextLine && spaces <= maxSpaces || (spaces<=2 && (spaces<=0 || matrix[0][0] !=0f || matrix[1][1] !=0f)))){
            // Kept when on the same line with at most maxSpaces. It is also kept, even after a
            // line break, with no spaces, or with at most 2 when the matrix diagonal is not all
            // zero.
            return false;
        }

        while (spaces-- > 0) {
            newText += " ";
        }

        newText += c;

        appendText(newText);

        // Quarter-turned text on an unturned page measures width along y from lineY; otherwise width
        // spans from this.baseX.
        if (trm[0][0] == 0f && trm[1][1] == 0f
                && trm[0][1] > 0f && trm[1][0] < 0f && pageRotation == 0) {

           this.width = lineY - baseY + width;

        } else {

            this.width = baseX - this.baseX + width;

            // For quarter-turned text on an unturned page, endX keeps its earlier value.
            endX = (baseX + width);
        }

        lastLineY = baseY;

        return true;
    }

    public boolean isSameFontAs(TextRun p) {

        // Compares the effective size from getFontSize, not the stored one.
        return font.equals(p.font) && weight.equals(p.weight) && getFontSize()
                == p.getFontSize();
    }

    public String getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return "text[" + text + "]\tfontSize[" + fontSize + "]\tspaceWidth["
                + spaceWidth + "]\tcoord[" + originX + ", " + baseY + ']';
    }

    public int getFontAdjustment() {
        return fontAdjustment;
    }

    public static boolean isReplacementChar(String ch) {
        // True for U+FFFD, the Unicode replacement character; ch must be non-empty or codePointAt
        // throws.
        return ch.codePointAt(0) == 65533;
    }

    public void setHtmlSpaces(boolean val){
        htmlSpaces=val;
    }

    public int getFontCondition() {
        return fontCondition;
    }
}
