package app.ui.handlers;

import compat.CompatActivity;
import dialogs.DialogHelper;

/**
 * Base activity that holds a DialogHelper for its subclasses.
 */
public abstract class AppBaseActivity extends CompatActivity {
    public DialogHelper helper;
}
