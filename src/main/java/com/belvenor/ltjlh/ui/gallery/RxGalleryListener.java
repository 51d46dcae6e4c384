/*
 * Hands out one shared RxGalleryListener, created lazily inside a nested holder class.
 */
package com.belvenor.ltjlh.ui.gallery;

/**
 * Lazily initialised singleton.
 */
public class RxGalleryListener {

  public static final class RxGalleryListenerHolder {
    /**
     * Built once, when the JVM first initialises the holder class.
     */
    private static final RxGalleryListener RX_GALLERY_LISTENER = new RxGalleryListener();

    private RxGalleryListenerHolder() {}
  }


  public static RxGalleryListener getInstance(){
    return RxGalleryListenerHolder.RX_GALLERY_LISTENER;
  }


}
