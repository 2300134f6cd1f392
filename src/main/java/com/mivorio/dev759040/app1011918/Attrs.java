package com.mivorio.dev759040.app1011918;

/**
 * The app's custom view attributes.
 */
public final class Attrs {
    private Attrs() {
    }

    public static final class Styleable {
        /** adjust, heightRatio, parentId, widthRatio: the indexes AspectRatioImageView reads. */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private Styleable() {
        }
    }
}
