/*
 * Holds one video entry: its ID, thumbnail and video paths, like count and file size, plus local
 * favourite and downloaded flags. Gson fills the annotated fields from JSON keys such as VideoID
 * and File_Size, while Builder offers a chained way to build an instance in code. Builder copies
 * every field except isDownloaded, which keeps the false set by the constructor. Implementing
 * Serializable lets instances be written with Java serialization.
 */
package com.melvalia.video.status.whatsapp.model;

import app.text.TextBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelVideo implements Serializable
{
    @SerializedName("File_Size")
    public long fileSize;
    /**
     * Has no SerializedName, so Gson uses the field name itself as the JSON key; Builder never
     * sets it.
     */
    public boolean isDownloaded;
    public boolean isFav;
    @SerializedName("Likes")
    public String likes;
    @SerializedName("ThumbImage")
    public String thumbImage;
    @SerializedName("VideoID")
    public String videoID;
    @SerializedName("VideoPath")
    public String videoPath;
    
    public ModelVideo() {
        // New instances start at size 0, not favourite and not downloaded; Gson uses this
        // no-argument constructor and then overwrites the fields whose keys appear in the JSON.
        this.fileSize = 0L;
        this.isFav = false;
        this.isDownloaded = false;
    }
    
    public long getFileSize() {
        return this.fileSize;
    }
    
    public String getLikes() {
        return this.likes;
    }
    
    public String getThumbImage() {
        return this.thumbImage;
    }
    
    public String getVideoID() {
        return this.videoID;
    }
    
    public String getVideoPath() {
        return this.videoPath;
    }
    
    public boolean isFav() {
        return this.isFav;
    }
    
    public void setFav(final boolean isFav) {
        this.isFav = isFav;
    }
    
    public void setFileSize(final long fileSize) {
        this.fileSize = fileSize;
    }
    
    public void setLikes(final String likes) {
        this.likes = likes;
    }
    
    public void setThumbImage(final String thumbImage) {
        this.thumbImage = thumbImage;
    }
    
    public void setVideoID(final String videoID) {
        this.videoID = videoID;
    }
    
    public void setVideoPath(final String videoPath) {
        this.videoPath = videoPath;
    }
    
    @Override
    public String toString() {
        // Leaves out fileSize and isDownloaded; null strings print as null inside the quotes, so
        // videoID "v1" with a null thumbImage gives videoID='v1', thumbImage='null'.
        final StringBuilder builder = TextBuilder.begin("ModelVideo{videoID='");
        builder.append(this.videoID);
        builder.append('\'');
        builder.append(", thumbImage='");
        builder.append(this.thumbImage);
        builder.append('\'');
        builder.append(", videoPath='");
        builder.append(this.videoPath);
        builder.append('\'');
        builder.append(", likes='");
        builder.append(this.likes);
        builder.append('\'');
        builder.append(", isFav=");
        builder.append(this.isFav);
        builder.append('}');
        return builder.toString();
    }
    
    /**
     * Each with method stores one value and returns this, so calls can be chained; build can be
     * called again to create further separate instances with the same values.
     */
    public static class Builder
    {
        public long mFileSize;
        public boolean mIsFav;
        public String mLikes;
        public String mThumbImage;
        public String mVideoID;
        public String mVideoPath;
        
        public Builder() {
            // mFileSize stays 0 and the string fields stay null unless they are set.
            this.mIsFav = false;
        }
        
        public ModelVideo build() {
            final ModelVideo modelVideo = new ModelVideo();
            modelVideo.likes = this.mLikes;
            modelVideo.thumbImage = this.mThumbImage;
            modelVideo.videoID = this.mVideoID;
            modelVideo.videoPath = this.mVideoPath;
            modelVideo.fileSize = this.mFileSize;
            // isDownloaded is not copied, so a built instance always reports false for it.
            modelVideo.isFav = this.mIsFav;
            return modelVideo;
        }
        
        public Builder withFileSize(final long mFileSize) {
            this.mFileSize = mFileSize;
            return this;
        }
        
        public Builder withIsFav(final boolean mIsFav) {
            this.mIsFav = mIsFav;
            return this;
        }
        
        public Builder withLikes(final String mLikes) {
            this.mLikes = mLikes;
            return this;
        }
        
        public Builder withThumbImage(final String mThumbImage) {
            this.mThumbImage = mThumbImage;
            return this;
        }
        
        public Builder withVideoID(final String mVideoID) {
            this.mVideoID = mVideoID;
            return this;
        }
        
        public Builder withVideoPath(final String mVideoPath) {
            this.mVideoPath = mVideoPath;
            return this;
        }
    }
}
