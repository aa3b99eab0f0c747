package com.zenretec.ads.mraid;

/**
 * Base controller class.
 */
class MraidAbstractController {
    // Our reference to the mraid view
    private final MraidView mView;

    MraidAbstractController(MraidView view) {
        this.mView = view;
    }

    /**
     * Returns the MRAID view
     */
    public MraidView getView() {
        return mView;
    }
}
