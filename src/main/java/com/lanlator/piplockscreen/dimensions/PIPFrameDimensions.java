package com.lanlator.piplockscreen.dimensions;

import com.lanlator.piplockscreen.model.PIPModel;

import java.util.ArrayList;

/**
 * Mask positions of the frames under assets/piplock, one entry per frame folder and in the same
 * order: entry n belongs to piplock/frame<n> and pip_thumbs/<n>.png. The transparent window of each
 * frame's moby.png lies exactly over its mask.
 */
public class PIPFrameDimensions {

	public static ArrayList<PIPModel> models = new ArrayList<PIPModel>();

	static {
		// An entry's index is its frame number, so new frames are appended only at the end, where
		// the others keep their index.
		models.add(new PIPModel(170, 300)); // frame0: 380x660 screen of a phone
		models.add(new PIPModel(150, 430)); // frame1: 420x420 round lens
	}
}
