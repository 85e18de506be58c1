/*
 * Base activity for screens sharing a DialogHelper field.
 */
package app.ui.handlers;

import androidx.appcompat.app.AppCompatActivity;
import holiday.DialogHelper;

public abstract class AppBaseActivity extends AppCompatActivity {
    public DialogHelper helper;
}
