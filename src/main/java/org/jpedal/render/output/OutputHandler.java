package org.jpedal.render.output;

/**
 * Set by a user to take over the output of images; while one is set images are written unscaled.
 */
public interface OutputHandler {
}
