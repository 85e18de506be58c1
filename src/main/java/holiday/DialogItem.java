package holiday;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One falling holiday flake: its view and the animators that move it.
 */
public final class DialogItem {
    public final ImageView icon;
    public final ArrayList animators = new ArrayList();

    public DialogItem(ImageView icon) {
        this.icon = icon;
    }
}
