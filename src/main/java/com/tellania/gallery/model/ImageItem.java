/*
 * Tracks a gallery image's path, position and selection, with setPath also deriving the album
 * name.
 */
package com.tellania.gallery.model;

public class ImageItem {

	private int position;
	private boolean selected;
	private String albumName;
	private String path;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getPath() {
		return path;
	}

	// 相册名取自图片所在目录的名称
	public void setPath(String path) {
		this.path = path;
		// For /sdcard/DCIM/Camera/a.jpg the directory is /sdcard/DCIM/Camera and the album is
		// Camera; a path with no slash throws StringIndexOutOfBoundsException here.
		String dir = path.substring(0, path.lastIndexOf("/"));
		albumName = dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getAlbumName() {
		return albumName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
