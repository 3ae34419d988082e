/*
 * Holds transformed coordinates with a six-value affine transform, which it returns as new arrays,
 * either flat or as a 3x3 matrix.
 */
package org.jpedal.render.output;

public class TransformData
{
    float [] affine;
    double [] coords;

    public TransformData(double[] coords, float[] affine) {
        this.coords = coords;
        this.affine = affine;
    }

    public double[] getCoords(){
        return coords;
    }

    public float[] getRawAffine(){
        return new float[]{affine[0],affine[1],affine[2],affine[3],affine[4],affine[5]};
    }

    /**
     * Rows are [a b 0], [c d 0], [e f 1].
     */
    public float[][] getTrm() {
        return new float[][]{{affine[0],affine[1],0f},{affine[2],affine[3],0},{affine[4],affine[5],1f}};
           }
}
