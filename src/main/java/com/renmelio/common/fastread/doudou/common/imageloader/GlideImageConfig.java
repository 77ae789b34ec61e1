/*
 * Image display options read by GlideImageLoader.apply. The constructor is private, so configs
 * come from Builder, or from parseBuilder to copy an existing config and change some options.
 * build hands back a fresh copy, so later setter calls on the same Builder do not alter configs
 * already built.
 */
package com.renmelio.common.fastread.doudou.common.imageloader;

/**
 * How GlideImageLoader shows an image. Crop type 0 fills and crops the view, 1 fits the whole
 * image inside it. Resource ids of 0 or null mean none.
 */
public class GlideImageConfig {
    public enum DiskCache {
        NONE, ALL
    }

    public enum LoadPriority {
        LOW, NORMAL, HIGH
    }

    /**
     * Defaults: radius 0 (no rounding), crop type 0 (crop to fill), not as bitmap, no resource
     * ids, full disk cache, normal priority.
     */
    private int roundedRadius;
    private int cropType;
    private boolean asBitmap;
    private Integer placeHolderResId;
    private Integer errorResId;
    private Integer animResId;
    private DiskCache diskCacheStrategy = DiskCache.ALL;
    private LoadPriority priority = LoadPriority.NORMAL;

    private GlideImageConfig() {
    }

    public int getRoundedRadius() {
        return roundedRadius;
    }

    public int getCropType() {
        return cropType;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public Integer getPlaceHolderResId() {
        return placeHolderResId;
    }

    public Integer getErrorResId() {
        return errorResId;
    }

    public Integer getAnimResId() {
        return animResId;
    }

    public DiskCache getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public LoadPriority getPriority() {
        return priority;
    }

    /**
     * A builder that starts from a copy of the given config.
     */
    public static Builder parseBuilder(GlideImageConfig config) {
        // All eight fields are copied. For example, copying a config with radius 8 and then
        // calling setCropType(1) keeps radius 8 and fits the image instead of cropping it.
        Builder builder = new Builder();
        builder.config.roundedRadius = config.roundedRadius;
        builder.config.cropType = config.cropType;
        builder.config.asBitmap = config.asBitmap;
        builder.config.placeHolderResId = config.placeHolderResId;
        builder.config.errorResId = config.errorResId;
        builder.config.animResId = config.animResId;
        builder.config.diskCacheStrategy = config.diskCacheStrategy;
        builder.config.priority = config.priority;
        return builder;
    }

    public static class Builder {
        /**
         * The builder's working config; build copies it rather than returning it.
         */
        private final GlideImageConfig config = new GlideImageConfig();

        public Builder setRoundedRadius(int radius) {
            config.roundedRadius = radius;
            return this;
        }

        public Builder setCropType(int cropType) {
            config.cropType = cropType;
            return this;
        }

        public Builder setAsBitmap(boolean asBitmap) {
            config.asBitmap = asBitmap;
            return this;
        }

        public Builder setPlaceHolderResId(Integer resId) {
            config.placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(Integer resId) {
            config.errorResId = resId;
            return this;
        }

        public Builder setAnimResId(Integer resId) {
            config.animResId = resId;
            return this;
        }

        public Builder setDiskCacheStrategy(DiskCache strategy) {
            config.diskCacheStrategy = strategy;
            return this;
        }

        public Builder setPriority(LoadPriority priority) {
            config.priority = priority;
            return this;
        }

        public GlideImageConfig build() {
            // For example, builder.setRoundedRadius(4).build() followed by
            // builder.setRoundedRadius(10) leaves the first config at 4.
            return parseBuilder(config).config;
        }
    }
}
