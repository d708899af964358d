/*
 * Public mutable holder for one album's images; count starts at 0 and is not tied to the size of
 * imageList.
 */
package com.alrolix.supervise.gty.bean;

import java.util.List;

/**
 * <p>description: 图片集合（每个相册下面的图片文件）</p>
 */
public class ImageSet {
	public String bucketId;
	public String bucketName;
	public List<ImageItem> imageList;
	public int count = 0;
}
