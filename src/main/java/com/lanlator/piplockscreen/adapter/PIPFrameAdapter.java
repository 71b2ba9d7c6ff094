/*
 * Backs the frame grid with one ImageView per FrameModel and reuses recycled views. A new cell
 * gets the full column width, a fixed height and padding from dimens, and the shared click
 * listener, set only once. Every bind sets the tag, description and image again. A tap reads the
 * tag and passes it on, so the adapter's context must be a PIPGridAcivity.
 */
package com.lanlator.piplockscreen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanlator.piplockscreen.R;
import com.lanlator.piplockscreen.model.FrameModel;
import com.lanlator.piplockscreen.pip.PIPGridAcivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Cells of the PIP frame grid: each shows its frame's thumbnail through the image loader, and a
 * tap hands the cell's position to PIPGridAcivity.itemClickOnGrid.
 */
public class PIPFrameAdapter extends BaseAdapter {

	Context context;
	ArrayList<FrameModel> frameList;
	ImageLoader imgLoader;

	public PIPFrameAdapter(Context context, ArrayList<FrameModel> frameList,
			ImageLoader imgLoader) {
		this.context = context;
		this.frameList = frameList;
		this.imgLoader = imgLoader;
	}

	@Override
	public int getCount() {
		return frameList.size();
	}

	@Override
	public Object getItem(int position) {
		return frameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast holds because getView only ever returns ImageViews it built itself.
		ImageView ivThumb = (ImageView) convertView;
		if (ivThumb == null) {
			ivThumb = new ImageView(context);
			ivThumb.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, context
							.getResources().getDimensionPixelSize(
									R.dimen.pip_cell_height)));
			ivThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int pad = context.getResources().getDimensionPixelSize(
					R.dimen.pip_cell_padding);
			ivThumb.setPadding(pad, pad, pad, pad);
			ivThumb.setOnClickListener(onClickCell);
		}
		// The tag must be set on every bind, because a recycled view still holds its old position
		// and the listener reads the tag at tap time.
		ivThumb.setTag(position);
		// The description counts from one: position 0 gives the string with 1.
		ivThumb.setContentDescription(context.getString(R.string.pip_frame_desc,
				position + 1));
		imgLoader.displayImage(frameList.get(position).path, ivThumb);

		return ivThumb;
	}

	View.OnClickListener onClickCell = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((PIPGridAcivity) context).itemClickOnGrid((Integer) v.getTag());
		}
	};
}
