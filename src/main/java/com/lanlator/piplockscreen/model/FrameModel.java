package com.lanlator.piplockscreen.model;

/**
 * One cell of the PIP frame grid: the thumbnail's image-loader URI and whether the frame can be
 * chosen.
 */
public class FrameModel {

	public String path;
	/**
	 * Kept as given. path is what the grid passes to ImageLoader.displayImage.
	 */
	public boolean IsAvailable;

	public FrameModel(String path, boolean IsAvailable) {
		this.path = path;
		this.IsAvailable = IsAvailable;
	}
}
