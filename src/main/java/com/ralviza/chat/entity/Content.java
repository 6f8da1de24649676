/*
 * Gson model of the file description inside an upload reply. Each field is marked for exposure and
 * mapped to a snake_case JSON key, so a Gson built to skip unexposed fields still fills all of
 * them. Of these fields the upload result code reads only the file name and size.
 */
package com.ralviza.chat.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Content {

	@Expose
	@SerializedName("client_name")
	private String clientName;
	@Expose
	@SerializedName("file_ext")
	private String fileExt;
	/**
	 * The upload result code uses this both as the file's URL and to pick its category.
	 */
	@Expose
	@SerializedName("file_name")
	private String fileName;
	@Expose
	@SerializedName("file_path")
	private String filePath;
	/**
	 * Boxed, so a reply without file_size leaves it null and the upload result's multiplication by
	 * 1000 throws on unboxing.
	 */
	@Expose
	@SerializedName("file_size")
	private Double fileSize;
	/**
	 * Kept as a plain string and not tied to MessageType or to the category the upload code
	 * derives from the name.
	 */
	@Expose
	@SerializedName("file_type")
	private String fileType;
	@Expose
	@SerializedName("full_path")
	private String fullPath;
	/**
	 * The image dimensions are strings, not numbers, so callers must parse them.
	 */
	@Expose
	@SerializedName("image_height")
	private String imageHeight;
	@Expose
	@SerializedName("image_size_str")
	private String imageSizeStr;
	@Expose
	@SerializedName("image_type")
	private String imageType;
	@Expose
	@SerializedName("image_width")
	private String imageWidth;
	/**
	 * Boxed Boolean: a key absent from the JSON gives null rather than false.
	 */
	@Expose
	@SerializedName("is_image")
	private Boolean isImage;
	@Expose
	@SerializedName("orig_name")
	private String origName;
	@Expose
	@SerializedName("raw_name")
	private String rawName;

	public String getClientName() {
		return clientName;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public Double getFileSize() {
		return fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public String getFullPath() {
		return fullPath;
	}

	public String getImageHeight() {
		return imageHeight;
	}

	public String getImageSizeStr() {
		return imageSizeStr;
	}

	public String getImageType() {
		return imageType;
	}

	public String getImageWidth() {
		return imageWidth;
	}

	public Boolean getIsImage() {
		return isImage;
	}

	public String getOrigName() {
		return origName;
	}

	public String getRawName() {
		return rawName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(Double fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public void setImageHeight(String imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setImageSizeStr(String imageSizeStr) {
		this.imageSizeStr = imageSizeStr;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public void setImageWidth(String imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setIsImage(Boolean isImage) {
		this.isImage = isImage;
	}

	public void setOrigName(String origName) {
		this.origName = origName;
	}

	public void setRawName(String rawName) {
		this.rawName = rawName;
	}

}
