package custom.widget.keyboard;

/**
 * Registered through KeyboardPopup.setKeyboardListener. It is called on every layout pass of the
 * popup, so the same height may arrive repeatedly.
 */
public interface KeyboardListener {

    /**
     * Called upon keyboard show/hide
     *
     * @param height     Height of keyboard in pixel. '0' means keyboard is hidden
     * @param orientation Either 'Configuration.ORIENTATION_LANDSCAPE' or 'Configuration.ORIENTATION_PORTRAIT'.
     *                   The height value is related to this orientation
     */
    void onKeyboardChanged(int height, int orientation);

}
