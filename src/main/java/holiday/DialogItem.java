package holiday;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One falling holiday flake: its view and the animators that move it.
 */
public final class DialogItem {
    public final ImageView icon;
    /**
     * Holds ValueAnimator objects, which DialogHelper.animate casts back.
     */
    public final ArrayList animators = new ArrayList();
    /** How far above the anchor the flake starts again on each repeat: its size. */
    public final float offset;

    /**
     * DialogHelper passes the flake's pixel size as the offset.
     */
    public DialogItem(ImageView icon, float offset) {
        this.icon = icon;
        this.offset = offset;
    }

    public ImageView getView() {
        return icon;
    }
}
