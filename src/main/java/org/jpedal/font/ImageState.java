/*
 * Copies a set of flags, a stream iterator and a stream name out of an ImageStateValues in load,
 * then returns them by the same integer codes. Before load runs, imagesProcessedFully is true, the
 * other flags false, the name empty and the iterator null.
 */
package org.jpedal.font;

import java.util.Iterator;

public class ImageState {

    private boolean imagesProcessedFully = true;

	private boolean suspended, filtered, finished;

    private boolean cached;

    private boolean pending = false;

    private  Iterator streamIterator;

    private String streamName = "";

    private boolean extraFlag=false;

    public boolean getImagesProcessedFully() {
		return imagesProcessedFully;
	}

    //copies the values out of the given state, the extra flag only when full is set
    public void load(ImageStateValues image_state,boolean full) {


        // Object code 1 and code 4 match the codes that getIterator and getStreamName accept.
        streamIterator = (Iterator) image_state.getObject(1);

        streamName = (String) image_state.getObject(4);

        filtered = image_state.getBoolean(8);
        finished = image_state.getBoolean(1);
        imagesProcessedFully = image_state.getBoolean(2);
        suspended = image_state.getBoolean(4);
        cached = image_state.getBoolean(32);
        pending = image_state.getBoolean(16);

        // When full is false, extraFlag keeps its previous value.
        if (full)
            extraFlag = image_state.getBoolean(-1);

    }

    public void clearPending() {
        pending=false;
    }

    public boolean getFlag(int param) {
        switch (param) {

			case 1:
				return finished;

			case 2:
				return imagesProcessedFully;

			case 4:
				return suspended;

			case 8:
				return filtered;

            case 16:
                return pending;

            case 32:
                return cached;
		}

		// Codes are matched singly, not as a bitmask, so a combined code such as 3 ends here.
		throw new RuntimeException("Unknown parameter " + param);
    }

    public Iterator getIterator(int param) {
        switch (param) {

            case 1:
                return streamIterator;
		}

		// Any code but 1 gives null instead of an exception.
		return null;
    }

    public String getStreamName(int param) {

        // Any other code falls through and returns an empty string.
        if (param == 4) {
            return streamName;
        }

        new RuntimeException("Unknown parameter");

        return "";
    }

    public boolean getExtraFlag() {
        return extraFlag;
    }

    public void clearIterator() {
        streamIterator=null;
    }
}
