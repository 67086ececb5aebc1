/*
 * Wraps a single image address for the images list of a campsite detail reply.
 */
package com.dalderio.wowo.entity;

public class Image {
	private String image_url;

	public String getImage_url() {
		return image_url;
	}
}
