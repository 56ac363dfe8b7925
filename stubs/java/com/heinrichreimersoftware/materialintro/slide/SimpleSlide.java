// Stand-in for material-intro's SimpleSlide: a title, description, image and colours by resource id.
package com.heinrichreimersoftware.materialintro.slide;

public final class SimpleSlide implements Slide {
    private final int title;
    private final int description;
    private final int image;
    private final int background;
    private final int backgroundDark;
    private final boolean scrollable;

    private SimpleSlide(Builder b) {
        title = b.title;
        description = b.description;
        image = b.image;
        background = b.background;
        backgroundDark = b.backgroundDark;
        // Kept but never read, so no slide becomes scrollable as material-intro's SimpleSlide can.
        scrollable = b.scrollable;
    }

    @Override
    public int getTitleRes() {
        return title;
    }

    @Override
    public int getDescriptionRes() {
        return description;
    }

    @Override
    public int getImageRes() {
        return image;
    }

    @Override
    public int getBackgroundRes() {
        return background;
    }

    @Override
    public int getBackgroundDarkRes() {
        return backgroundDark;
    }

    public static final class Builder {
        private int title;
        private int description;
        private int image;
        private int background;
        private int backgroundDark;
        private boolean scrollable = true;

        public Builder title(int resId) {
            title = resId;
            return this;
        }

        public Builder description(int resId) {
            description = resId;
            return this;
        }

        public Builder image(int resId) {
            image = resId;
            return this;
        }

        public Builder background(int resId) {
            background = resId;
            return this;
        }

        public Builder backgroundDark(int resId) {
            backgroundDark = resId;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
