package com.lanlator.piplockscreen.model;

/**
 * Where a frame's mask sits, as the top-left corner of mask.png in the 720x1280 base layout.
 */
public class PIPModel {

	/**
	 * Pixels of the 720x1280 base layout, not of the device screen.
	 */
	public int mask_x, mask_y;

	public PIPModel(int mask_x, int mask_y) {
		this.mask_x = mask_x;
		this.mask_y = mask_y;
	}
}
