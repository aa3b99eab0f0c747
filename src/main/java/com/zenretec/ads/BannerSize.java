package com.zenretec.ads;

/**
 * BannerSize contains banner size values.
 */
public class BannerSize {
	
	/**
	 * Standard Phone Banner Size 320x50
	 */
	public static final BannerSize PHONE = new BannerSize(320, 50);
	
	/**
	 * Tablet Banner Size 768x90
	 */
	public static final BannerSize TABLET = new BannerSize(768, 90);

	private final int width;
	private final int height;
	
	/**
	 * Structure which contains banner dimension values.
	 * 
	 * @param width Banner width in pixels
	 * @param height Banner height in pixels
	 */
	public BannerSize(final int width, final int height) {
		// Values are stored as given with no range check, so zero or negative sizes are accepted.
		this.width = width;
		this.height = height;
	}
	
	public int getWidth() {
		return this.width;
	}
	public int getHeight() {
		return this.height;
	}
	
	/**
	 * Converts banner size values to string parameter
	 * 
	 * @return Size parameter e.g. "<width>x<height>"
	 */
	public String toSizeString() {
		// Builds the value with no spaces, so PHONE gives "320x50" and TABLET gives "768x90";
		// toString returns the same text.
		return width + "x" + height;
	}

    @Override
    public String toString() {
        return this.toSizeString();
    }
}
