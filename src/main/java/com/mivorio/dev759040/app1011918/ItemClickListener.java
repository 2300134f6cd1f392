package com.mivorio.dev759040.app1011918;

/**
 * Told when a photo of the grid is tapped.
 */
public interface ItemClickListener {
    void openPhotoDetail(int photoIndex);
}
