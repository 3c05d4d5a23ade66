/*
 * Describes one gallery picture and how it crosses an Intent as a Parcel. writeToParcel writes
 * path, thumb and selected in a fixed order, and CREATOR builds a new model from the same
 * sequence. Any field added later must be written and read at the same position in both.
 */
package com.bradevio.ui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local picture of the gallery: its path, its thumbnail and whether it is ticked. Parcelable,
 * as the ticked ones go back in a result Intent.
 */
public class ImageModel implements Parcelable {
	private String path;
	private String thumb;
	private boolean selected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(thumb);
		// selected goes as an int, 1 or 0, and is read back as true only for 1.
		dest.writeInt(selected ? 1 : 0);
	}

	// 按写入的顺序读回
	public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
		@Override
		public ImageModel createFromParcel(Parcel source) {
			// The creator sits inside the class, so it sets the private fields directly; thumb has
			// no getter of its own.
			ImageModel model = new ImageModel();
			model.path = source.readString();
			model.thumb = source.readString();
			model.selected = source.readInt() == 1;
			return model;
		}

		@Override
		public ImageModel[] newArray(int size) {
			// Lets the platform build typed arrays when an array of these is unparcelled.
			return new ImageModel[size];
		}
	};

}
